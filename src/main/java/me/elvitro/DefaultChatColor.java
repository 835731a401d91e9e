/*
 * Runs a chat-color plugin. It stores each player's chosen color and format names in data.yml
 * under "chatcolor.<uuid>" and "chatformat.<uuid>", and ColorListener reads them on every chat
 * message. onEnable builds the listener first, which loads the data file through getCustomConfig
 * and fixes customConfigFile; only after that can saveCustomConfig write anything. The /dcc
 * command checks permissions, validates names with isValidColor and isValidFormat, and writes or
 * clears keys, saving after each change. It also prints the info, help, changelog and list
 * screens. formatColor maps a stored format name back to its chat code for both the listener and
 * the command replies.
 */
package me.elvitro;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class DefaultChatColor extends JavaPlugin {
	// Plugin information
	private String prefix;
	private String date;
	private String name;
	private String author;
	private String version;
	private String noPermission;
	private String mcVersion;
	/**
	 * Matching ignores case, so "dark_red" and "DARK_RED" both pass. The sixteen names are the
	 * same ones the colors list prints, and each passing name is uppercased before
	 * ChatColor.valueOf receives it.
	 */
	public boolean isValidColor(String arg) {
		if (arg.equalsIgnoreCase("BLACK")) {
			return true;
		} else if (arg.equalsIgnoreCase("DARK_BLUE")) {
			return true;
		} else if (arg.equalsIgnoreCase("DARK_GREEN")) {
			return true;
		} else if (arg.equalsIgnoreCase("DARK_AQUA")) {
			return true;
		} else if (arg.equalsIgnoreCase("DARK_RED")) {
			return true;
		} else if (arg.equalsIgnoreCase("DARK_PURPLE")) {
			return true;
		} else if (arg.equalsIgnoreCase("GOLD")) {
			return true;
		} else if (arg.equalsIgnoreCase("GRAY")) {
			return true;
		} else if (arg.equalsIgnoreCase("DARK_GRAY")) {
			return true;
		} else if (arg.equalsIgnoreCase("BLUE")) {
			return true;
		} else if (arg.equalsIgnoreCase("GREEN")) {
			return true;
		} else if (arg.equalsIgnoreCase("AQUA")) {
			return true;
		} else if (arg.equalsIgnoreCase("RED")) {
			return true;
		} else if (arg.equalsIgnoreCase("LIGHT_PURPLE")) {
			return true;
		} else if (arg.equalsIgnoreCase("YELLOW")) {
			return true;
		} else if (arg.equalsIgnoreCase("WHITE")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Accepts five format names, ignoring case. Callers uppercase the argument before it reaches
	 * formatColor, whose MAGIC check is case-sensitive.
	 */
	public boolean isValidFormat(String arg) {
		if (arg.equalsIgnoreCase("BOLD")) {
			return true;
		} else if (arg.equalsIgnoreCase("ITALIC")) {
			return true;
		} else if (arg.equalsIgnoreCase("UNDERLINE")) {
			return true;
		} else if (arg.equalsIgnoreCase("STRIKETHROUGH")) {
			return true;
		} else if (arg.equalsIgnoreCase("MAGIC")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * ChatColor.valueOf for an upper-case format name. Newer ChatColor versions know MAGIC there
	 * only as OBFUSCATED, so it is taken from the constant.
	 */
	public static ChatColor formatColor(String format) {
		return format.equals("MAGIC") ? ChatColor.MAGIC : ChatColor.valueOf(format);
	}
	
	// Enabling the custom configs
	private FileConfiguration customConfig = null;
	private File customConfigFile = null;
	/**
	 * Creates the File handle only once, so later saves always target the same data.yml inside the
	 * plugin's data folder.
	 */
	public void reloadCustomConfig() throws UnsupportedEncodingException {
		if (customConfigFile == null) {
			customConfigFile = new File(this.getDataFolder(), "data.yml");
		}
		customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
		YamlConfiguration.loadConfiguration(new File(getDataFolder(), "data.yml"));
	}
	
	/**
	 * Loads lazily on first use, so the first caller, ColorListener's constructor, also
	 * initializes customConfigFile for saving.
	 */
	public FileConfiguration getCustomConfig() throws UnsupportedEncodingException {
		if (customConfig == null) {
			reloadCustomConfig();
		}
		return customConfig;
	}
	
	public void saveCustomConfig() {
		// Saving before anything has been loaded does nothing, so nothing is written before the
		// data file has been read once.
		if ((customConfig == null) || (customConfigFile == null)) {
			return;
		}
		try  {
			getCustomConfig().save(customConfigFile);
		} catch (IOException ex) {
			getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
		}
	}
	
	/**
	 * prefix must be set first because noPermission is built by appending to it.
	 */
	public DefaultChatColor() {
		prefix = (ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "ChatColor" + ChatColor.DARK_GRAY + "] ");
		name = "DefaultChatColor";
		version = "1.2.1";
		date = "28 January 2019";
		author = "SampleAuthor";
		noPermission = prefix + ChatColor.RED + "You do not have permission for this command. If you believe this is an error, contact your server admin.";
		mcVersion = "1.13.2";
	}

	// Getters
	public String getPrefix() {
		return prefix;
	}
	
	public String getPluginName() {
		return name;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public String getNoPermission() {
		return noPermission;
	}
	
	public String getMcVersion() {
		return mcVersion;
	}
	
	public void onEnable() {
		// Enable ColorListener
		try {
			// Constructing the listener registers it and loads the data file; this must come
			// before saveCustomConfig below, or that save would return early.
			new ColorListener(this);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Message upon startup
		getLogger().info(name + " v" + version + " created by " + author + " has been enabled.");
		
		// Notify creator if DefaultChatColor is used
		getServer().getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void playerJoin(PlayerJoinEvent e) {
				// Matches the exact, case-sensitive player name and sends only that player a
				// notice with the plugin name and version.
				if (e.getPlayer().getName().equals("SampleAuthor")) {
					e.getPlayer().sendMessage(prefix + ChatColor.YELLOW + name + " v" + version + ChatColor.GRAY + " is in use.");
				}
			}
		}, this);
		
		// Writes the loaded data back to data.yml. If the file did not exist yet, this creates it.
		saveCustomConfig();
	}
	
	public void onDisable() {
		getLogger().info(name + " v" + version + " created by " + author + " has been disabled.");
		// Persists any settings still held in memory when the server stops or the plugin unloads.
		saveCustomConfig();
	}
	
	/**
	 * Commands from the console, or for another command name, fall through to return false. The
	 * subcommand in args[0] is matched ignoring case, and each branch checks its own permission
	 * before acting.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("DEFAULTCHATCOLOR") && sender instanceof Player) {
			Player p = (Player) sender;
			if (args.length == 0) {
				// dcc command
				if (p.hasPermission("defaultchatcolor.information")) {
					p.sendMessage(prefix + ChatColor.GOLD + "DefaultChatColor " + ChatColor.YELLOW + "v" + version + ChatColor.GRAY + " | " + ChatColor.YELLOW + date);
					p.sendMessage(prefix + ChatColor.GRAY + "Compiled for " + ChatColor.YELLOW + "Minecraft v" + mcVersion);
					p.sendMessage(prefix + ChatColor.GRAY + "Created by " + ChatColor.YELLOW + author);
					p.sendMessage(prefix + ChatColor.GRAY + "For command help, type " + ChatColor.YELLOW + "/dcc help");
					p.sendMessage(prefix + ChatColor.GRAY + "For more help, consult the plugin download page:");
					p.sendMessage(prefix + ChatColor.GOLD + "https://www.spigotmc.org/resources/42287/");
				} else {
					p.sendMessage(noPermission);
				}
				return true;
			} else if (args[0].equalsIgnoreCase("HELP")) {
				// dcc help command
				if (p.hasPermission("defaultchatcolor.help")) {
					p.sendMessage(prefix + ChatColor.YELLOW + "DefaultChatColor v" + version + ChatColor.GRAY + " Commands:");
					p.sendMessage(ChatColor.YELLOW + "  /dcc " + ChatColor.GRAY + "- View information about DCC.");
					p.sendMessage(ChatColor.YELLOW + "  /dcc help " + ChatColor.GRAY + "- View all DCC commands.");
					p.sendMessage(ChatColor.YELLOW + "  /dcc list <colors/formats> " + ChatColor.GRAY + "- View available chat options.");
					p.sendMessage(ChatColor.YELLOW + "  /dcc color <color> " + ChatColor.GRAY + "- Change your default chat color.");
					p.sendMessage(ChatColor.YELLOW + "  /dcc format <format> " + ChatColor.GRAY + "- Change your default chat format.");
					p.sendMessage(ChatColor.YELLOW + "  /dcc changelog " + ChatColor.GRAY + "- View the lastest changes to DCC.");
					p.sendMessage(prefix + ChatColor.GRAY + "For more help, consult the plugin download page:");
					p.sendMessage(prefix + ChatColor.GOLD + "https://www.spigotmc.org/resources/42287/");
				} else {
					p.sendMessage(noPermission);
				}
				return true;
			} else if (args[0].equalsIgnoreCase("CHANGELOG")) {
				// dcc changelog command
				if (p.hasPermission("defaultchatcolor.changelog")) {
					p.sendMessage(prefix + ChatColor.YELLOW + "What's New in DefaultChatColor " + ChatColor.GOLD + "v" + version);
					p.sendMessage(ChatColor.GOLD + " \u27b2" + ChatColor.WHITE + " Updated to Minecraft 1.13.2");
					p.sendMessage(ChatColor.GOLD + " \u27b2" + ChatColor.WHITE + " Permission and message changes");
					p.sendMessage(ChatColor.GOLD + " \u27b2" + ChatColor.WHITE + " Backend rewrite of /dcc list");
					p.sendMessage(ChatColor.GOLD + " \u27b2" + ChatColor.WHITE + " Bug fixes");
					p.sendMessage(prefix + ChatColor.GRAY + "For the full changelog, consult the plugin download page: " + ChatColor.GOLD + "https://www.spigotmc.org/resources/42287/");
				} else {
					p.sendMessage(noPermission);
				}
				return true;
			} else if (args[0].equalsIgnoreCase("COLOR")) {
					// dcc color <color> command
					if (p.hasPermission("defaultchatcolor.changecolor")) {
						if (args.length == 2) {
							if (isValidColor(args[1])) {
								// The permission node is built from the argument as typed, for
								// example "defaultchatcolor.color.red" for "/dcc color red".
								if (p.hasPermission("defaultchatcolor.color." + args[1])) {
									// The setting is written only when the data file has no key
									// equal to the lowercased player name. The value is stored
									// uppercased under chatcolor.<uuid>, the path ColorListener
									// reads.
									if (!customConfig.contains(p.getName().toLowerCase())) {
										String path = "chatcolor." + p.getUniqueId();
										customConfig.set(path, args[1].toUpperCase());
										saveCustomConfig();
									}
									// The confirmation shows the chosen name in its own color. For
									// example, "red" is printed as RED in red.
									p.sendMessage(prefix + ChatColor.GRAY + "Chat color has been changed to " + ChatColor.YELLOW + ChatColor.valueOf(args[1].toUpperCase()) + args[1].toUpperCase() + ChatColor.GRAY + ".");
								} else {
									p.sendMessage(prefix + ChatColor.RED + "You do not have permission for " + ChatColor.valueOf(args[1].toUpperCase()) + args[1].toUpperCase() + ChatColor.RED + ". If you believe this is an error, contact your server admin.");
								}
							} else if (args[1].equalsIgnoreCase("RESET")) {
								// Setting the path to null removes the key, so ColorListener skips
								// the color and chat falls back to its default.
								if (!customConfig.contains(p.getUniqueId().toString())) {
									String path = "chatcolor." + p.getUniqueId().toString();
									customConfig.set(path, null);
									saveCustomConfig();
								}
								p.sendMessage(prefix + ChatColor.GRAY + "Chat color has been reset to default.");
							} else {
								p.sendMessage(prefix + ChatColor.YELLOW + args[1] + ChatColor.GRAY + " is not a valid color code. Use " + ChatColor.YELLOW + "/dcc list colors " + ChatColor.GRAY + "to view available colors.");
							}
						} else {
							p.sendMessage(prefix + ChatColor.GRAY + "Incorrect arguments. Use " + ChatColor.YELLOW + "/dcc color <color>" + ChatColor.GRAY + ".");
						}
					} else {
						p.sendMessage(noPermission);
					}
					return true;
				} else if (args[0].equalsIgnoreCase("FORMAT")) {
						// dcc format <format> command
						if (p.hasPermission("defaultchatcolor.changeformat")) {
							if (args.length == 2) {
								if (isValidFormat(args[1])) {
									// As with colors, the node uses the argument as typed, for
									// example "defaultchatcolor.format.bold".
									if (p.hasPermission("defaultchatcolor.format." + args[1])) {
										if (!customConfig.contains(p.getName().toLowerCase())) {
											String path = "chatformat." + p.getUniqueId();
											// Stored uppercased so formatColor finds the constant
											// later, including MAGIC.
											customConfig.set(path, args[1].toUpperCase());
											saveCustomConfig();
										}
										p.sendMessage(prefix + ChatColor.GRAY + "Chat format has been changed to " + ChatColor.YELLOW + formatColor(args[1].toUpperCase()) + args[1].toUpperCase() + ChatColor.GRAY + ".");
									} else {
										p.sendMessage(prefix + ChatColor.RED + "You do not have permission for " + ChatColor.YELLOW + formatColor(args[1].toUpperCase()) + args[1].toUpperCase() + ChatColor.RED + ". If you believe this is an error, contact your server admin.");
									}
								} else if (args[1].equalsIgnoreCase("RESET")) {
									if (!customConfig.contains(p.getUniqueId().toString())) {
										String path = "chatformat." + p.getUniqueId().toString();
										// Removing chatformat.<uuid> leaves any stored color
										// untouched; the listener then applies only the color.
										customConfig.set(path, null);
										saveCustomConfig();
									}
									p.sendMessage(prefix + ChatColor.GRAY + "Chat format has been reset to default.");
								} else {
									p.sendMessage(prefix + ChatColor.YELLOW + args[1] + ChatColor.GRAY + " is not a valid format code. Use " + ChatColor.YELLOW + "/dcc list formats " + ChatColor.GRAY + "to view available formats.");
								}
							} else {
								p.sendMessage(prefix + ChatColor.GRAY + "Incorrect arguments. Use " + ChatColor.YELLOW + "/dcc format <format>" + ChatColor.GRAY + ".");
							}
						} else {
							p.sendMessage(noPermission);
						}
						return true;
					} else if (args[0].equalsIgnoreCase("LIST")) {
							// Needs exactly a category word; "/dcc list" alone or with extra words
							// gets the missing-category reply.
							if (args.length == 2) {
								if (args[1].equalsIgnoreCase("COLORS")) {
									if (p.hasPermission("defaultchatcolor.list.colors")) {
										p.sendMessage(prefix + ChatColor.GRAY + "All color options:");
										// Listed in the same order as the checks in isValidColor.
										String[] colors = {"BLACK", "DARK_BLUE", "DARK_GREEN", "DARK_AQUA", "DARK_RED", "DARK_PURPLE", "GOLD", "GRAY", "DARK_GRAY", "BLUE", "GREEN", "AQUA", "RED", "LIGHT_PURPLE", "YELLOW", "WHITE"};
										String output = prefix;
										// Builds one line. Each name is printed in its own color,
										// followed by a green check or a red cross depending on
										// the player's permission node for that name.
										for (int i = 0; i < colors.length; i++) {
											output += ChatColor.valueOf(colors[i]) + colors[i] + " ";
											if (p.hasPermission("defaultchatcolor.color." + colors[i])) {
												  output += ChatColor.GREEN + "" + ChatColor.BOLD + "\u2713"; 
											} else {
												output += ChatColor.RED + "" + ChatColor.BOLD + "\u2a09";
											}
											// Adds a separator after every entry except the last,
											// so sixteen colors give fifteen commas.
											if (i != colors.length - 1) {
												output += ChatColor.GRAY + ", ";
											}
										}
										p.sendMessage(output);
										p.sendMessage(prefix + ChatColor.GRAY + "Use " + ChatColor.YELLOW + "/dcc color reset " + ChatColor.GRAY + "to change back to default.");
									} else {
										p.sendMessage(noPermission);	
									}
								} else if (args[1].equalsIgnoreCase("FORMATS")) {
									if (p.hasPermission("defaultchatcolor.list.formats")) {
										p.sendMessage(prefix + ChatColor.GRAY + "All format options:");
										String[] formats = {"BOLD", "ITALIC", "UNDERLINE", "STRIKETHROUGH", "MAGIC"};
										String output = prefix;
										for (int i = 0; i < formats.length; i++) {
											// Each format name is shown in yellow with its own
											// effect applied.
											output += ChatColor.YELLOW + "" + formatColor(formats[i]) + formats[i];
											// The == comparison matches because the array element
											// and this literal are the same interned string
											// constant. The added plain label keeps MAGIC
											// readable, since its own effect scrambles the text.
											if (formats[i] == "MAGIC") {
												output += ChatColor.YELLOW + " (MAGIC)";
											}
											if (p.hasPermission("defaultchatcolor.format." + formats[i])) {
												output += ChatColor.GREEN + " " + ChatColor.BOLD + "\u2713";
											} else {
												output += ChatColor.RED + " " + ChatColor.BOLD + "\u2a09";
											}
											if (i != formats.length - 1) {
												output += ChatColor.GRAY + ", ";
											}
										}
									p.sendMessage(output);
									p.sendMessage(prefix + ChatColor.GRAY + "Use " + ChatColor.YELLOW + "/dcc format reset " + ChatColor.GRAY + "to change back to default.");
									} else {
										p.sendMessage(noPermission);
									}
								} else {
									// Any second word other than colors or formats, in any case,
									// lands here.
									p.sendMessage(prefix + ChatColor.GRAY + "Invalid list category. Choose either" + ChatColor.YELLOW + " colors" + ChatColor.GRAY + " or " + ChatColor.YELLOW + "formats" + ChatColor.GRAY + ".");
								}
							} else {
								p.sendMessage(prefix + ChatColor.GRAY + "Missing list category. Choose either" + ChatColor.YELLOW + " colors" + ChatColor.GRAY + " or " + ChatColor.YELLOW + "formats" + ChatColor.GRAY + ".");
							}
							return true;
				} else {
					// Invalid command sent and does not match anything else
					p.sendMessage(prefix + ChatColor.GRAY + "Invalid command. Use " + ChatColor.YELLOW + "/dcc help" + ChatColor.GRAY + " to view all available DefaultChatColor commands.");
					return true;
				}
		}
		// Returning false lets Bukkit show the command's usage from the plugin description.
		return false;
	}

}
