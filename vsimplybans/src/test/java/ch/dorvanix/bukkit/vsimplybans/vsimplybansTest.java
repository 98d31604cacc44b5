/*
 * These tests start a server with the plug-in, feed it typed join, quit and command lines, and
 * check both what it printed and what it left in plugins/vsimplybans/banlist.yml. Ban entries are
 * keyed by the IP with dots turned into dashes, such as list.127-0-0-2, which matches the key the
 * login listener builds. Each test begins with an empty plugins folder, and several call run more
 * than once so the later run reads the file the earlier one wrote. Unban times are compared with a
 * few seconds of slack, because they are computed from the clock during the run.
 */
package ch.dorvanix.bukkit.vsimplybans;

import static org.junit.Assert.assertEquals;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R1.CraftServer;
import org.junit.Before;
import org.junit.Test;

// Each test drives the stand-in server with typed lines, as a user does; it runs in target/server.
public class vsimplybansTest {

	/**
	 * Op's line lists vb.ban, vb.unban and vb.check after the IP, and Steve's lists none, so the
	 * permission test expects Steve to be refused all three commands.
	 */
	private static final String OP = "join Op 127.0.0.1 vb.ban vb.unban vb.check";
	private static final String STEVE = "join Steve 127.0.0.2";
	/**
	 * The path is relative, so it resolves against the working directory the server runs in.
	 */
	private static final File BANLIST = new File("plugins/vsimplybans/banlist.yml");

	@Before
	public void emptyServerFolder() throws Exception {
		// Runs before every test, so no config or ban file carries over from an earlier test.
		if (Files.exists(Paths.get("plugins"))) {
			// Reverse order puts children before their parent directory, so each directory is
			// already empty when it is deleted.
			Files.walk(Paths.get("plugins")).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	// Starts the server with this plug-in, types the lines, stops it and returns what it printed.
	private String run(String... lines) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Autoflush and UTF-8 make sure every printed line reaches the buffer and decodes the same
		// way in the return statement.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			CraftServer.run(new BufferedReader(new StringReader(String.join("\n", lines))), getClass().getClassLoader());
		} finally {
			// Restored in finally, so a run that throws does not leave later tests printing into a
			// dead buffer.
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	private static YamlConfiguration banlist() throws Exception {
		YamlConfiguration banlist = new YamlConfiguration();
		banlist.load(BANLIST);
		return banlist;
	}

	// Checks the unban time stored for the IP against now with each field raised by its amount.
	private static void assertUnban(String ip, int... fieldsAndAmounts) throws Exception {
		Calendar expected = Calendar.getInstance();
		// Arguments come in pairs of a field and an amount: (DATE, 1, HOUR_OF_DAY, 2) expects now
		// plus one day and two hours. Calendar is lenient by default, so a value past the field's
		// range rolls over, for example day 31 plus 1 becomes the first of the next month.
		for (int i = 0; i < fieldsAndAmounts.length; i += 2) {
			expected.set(fieldsAndAmounts[i], expected.get(fieldsAndAmounts[i]) + fieldsAndAmounts[i + 1]);
		}
		String unban = banlist().getString("list." + ip + ".unban");
		// The stored format has no milliseconds, and the expected time is taken after the run, so
		// a gap of up to five seconds is allowed.
		assertEquals(expected.getTimeInMillis(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(unban).getTime(), 5000);
	}

	@Test
	public void enableWritesConfigAndBanlist() throws Exception {
		run();
		assertTrue(new String(Files.readAllBytes(BANLIST.toPath()), StandardCharsets.UTF_8).startsWith("# vSimplyBans - List Storage"));
		assertEquals("DATA", banlist().getString("list.IP"));
		assertTrue(new File("plugins/vsimplybans/config.yml").exists());
	}

	@Test
	public void joinStoresTheIp() throws Exception {
		run(STEVE);
		assertEquals("127.0.0.2", banlist().getString("list.ipstorage.Steve"));
	}

	@Test
	public void help() throws Exception {
		String printed = run(STEVE, "Steve /vb", "Steve /vb help", "Steve /vb help x");
		assertTrue(printed.contains("Steve> Type /vb help for the commands.\nSteve> vSimplyBans help\nSteve> /vb ban"));
		assertTrue(printed.contains("Steve> /vb unban <player> - lifts the ban\nSteve> /vb check <player> - shows whether the player is banned\nSteve> Usage: /vb help\n"));
	}

	@Test
	public void banAnOnlinePlayer() throws Exception {
		String printed = run(OP, STEVE, "Op /vb ban Steve 2w too loud");
		// The reason keeps a trailing space, and the kick and confirmation messages are expected
		// to repeat the stored unban text exactly.
		String unban = banlist().getString("list.127-0-0-2.unban");
		assertTrue(printed.contains("Steve> kicked: You are banned until " + unban + ". Reason: too loud \n"));
		assertTrue(printed.contains("Op> Steve is banned until " + unban + ".\n"));
		assertEquals("Steve", banlist().getString("list.127-0-0-2.nickname"));
		assertEquals("too loud ", banlist().getString("list.127-0-0-2.reason"));
		assertEquals("Op", banlist().getString("list.127-0-0-2.from"));
		assertEquals("127.0.0.2", banlist().getString("list.127-0-0-2.ip"));
		assertUnban("127-0-0-2", Calendar.DATE, 14);
	}

	@Test
	public void banAnOfflinePlayerByTheStoredIp() throws Exception {
		// Steve has quit, so the ban has to use the IP that was stored under list.ipstorage when
		// he joined, and nobody is kicked.
		String printed = run(OP, STEVE, "quit Steve", "Op /vb ban Steve 1d,2h spam");
		assertFalse(printed.contains("kicked"));
		assertTrue(printed.contains("Op> Steve is banned until " + banlist().getString("list.127-0-0-2.unban") + ".\n"));
		assertUnban("127-0-0-2", Calendar.DATE, 1, Calendar.HOUR_OF_DAY, 2);
	}

	@Test
	public void durationUnitsAloneAndInCommaLists() throws Exception {
		// Each ban gets its own IP, so the entries stay apart; A joins a second time from .11 for
		// the plain 1y ban.
		run(OP, "join A 127.0.0.10", "Op /vb ban A 1y,1m,1w,1d,1h,1i,1s x", "join A 127.0.0.11", "Op /vb ban A 1y x", "join B 127.0.0.12", "Op /vb ban B 1m x",
				"join C 127.0.0.13", "Op /vb ban C 1d x", "join D 127.0.0.14", "Op /vb ban D 1h x", "join E 127.0.0.15", "Op /vb ban E 1i x",
				"join F 127.0.0.16", "Op /vb ban F 1s x");
		// 1w and 1d together add eight days to DATE.
		assertUnban("127-0-0-10", Calendar.YEAR, 1, Calendar.MONTH, 1, Calendar.DATE, 8, Calendar.HOUR_OF_DAY, 1, Calendar.MINUTE, 1, Calendar.SECOND, 1);
		assertUnban("127-0-0-11", Calendar.YEAR, 1);
		assertUnban("127-0-0-12", Calendar.MONTH, 1);
		assertUnban("127-0-0-13", Calendar.DATE, 1);
		assertUnban("127-0-0-14", Calendar.HOUR_OF_DAY, 1);
		assertUnban("127-0-0-15", Calendar.MINUTE, 1);
		assertUnban("127-0-0-16", Calendar.SECOND, 1);
	}

	@Test
	public void permissionAndArgumentCountErrors() throws Exception {
		String printed = run(OP, STEVE, "Op /vb ban Nobody 1d x", "Op /vb ban Steve 1d", "Op /vb unban", "Op /vb check Steve x",
				"Steve /vb ban Op 1d x", "Steve /vb unban Op", "Steve /vb check Op");
		assertTrue(printed.contains("Op> No player of that name has joined.\nOp> Usage: /vb ban <player> <duration> <reason>\n"
				+ "Op> Usage: /vb unban <player>\nOp> Usage: /vb check <player>\n"));
		// Steve is refused for ban, unban and check alike.
		assertTrue(printed.contains("Steve> You have no permission to do that.\n".repeat(3)));
		assertFalse(banlist().contains("list.127-0-0-1"));
		assertFalse(banlist().contains("list.127-0-0-2"));
	}

	@Test
	public void aBannedLoginIsRefusedUntilTheUnbanTime() throws Exception {
		String printed = run(OP, STEVE, "Op /vb ban Steve 1d cheating", STEVE);
		String unban = banlist().getString("list.127-0-0-2.unban");
		assertTrue(printed.contains("Steve> login refused: Steve, you are banned until " + unban + ". Reason: cheating \n"));

		// Replaces the ban with one whose unban time has passed, so the login listener removes the
		// entry and lets Steve in.
		Files.write(BANLIST.toPath(), "list:\n  127-0-0-2:\n    nickname: Steve\n    unban: 01/01/2020 00:00:00\n    reason: old\n".getBytes(StandardCharsets.UTF_8));
		printed = run(STEVE, "Steve /vb");
		assertTrue(printed.contains("Steve> Type /vb help for the commands.\n"));
		assertFalse(banlist().contains("list.127-0-0-2"));
	}

	@Test
	public void unban() throws Exception {
		// The second unban finds nothing left, and Steve's final join is not refused.
		String printed = run(OP, STEVE, "Op /vb ban Steve 1d x", "Op /vb unban Steve", "Op /vb unban Steve", STEVE);
		assertTrue(printed.contains("Op> Steve is unbanned.\nOp> Steve is not banned.\n"));
		assertFalse(printed.contains("login refused"));
	}

	@Test
	public void check() throws Exception {
		String printed = run(OP, STEVE, "Op /vb check Steve", "Op /vb ban Steve 1d spam", "Op /vb check Steve", "Op /vb check Nobody");
		String unban = banlist().getString("list.127-0-0-2.unban");
		assertTrue(printed.contains("Op> No player of that name has joined.\n"));
		assertTrue(printed.contains("Op> Steve is not banned.\n"));
		assertTrue(printed.contains("Op> Steve is banned until " + unban + ". Reason: spam \n"));
	}

	@Test
	public void theConsoleAndUnknownSubcommandsGetTheUsage() throws Exception {
		// A line without a player name is typed at the console, and an unknown subcommand such as
		// list gets the same usage line.
		String printed = run(OP, "/vb help", "Op /vb list");
		String usage = "/vb help|ban <player> <duration> <reason>|unban <player>|check <player>\n";
		assertTrue(printed.contains("console> " + usage));
		assertTrue(printed.contains("Op> " + usage));
	}

	@Test
	public void bansHoldAfterARestart() throws Exception {
		run(OP, STEVE, "Op /vb ban Steve 1d x");
		// The second run starts from the ban file that the first run saved, so the ban is still in
		// force.
		assertTrue(run(STEVE).contains("Steve> login refused:"));

		// A ban file that is not valid YAML is kept aside, not saved over.
		Files.write(BANLIST.toPath(), "list: [\n".getBytes(StandardCharsets.UTF_8));
		run();
		// The broken content must survive byte for byte under the .broken name.
		assertEquals("list: [\n", new String(Files.readAllBytes(Paths.get(BANLIST + ".broken")), StandardCharsets.UTF_8));
	}
}
