/*
 * Recolors each chat message from per-player settings kept in the plugin's data file. The
 * constructor registers the listener. Each chat event then looks up the sender's UUID under the
 * "chatcolor." and "chatformat." keys and puts the matching codes in front of the text.
 */
package me.elvitro;

import java.io.UnsupportedEncodingException;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ColorListener implements Listener {
	DefaultChatColor fetchConfig;
	FileConfiguration config;
	FileConfiguration customConfig;
	
	/**
	 * Registration happens here, so creating the object is enough. getCustomConfig also loads the
	 * data file the plugin later saves to.
	 */
	public ColorListener(DefaultChatColor plugin) throws UnsupportedEncodingException {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.config = plugin.getConfig();
		this.customConfig = plugin.getCustomConfig();
	}
	
	@EventHandler
	public void chatMessage(AsyncPlayerChatEvent e) {
		String rawMessage = e.getMessage();
		String colorPath = "chatcolor." + e.getPlayer().getUniqueId().toString();
		String formatPath = "chatformat." + e.getPlayer().getUniqueId().toString();
		if (customConfig.contains(colorPath) && customConfig.contains(formatPath)){
			String colorCode = customConfig.getString(colorPath);
			String formatCode = customConfig.getString(formatPath);
			// Color comes before format because a color code clears formatting in chat. For
			// example, RED and BOLD give the red code, then the bold code, then the text.
			e.setMessage(ChatColor.valueOf(colorCode) + "" + DefaultChatColor.formatColor(formatCode) + rawMessage);
		} else if (customConfig.contains(colorPath)) {
			String colorCode = customConfig.getString(colorPath);
			e.setMessage(ChatColor.valueOf(colorCode) + rawMessage);
		} else if (customConfig.contains(formatPath)) {
			String formatCode = customConfig.getString(formatPath);
			e.setMessage(DefaultChatColor.formatColor(formatCode) + rawMessage);
		}
	}

}
