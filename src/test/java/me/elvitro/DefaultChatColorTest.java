/*
 * Drives the plug-in end to end through Server.run. Each call enables the plug-in over the test's
 * temporary folder, plays the given console lines, disables it once the lines run out, and returns
 * everything printed. Tests then check the printed lines, with colour codes kept by run or
 * stripped by plain, and the data.yml left on disk. Calling run twice in one test reuses the
 * folder with a new server and plug-in, which is how a restart is checked.
 */
package me.elvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-in in the stand-in server on a temporary folder and types console lines.
 */
class DefaultChatColorTest {
	private static final String NO_PERMISSION = "[ChatColor] You do not have permission for this command. If you believe this is an error, contact your server admin.";
	/**
	 * Player ids come from the name alone, so this equals the id of the Bob that the server
	 * creates and is the key the tests look up under chatcolor. and chatformat.; nothing is
	 * printed to the null stream here.
	 */
	private static final String BOB = new Player("Bob", null).getUniqueId().toString();
	
	/**
	 * JUnit makes a new empty folder for each test, so stored choices carry over between runs
	 * within one test but never between tests.
	 */
	@TempDir
	File folder;
	
	/** The lines printed, colour codes kept. */
	private List<String> run(String... lines) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// All lines go into one reader, so one call is one server life from enable to disable;
		// UTF-8 on both sides keeps the non-ASCII marks intact.
		Server.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true, "UTF-8"), folder);
		// String.split drops the empty string after the final line break, so output "a\nb\n" gives
		// [a, b].
		return Arrays.asList(bytes.toString("UTF-8").split("\n"));
	}
	
	/** The lines printed, colour codes taken out. */
	private List<String> plain(String... lines) throws Exception {
		return Arrays.asList(ChatColor.stripColor(String.join("\n", run(lines))).split("\n"));
	}
	
	/**
	 * Reads the file fresh, so it sees what was written by the time run returned; a missing file
	 * gives an empty configuration, where contains is false and getString is null.
	 */
	private FileConfiguration data() {
		return YamlConfiguration.loadConfiguration(new File(folder, "plugins/DefaultChatColor/data.yml"));
	}
	
	@Test
	void enablesAndDisables() throws Exception {
		List<String> out = plain();
		assertEquals(Arrays.asList("[INFO] [DefaultChatColor] DefaultChatColor v1.2.1 created by SampleAuthor has been enabled.", "[INFO] [DefaultChatColor] DefaultChatColor v1.2.1 created by SampleAuthor has been disabled."), out);
		assertTrue(new File(folder, "plugins/DefaultChatColor/data.yml").isFile());
	}
	
	@Test
	void showsInformation() throws Exception {
		List<String> out = plain("perm Bob defaultchatcolor.information", "Bob: /dcc");
		assertTrue(out.contains("[Bob] [ChatColor] DefaultChatColor v1.2.1 | 28 January 2019"));
		assertTrue(out.contains("[Bob] [ChatColor] Compiled for Minecraft v1.13.2"));
	}
	
	@Test
	void showsHelp() throws Exception {
		List<String> out = plain("perm Bob defaultchatcolor.help", "Bob: /dcc help");
		assertTrue(out.contains("[Bob] [ChatColor] DefaultChatColor v1.2.1 Commands:"));
		assertTrue(out.contains("[Bob]   /dcc format <format> - Change your default chat format."));
	}
	
	@Test
	void showsChangelog() throws Exception {
		List<String> out = plain("perm Bob defaultchatcolor.changelog", "Bob: /dcc changelog");
		assertTrue(out.contains("[Bob] [ChatColor] What's New in DefaultChatColor v1.2.1"));
		assertTrue(out.contains("[Bob]  \u27b2 Bug fixes"));
	}
	
	@Test
	void storesColor() throws Exception {
		// Changing colour needs both the changecolor node and the node of the chosen colour.
		List<String> out = plain("perm Bob defaultchatcolor.changecolor", "perm Bob defaultchatcolor.color.dark_red", "Bob: /dcc color dark_red");
		assertTrue(out.contains("[Bob] [ChatColor] Chat color has been changed to DARK_RED."));
		assertEquals("DARK_RED", data().getString("chatcolor." + BOB));
	}
	
	@Test
	void storesFormat() throws Exception {
		List<String> out = plain("perm Bob defaultchatcolor.changeformat", "perm Bob defaultchatcolor.format.magic", "Bob: /dcc format magic");
		assertTrue(out.contains("[Bob] [ChatColor] Chat format has been changed to MAGIC."));
		assertEquals("MAGIC", data().getString("chatformat." + BOB));
	}
	
	@Test
	void listsColorsAndFormatsWithTheNodesHeld() throws Exception {
		List<String> out = plain("perm Bob defaultchatcolor.list.colors", "perm Bob defaultchatcolor.list.formats", "perm Bob defaultchatcolor.color.red", "perm Bob defaultchatcolor.format.bold", "Bob: /dcc list colors", "Bob: /dcc list formats");
		// Bob holds only the red and bold nodes, so only RED and BOLD get the first mark and every
		// other entry gets the second.
		assertTrue(out.contains("[Bob] [ChatColor] BLACK \u2a09, DARK_BLUE \u2a09, DARK_GREEN \u2a09, DARK_AQUA \u2a09, DARK_RED \u2a09, DARK_PURPLE \u2a09, GOLD \u2a09, GRAY \u2a09, DARK_GRAY \u2a09, BLUE \u2a09, GREEN \u2a09, AQUA \u2a09, RED \u2713, LIGHT_PURPLE \u2a09, YELLOW \u2a09, WHITE \u2a09"));
		assertTrue(out.contains("[Bob] [ChatColor] BOLD \u2713, ITALIC \u2a09, UNDERLINE \u2a09, STRIKETHROUGH \u2a09, MAGIC (MAGIC) \u2a09"));
	}
	
	@Test
	void colorsChat() throws Exception {
		// Ops hold every node, so Ann, Cy and Di may pick anything; Bob picks nothing and his line
		// passes unchanged. For Di the colour code comes before the format code.
		List<String> out = run("op Ann", "op Cy", "op Di", "Ann: /dcc color red", "Cy: /dcc format italic", "Di: /dcc color blue", "Di: /dcc format magic", "Ann: a", "Cy: c", "Di: d", "Bob: b");
		assertTrue(out.contains("<Ann> " + ChatColor.RED + "a"));
		assertTrue(out.contains("<Cy> " + ChatColor.ITALIC + "c"));
		assertTrue(out.contains("<Di> " + ChatColor.BLUE + ChatColor.MAGIC + "d"));
		assertTrue(out.contains("<Bob> b"));
	}
	
	@Test
	void noticesOnlyTheAuthorJoining() throws Exception {
		// Players are kept by exact name, so these are two players; the notice reaches only the
		// exact-case name and appears once.
		List<String> out = plain("SampleAuthor: hi", "sampleauthor: hi");
		assertTrue(out.contains("[SampleAuthor] [ChatColor] DefaultChatColor v1.2.1 is in use."));
		assertEquals(1, out.stream().filter(line -> line.endsWith("is in use.")).count());
	}
	
	@Test
	void keepsChoicesAfterARestart() throws Exception {
		// The first run saves gold and bold and then disables; the second run builds a new server
		// in which Bob is not op, yet his saved choices still colour his chat.
		run("op Bob", "Bob: /dcc color gold", "Bob: /dcc format bold");
		assertTrue(run("Bob: again").contains("<Bob> " + ChatColor.GOLD + ChatColor.BOLD + "again"));
	}
	
	@Test
	void refusesWithoutPermissionAndStoresNothing() throws Exception {
		List<String> out = plain("Bob: /dcc color red");
		assertTrue(out.contains("[Bob] " + NO_PERMISSION));
		assertFalse(data().contains("chatcolor"));
	}
	
	@Test
	void checksColorArgumentsAndResets() throws Exception {
		// No argument and two arguments each give Incorrect arguments, Pink is not a colour, blue
		// lacks its node, red is stored, and reset clears it, leaving no value.
		List<String> out = plain("perm Bob defaultchatcolor.changecolor", "perm Bob defaultchatcolor.color.red", "Bob: /dcc color", "Bob: /dcc color red blue", "Bob: /dcc color Pink", "Bob: /dcc color blue", "Bob: /dcc color red", "Bob: /dcc color reset");
		assertTrue(out.contains("[Bob] [ChatColor] Incorrect arguments. Use /dcc color <color>."));
		assertEquals(2, out.stream().filter(line -> line.contains("Incorrect arguments")).count());
		assertTrue(out.contains("[Bob] [ChatColor] Pink is not a valid color code. Use /dcc list colors to view available colors."));
		assertTrue(out.contains("[Bob] [ChatColor] You do not have permission for BLUE. If you believe this is an error, contact your server admin."));
		assertTrue(out.contains("[Bob] [ChatColor] Chat color has been reset to default."));
		assertNull(data().getString("chatcolor." + BOB));
	}
	
	@Test
	void checksFormatArgumentsAndResets() throws Exception {
		// red names a colour, not a format, so the format check rejects it.
		List<String> out = plain("op Bob", "Bob: /dcc format bold", "Bob: /dcc format red", "Bob: /dcc format reset");
		assertTrue(out.contains("[Bob] [ChatColor] red is not a valid format code. Use /dcc list formats to view available formats."));
		assertTrue(out.contains("[Bob] [ChatColor] Chat format has been reset to default."));
		assertNull(data().getString("chatformat." + BOB));
	}
	
	@Test
	void answersInvalidListsSubcommandsAndTheConsole() throws Exception {
		// colour is not a subcommand, so it gives Invalid command; the last line runs from the
		// console, whose replies print with no name in front, so a bare /dcc line is expected.
		List<String> out = plain("op Bob", "Bob: /dcc list", "Bob: /dcc list blocks", "Bob: /dcc colour red", "/dcc");
		assertTrue(out.contains("[Bob] [ChatColor] Missing list category. Choose either colors or formats."));
		assertTrue(out.contains("[Bob] [ChatColor] Invalid list category. Choose either colors or formats."));
		assertTrue(out.contains("[Bob] [ChatColor] Invalid command. Use /dcc help to view all available DefaultChatColor commands."));
		assertTrue(out.contains("/dcc"));
	}
}
