/*
 * Drives a RCONDaemon end to end against a StandInGameServer on loopback. Each test pushes a
 * scripted event (join, chat, kill, spawn, roundover, leave), then polls the server's printed log
 * for the expected lines or reads the daemon's H2 database directly. All tests share the one
 * daemon, server, log buffer and database built once in start, so bans, reports and stats persist
 * from test to test. Where a test reads rows back, it filters by a player name that no other test
 * writes rows for.
 */
package rcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rcon.DaemonTest.await;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import rcon.ingame.InGameCommand;
import rcon.players.Player;
import rcon.players.Punishment;
import rcon.players.Right;
import rcon.server.OnlineList;
import rcon.standin.StandInGameServer;

/**
 * The in-game side: the players' chat commands, admins known by their GUID, ranks from the
 * recorded round scores, the welcome message and reports. The daemon runs on the shipped settings,
 * pointed at the stand-in game server on loopback and at a database in memory.
 */
public class InGameTest {

	/**
	 * Everything the StandInGameServer prints arrives through an autoflushing PrintStream, and its
	 * size serves as a mark so that later checks read only the newer text.
	 */
	private static final ByteArrayOutputStream standInLog = new ByteArrayOutputStream();
	/**
	 * Holds the shipped rcon.properties with the server port, a temporary vars file, the in-memory
	 * database and daemon port 0 laid over it; welcomeOnTheFirstSpawnOnly reads welcome.message
	 * back from it.
	 */
	private static final Properties settings = new Properties();
	private static StandInGameServer standIn;
	private static RCONDaemon daemon;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which getPort hands on to server.port.
		standIn = new StandInGameServer(0, "standin", new PrintStream(standInLog, true));
		standIn.start();
		// online before the daemon connects, so known from the player list alone
		standIn.event("join Boss EA_BOSS");
		try (Reader in = new FileReader("rcon.properties")) {
			settings.load(in);
		}
		settings.setProperty("server.port", String.valueOf(standIn.getPort()));
		settings.setProperty("server.config", File.createTempFile("vars", ".properties").getPath());
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so
		// rows outlive the short connections that row opens; MODE=MySQL lets the daemon's SQL run
		// on H2, and IGNORECASE=TRUE makes text comparisons case-insensitive.
		settings.setProperty("db.url", "jdbc:h2:mem:ingametest;MODE=MySQL;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1");
		settings.setProperty("daemon.port", "0");
		daemon = new RCONDaemon(settings);
		// Both accounts are registered before DaemonTest.serve, so they exist when the daemon
		// matches online players by GUID. Boss holds every right the chat tests use, while Ace
		// holds only say, which rightsAndSyntax relies on.
		daemon.getDatabase().admins.register("EA_BOSS", "boss", "pw", EnumSet.of(Right.say, Right.warn, Right.kick,
				Right.ban, Right.kill, Right.map, Right.history, Right.punkbuster));
		daemon.getDatabase().admins.register("EA_ACE", "ace", "pw", EnumSet.of(Right.say));
		DaemonTest.serve(daemon);
		// Only Ace carries a GUID. start returns once the daemon lists Kim, the last to join.
		for (String player : new String[] { "Ace EA_ACE", "Joe", "Jim", "Ken", "Kim" }) {
			standIn.event("join " + player);
		}
		await(() -> daemon.getServer().getOnline().getByName("Kim") != null);
	}

	private static String since(int mark) {
		return standInLog.toString().substring(mark);
	}

	/**
	 * Pushes the stand-in event and waits until the stand-in has printed each expected text since.
	 */
	private static void push(String event, String... expected) throws InterruptedException {
		// The mark is taken before the event, so an identical line printed earlier cannot satisfy
		// the wait. With no expected texts, allMatch over an empty stream is true, and push
		// returns as soon as the event is sent, without waiting for the daemon.
		int mark = standInLog.size();
		standIn.event(event);
		await(() -> Arrays.stream(expected).allMatch(since(mark)::contains));
	}

	/**
	 * @return The first row of the query, its columns joined by blanks.
	 */
	private static String row(String sql, Object... parameters) throws SQLException {
		// Uses a connection of its own from the daemon's database, closed together with the
		// statement. Parameters are bound in order from index 1, and a query with no row fails the
		// test.
		try (Connection con = daemon.getDatabase().getConnection(); PreparedStatement stmt = con.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			ResultSet res = stmt.executeQuery();
			assertTrue(res.next());
			// The first column must not be SQL NULL, because StringBuilder(String) throws on null;
			// later NULL columns come out as the word null.
			StringBuilder sb = new StringBuilder(res.getString(1));
			for (int i = 2; i <= res.getMetaData().getColumnCount(); i++) {
				sb.append(' ').append(res.getString(i));
			}
			return sb.toString();
		}
	}

	@Test
	public void commandsOfAnAdminRunOnTheServer() throws Exception {
		// A whisper answers twice: a confirmation to the sender and the text, marked Admin, to the
		// target.
		push("chat Boss !whisper Jim psst", "SAY to Boss: To Jim: psst", "SAY to Jim: Admin: psst");
		push("chat Boss !warn Jim tk", "SAY to Jim: You were warned for tk.", "SAY to all: Player Jim has been warned for tk.");
		// The warning is stored in bans with type warn, and joining issuer to admins.id yields the
		// issuing account, boss.
		assertEquals("warn tk boss", row("SELECT type, reason, username FROM bans, admins WHERE name = ? AND admins.id = issuer", "Jim"));
		push("chat Boss !history Jim", "SAY to Boss: Player Jim has been warned one time.");
		// Removing the row by its id makes the next !history report nothing, so history reads the
		// bans table as it stands.
		daemon.getDatabase().bans.remove(Integer.parseInt(row("SELECT id FROM bans WHERE name = ?", "Jim")));
		push("chat Boss !history Jim", "SAY to Boss: Player Jim has no history of rule violations.");
		push("chat Boss !kill Jim", "KILL Jim");
		push("chat Boss !yell hello all", "SAY to all: hello all");
		// Admin chat reaches every online admin, the sender included, so here both Ace and Boss.
		push("chat Boss !adminChat regroup", "SAY to Ace: Boss: regroup", "SAY to Boss: Boss: regroup");
		push("chat Boss !pb pb_sv_ver", "PB pb_sv_ver");
		push("chat Boss !kick Ken spam", "SAY to Ken: You are being kicked for spam.", "SAY to all: Player Ken has been kicked for spam.");
		push("chat Boss !restart", "SAY to all: Restarting map in ten seconds.");
		// The KICK for Ken and the admin.restartMap and admin.runNextLevel requests are looked for
		// only after this mark, so they are expected to follow the earlier announcements rather
		// than come with them.
		push("chat Boss !nextMap", "SAY to all: Changing map in ten seconds.", "KICK Ken: spam", "<- admin.restartMap",
				"<- admin.runNextLevel");
		// The kill is also written to logs_admin.
		assertEquals("Killed Jim.", row("SELECT message FROM logs_admin WHERE message LIKE ?", "Killed%"));
	}

	@Test
	public void playerWithABanInForceIsDisconnectedOnJoin() throws Exception {
		// No expected text, so this returns without waiting for the join to be handled.
		push("join Zed");
		push("chat Boss !ban Zed cheating perm", "KICK Zed: Banned permanently for cheating.");
		// On rejoin the ban in force is found, and the kick uses the shorter reason text.
		push("join Zed", "KICK Zed: Banned for cheating.");
		await(() -> daemon.getServer().getOnline().getByName("Zed") == null);
	}

	@Test
	public void playerWithTheGuidOfAnAdminHasHisAccount() {
		OnlineList online = daemon.getServer().getOnline();
		// Boss and Ace are matched to their accounts through their GUIDs; Joe has no GUID and so
		// no account.
		assertEquals("boss", online.getByName("Boss").getAdmin().getUserName());
		assertEquals("ace", online.getByName("Ace").getAdmin().getUserName());
		assertFalse(online.getByName("Joe").isAdmin());
	}

	@Test
	public void historyOfAPlayerOnlineBeforeTheDaemonIsHisOwn() throws Exception {
		Player boss = daemon.getServer().getOnline().getByName("Boss");
		// banned by name only, so with blank GUIDs
		daemon.getDatabase().bans.add(Punishment.ban(new Player("Ghost"), 0, "x", boss.getAdmin()));
		// Waits until getPbGuid is filled in for Boss, so that the history check runs with his
		// GUID known and must not pick up Ghost's row.
		await(() -> !boss.getPbGuid().isEmpty());
		push("chat Boss !history Boss", "SAY to Boss: Player Boss has no history of rule violations.");
	}

	@Test
	public void historyOfAPlayerWithBlankGuidsIsHisOwn() throws Exception {
		daemon.getDatabase().bans.add(Punishment.warn(new Player("Uma"), "spam", daemon.getServer().getOnline().getByName("Boss").getAdmin()));
		// Uma's warning has blank GUIDs too, yet Val gets no rows, so blank GUIDs never tie two
		// players together.
		assertEquals(0, daemon.getDatabase().bans.getByPlayer(new Player("Val")).size());
	}

	@Test
	public void rankOfAPlayerWithoutARoundCountsHim() throws Exception {
		push("join Nia");
		// The expected total is computed before push runs, so it counts the stats rows before
		// Nia's request; with 4 rows, for example, the reply must say of 5.
		push("chat Nia !rank", " of " + (Integer.parseInt(row("SELECT COUNT(*) FROM stats")) + 1) + " based on your score.");
	}

	@Test
	public void rankComesFromTheRecordedRoundScores() throws Exception {
		push("join Ray");
		push("join Rob");
		// These pushes do not wait, so each !rank reply acts as the point by which the kills and
		// roundover before it have been handled.
		push("kill Ray Rob");
		push("kill Ray Rob");
		push("roundover");
		push("chat Ray !rank", "SAY to Ray: You are ranked 1 of ");
		push("chat Rob !rank", "SAY to Rob: You are ranked 2 of ");
		push("kill Rob Ray");
		push("roundover");
		push("chat Rob !rank", "SAY to Rob: You are ranked 2 of ");
		// Round one gives Ray 2 kills and 0 deaths and Rob 0 and 2; round two adds 0 and 1 for Ray
		// and 1 and 0 for Rob. The totals come to Ray 2/1 and Rob 1/2, with scores 200 and 100, so
		// Rob stays second.
		assertEquals("200 2 1", row("SELECT score, kills, deaths FROM stats WHERE name = ?", "Ray"));
		assertEquals("100 1 2", row("SELECT score, kills, deaths FROM stats WHERE name = ?", "Rob"));
	}

	@Test
	public void welcomeOnTheFirstSpawnOnly() throws Exception {
		String welcome = "SAY to Wes: " + settings.getProperty("welcome.message");
		// The mark comes before the join, so both spawns fall inside the checked text.
		int mark = standInLog.size();
		push("join Wes");
		push("spawn Wes", welcome);
		push("spawn Wes");
		// The second spawn push does not wait; this reply is what shows the daemon has passed it
		// before the welcome is counted.
		push("chat Wes !rank", "SAY to Wes: You are ranked");
		// Equal first and last positions mean the welcome appears exactly once.
		assertEquals(since(mark).indexOf(welcome), since(mark).lastIndexOf(welcome));
	}

	@Test
	public void reportIsStoredAndAbandonedWhenHeLeaves() throws Exception {
		push("join Ann");
		// A bare !report only prompts for a description and stores nothing.
		push("chat Ann !report", "SAY to Ann: Please include a short description of your report. (!report <description>)");
		push("chat Ann !report Jim cheats", "SAY to Ann: Thank you.", "SAY to Boss: Ann reports: Jim cheats");
		// While a report is pending, a further !report becomes a comment on it rather than a new
		// report.
		push("chat Ann !report he flies", "SAY to Ann: Your comment has been added to your pending report.");
		assertEquals("Jim cheats open he flies", row("SELECT reports.text, status, report_comments.text FROM reports, report_comments"
				+ " WHERE player = ? AND report = id", "Ann"));
		push("leave Ann");
		// The status changes after the leave is handled, so it is polled; the SQLException is
		// wrapped because the lambda cannot throw checked exceptions.
		await(() -> {
			try {
				return row("SELECT status FROM reports WHERE player = ?", "Ann").equals("abandoned");
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void banDurations() throws Exception {
		// Week in capitals is accepted, so the time word is matched without regard to case.
		push("chat Boss !ban Kim team killing Week", "SAY to all: Player Kim has been banned for a week with the reason team killing.");
		// 604800 = 7 × 24 × 3600, so starttime and endtime are kept in seconds.
		assertEquals("604800", row("SELECT endtime - starttime FROM bans WHERE name = ? AND reason = ?", "Kim", "team killing"));
		push("chat Boss !ban Kim cheat PERM", "SAY to Kim: You are being banned permanently with the reason cheat.");
		// A permanent ban stores endtime 0.
		assertEquals("0", row("SELECT endtime FROM bans WHERE name = ? AND reason = ?", "Kim", "cheat"));
		push("chat Boss !ban Kim cheat forever", "SAY to Boss: forever is not a valid ban time. Expected one of: moment, hour, day, week, month or perm.");
		// The rejected time word stored no row, so only the week and perm bans remain.
		assertEquals("2", row("SELECT COUNT(*) FROM bans WHERE name = ?", "Kim"));
	}

	@Test
	public void rightsAndSyntax() throws Exception {
		int mark = standInLog.size();
		// every player may report and rank, an admin also do what his account allows; the rest is dropped
		push("chat Joe !yell hi");
		push("chat Joe !kick");
		push("chat Ace !kick Jim spam");
		push("chat Ace !dance");
		push("chat Ace !yell hello", "SAY to all: hello");
		// The first four pushes do not wait, so Ace's yell serves as the barrier. A single SAY
		// line since the mark proves that the dropped commands, the unknown one included, sent no
		// reply at all, not even an error.
		assertEquals("SAY to all: hello", Arrays.stream(since(mark).split("\n")).filter(line -> line.startsWith("SAY"))
				.collect(Collectors.joining("|")));
		push("chat Boss !ban Jim", "SAY to Boss: Invalid syntax. !ban <player> <reason> <moment|hour|day|week|month|perm>");
		// The name matches in any case, but trailing words after a command that takes none fail
		// its syntax.
		push("chat Boss !NEXTMAP now", "SAY to Boss: Invalid syntax. !nextMap");
		// A slash in front of the ! still counts as a command.
		push("chat Boss /!yell slashed", "SAY to all: slashed");
	}

	@Test
	public void commandSyntax() {
		assertEquals(InGameCommand.adminChat, InGameCommand.get("!ADMINCHAT hi"));
		assertNull(InGameCommand.get("!dance"));
		Matcher m = InGameCommand.ban.match("!ban Jim team killing hour");
		assertTrue(m.matches());
		// Group 2 is the reason and may span several words, between the player in group 1 and the
		// time word in group 3.
		assertEquals("Jim|team killing|hour", m.group(1) + "|" + m.group(2) + "|" + m.group(3));
		assertFalse(InGameCommand.whisper.match("!whisper Jim").matches());
		// !kill takes exactly one player, so a second name fails the match.
		assertFalse(InGameCommand.kill.match("!kill Jim Joe").matches());
		assertTrue(InGameCommand.report.match("!report").matches());
		// Matching ignores case and allows a trailing blank.
		assertTrue(InGameCommand.rank.match("!Rank ").matches());
	}
}
