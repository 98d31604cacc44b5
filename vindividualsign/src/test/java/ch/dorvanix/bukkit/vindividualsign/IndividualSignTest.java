package ch.dorvanix.bukkit.vindividualsign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;

import org.bukkit.craftbukkit.v1_7_R1.CraftServer;
import org.junit.Before;
import org.junit.Test;

// Each test drives the stand-in server with typed lines, as a user does; it runs in target/server.
public class IndividualSignTest {

	/**
	 * The words after the address are the player's permissions, so this player may write
	 * individual signs.
	 */
	private static final String WRITER = "join ExamplePlayer01 127.0.0.1 vindividualsign.use";
	/**
	 * The text after the coordinates splits on '|' into four lines: "&aHi [p]", "[p] vs [p]", ""
	 * and "plain". The tests expect '&a' to become '§a' and [p] to become the receiving player's
	 * name. A 15-letter name shows as its first 11 letters, while a 10-letter name stays whole.
	 */
	private static final String WRITE = "sign ExamplePlayer01 1 64 1 &aHi [p]|[p] vs [p]||plain";
	private static final Path CONFIG = Paths.get("plugins/vIndividualSign/config.yml");

	@Before
	public void emptyServerFolder() throws Exception {
		// Walking in reverse order deletes files before their folders, because File.delete fails
		// on a folder that is not empty.
		if (Files.exists(Paths.get("plugins"))) {
			Files.walk(Paths.get("plugins")).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		// Without this, the next run would load the signs that an earlier test left in the world.
		Files.deleteIfExists(Paths.get("world.yml"));
	}

	// Starts the server with this plug-in, types the lines, stops it and returns what it printed.
	private String run(String... lines) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The server, its players and any stack traces of the plug-in all print to System.out, so
		// swapping it captures everything.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// With no lines the text is empty, so the first read ends input at once and the server
			// only enables and then disables the plug-in.
			CraftServer.run(new BufferedReader(new StringReader(String.join("\n", lines))), getClass().getClassLoader());
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void enableWritesTheConfigAndLoadsNoSigns() throws Exception {
		assertTrue(run().contains("[vIndividualSign] 0 saved signs loaded!"));
		assertTrue(Files.exists(CONFIG));
	}

	@Test
	public void everyOnlinePlayerReceivesTheirOwnSign() throws Exception {
		String printed = run(WRITER, "join Steve 127.0.0.2", "join TenLetters 127.0.0.3", WRITE);
		assertTrue(printed.contains("ExamplePlayer01> sign 1 64 1: §aHi ExamplePlay|ExamplePlay vs ExamplePlay||plain\n"));
		assertTrue(printed.contains("Steve> sign 1 64 1: §aHi Steve|Steve vs Steve||plain\n"));
		assertTrue(printed.contains("TenLetters> sign 1 64 1: §aHi TenLetters|TenLetters vs TenLetters||plain\n"));
	}

	@Test
	public void aSignWithoutPermissionIsOrdinary() throws Exception {
		// Steve lacks vindividualsign.use.
		String printed = run("join Steve 127.0.0.2", "sign Steve 1 64 1 [p]|||");
		assertFalse(printed.contains("> sign"));
		assertTrue(printed.contains("[vIndividualSign] 0 signs saved!"));
	}

	@Test
	public void aPlayerWhoJoinsLaterReceivesTheirOwnSign() throws Exception {
		String printed = run(WRITER, WRITE, "join Alex 127.0.0.3");
		assertTrue(printed.contains("Alex> sign 1 64 1: §aHi Alex|Alex vs Alex||plain\n"));
	}

	@Test
	public void breakingWithPermissionTakesTheSignOffTheList() throws Exception {
		// Breaker holds vindividualsign.break.
		String printed = run(WRITER, WRITE, "join Breaker 127.0.0.4 vindividualsign.break", "break Breaker 1 64 1", "join Alex 127.0.0.3");
		assertFalse(printed.contains("Alex> sign"));
		assertTrue(printed.contains("[vIndividualSign] 0 signs saved!"));
		assertFalse(new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8).contains("sign_list"));
	}

	@Test
	public void breakingWithoutPermissionKeepsTheSignListed() throws Exception {
		// Steve lacks the break permission, so the plug-in keeps both signs listed.
		String printed = run(WRITER, WRITE, "join Steve 127.0.0.2", "break Steve 1 64 1", "sign ExamplePlayer01 2 64 1 [p]|||", "join Alex 127.0.0.3");
		assertTrue(printed.contains("[vIndividualSign] 2 signs saved!"));
		// A join skips the broken one and still gets the other sign.
		assertTrue(printed.contains("Alex> sign 2 64 1: Alex|||\n"));
	}

	@Test
	public void signsAreSavedAndSentAfterARestart() throws Exception {
		assertTrue(run(WRITER, WRITE).contains("[vIndividualSign] 1 signs saved!"));
		assertTrue(new String(Files.readAllBytes(CONFIG), StandardCharsets.UTF_8).contains("sign_list: world,1,64,1;"));
		// The second run loads the config and world.yml written by the first, because setup runs
		// only once per test.
		String printed = run("join Alex 127.0.0.3");
		assertTrue(printed.contains("[vIndividualSign] 1 signs loaded!"));
		assertTrue(printed.contains("Alex> sign 1 64 1: §aHi Alex|Alex vs Alex||plain\n"));
	}
}
