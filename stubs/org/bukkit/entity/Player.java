package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit API: a player on the stand-in server. Messages sent to it are printed
 * with its name in front.
 */
public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<>();
	private boolean op;
	
	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Derived from the name alone, as an offline-mode server does, so it stays the same after a
	 * restart.
	 */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * An op has every node; anyone else only the nodes granted, compared without regard to case.
	 */
	public boolean hasPermission(String node) {
		return op || permissions.contains(node.toLowerCase());
	}
	
	public void setOp(boolean op) {
		this.op = op;
	}
	
	public void grantPermission(String node) {
		permissions.add(node.toLowerCase());
	}
	
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}
}
