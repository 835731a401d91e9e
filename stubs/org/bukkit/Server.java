/*
 * Unlike Bukkit, whose Server is an interface that the game server implements, this class loads
 * plugin.yml itself, enables the plug-in, plays console lines and disables the plug-in at stop or
 * end of input.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API's server and for the Minecraft server that loads the plug-in: it
 * reads plugin.yml from the class path, enables the plug-in, and plays console lines as players'
 * joins, chat and commands.
 */
public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<>();
	private final Set<Player> online = new HashSet<>();
	private final PrintStream out;
	private final Map<String, Map<String, Object>> commands;
	private final JavaPlugin plugin;
	
	@SuppressWarnings("unchecked")
	private Server(Map<String, Object> description, File workFolder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		String name = (String) description.get("name");
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(workFolder, "plugins/" + name), logger(name, out));
	}
	
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	
	public static void main(String[] args) throws Exception {
		run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"), new File("."));
	}
	
	/**
	 * Console lines: "NAME: TEXT" (player NAME types TEXT, joining first if new), "op NAME",
	 * "perm NAME NODE", "/COMMAND" (the console runs it) and "stop".
	 */
	public static void run(BufferedReader in, PrintStream out, File workFolder) throws Exception {
		Map<String, Object> description;
		try (InputStream stream = Server.class.getResourceAsStream("/plugin.yml")) {
			description = new Yaml().load(stream);
		}
		Server server = new Server(description, workFolder, out);
		server.plugin.onEnable();
		CommandSender console = out::println;
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			String[] words = line.split(" ");
			int colon = line.indexOf(": ");
			if (words[0].equals("op") && words.length == 2) {
				server.player(words[1]).setOp(true);
			} else if (words[0].equals("perm") && words.length == 3) {
				server.player(words[1]).grantPermission(words[2]);
			} else if (line.startsWith("/")) {
				server.dispatch(console, line);
			} else if (colon > 0) {
				server.type(server.player(line.substring(0, colon)), line.substring(colon + 2));
			} else {
				out.println("Unknown console line. Use NAME: TEXT, op NAME, perm NAME NODE, /COMMAND or stop.");
			}
		}
		server.plugin.onDisable();
	}
	
	private Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, out));
	}
	
	private void type(Player player, String text) {
		// A player joins only on their first typed line, not on op or perm, while a real server
		// fires PlayerJoinEvent at login.
		if (online.add(player)) {
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		if (text.startsWith("/")) {
			dispatch(player, text);
		} else {
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, text);
			// The chat event runs on this thread, while a real server usually fires
			// AsyncPlayerChatEvent off the main thread.
			pluginManager.callEvent(chat);
			out.println("<" + player.getName() + "> " + chat.getMessage());
		}
	}
	
	/**
	 * Finds the command by its name or an alias; where onCommand returns false, the sender is
	 * shown the usage line.
	 */
	private void dispatch(CommandSender sender, String text) {
		String[] words = text.substring(1).split(" +");
		String label = words[0];
		for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
			Map<String, Object> info = command.getValue();
			Object aliases = info.get("aliases");
			if (command.getKey().equalsIgnoreCase(label) || (aliases instanceof List && ((List<?>) aliases).stream().anyMatch(alias -> label.equalsIgnoreCase(alias.toString())))) {
				if (!plugin.onCommand(sender, new Command(command.getKey()), label, Arrays.copyOfRange(words, 1, words.length))) {
					sender.sendMessage(String.valueOf(info.getOrDefault("usage", "/<command>")).replace("<command>", label));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}
	
	private static Logger logger(String name, PrintStream out) {
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}
			
			public void flush() {
			}
			
			public void close() {
			}
		});
		return logger;
	}
}
