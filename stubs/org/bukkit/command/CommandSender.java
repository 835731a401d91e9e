package org.bukkit.command;

/**
 * Stand-in for the Bukkit API: whoever runs a command and is shown its answers.
 */
public interface CommandSender {
	void sendMessage(String message);
}
