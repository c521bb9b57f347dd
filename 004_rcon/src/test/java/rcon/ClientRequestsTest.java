/*
 * Drives each group of client requests through a real RCONDaemon, which talks to a
 * StandInGameServer, and checks the replies as the command-line client prints them. Every test
 * shares one daemon, one in-memory database and one game-server log, so a test uses its own player
 * names and counts only what it created itself. Most tests log in as the configured admin. Effects
 * on the game server are checked by polling its printed log, because events and commands cross
 * threads.
 */
package rcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rcon.DaemonTest.await;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import rcon.DaemonTest.Client;
import rcon.client.swing.DaemonConnection;
import rcon.commands.Command;
import rcon.players.Admin;
import rcon.players.Player;
import rcon.players.Punishment;
import rcon.players.PunishmentType;
import rcon.players.Right;
import rcon.standin.StandInGameServer;

/**
 * Each group of the clients' requests through the daemon and the stand-in game server, over
 * loopback, then the rules they rest on.
 */
public class ClientRequestsTest {

	/**
	 * The largest int, as text. It is passed after 0 in the logs requests as the widest range.
	 */
	private static final String END = String.valueOf(Integer.MAX_VALUE);
	/**
	 * Both StandInGameServer instances print here, with autoflush, including the one created after
	 * a reconnect. The log only grows, so a waited-for line may also come from an earlier test.
	 */
	private static final ByteArrayOutputStream standInLog = new ByteArrayOutputStream();
	/**
	 * The reconnect test replaces this field; volatile makes the new reference visible to any
	 * thread that reads it.
	 */
	private static volatile StandInGameServer standIn;
	private static RCONDaemon daemon;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, read back with getPort; "pw" must match
		// server.password.
		standIn = new StandInGameServer(0, "pw", new PrintStream(standInLog, true));
		standIn.start();
		// The configuration starts with one variable, so the synchroniser has something to set at
		// login; serverConfigAndItsSynchroniser relies on this.
		File variables = File.createTempFile("vars", ".properties");
		Files.writeString(variables.toPath(), "vars.serverName=Synced\n");
		Properties settings = new Properties();
		// Key and value pairs. The H2 database name differs from DaemonTest's and
		// DB_CLOSE_DELAY=-1 keeps it alive between connections. The 200 ms heartbeat and reconnect
		// delay let a lost server be noticed and reconnected within await's window. The 300 ms
		// message interval lets three messages go out in a few seconds.
		String[] pairs = { "server.host", "127.0.0.1", "server.port", String.valueOf(standIn.getPort()), "server.password", "pw",
				"server.timeout", "2000", "server.config", variables.getPath(), "server.reconnectDelay", "200",
				"db.url", "jdbc:h2:mem:clientrequests;MODE=MySQL;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1", "db.user", "sa", "db.password", "",
				"daemon.id", "test", "daemon.port", "0", "heartbeat.interval", "200", "players.interval", "60000",
				"messages.interval", "300", "welcome.message", "Hi", "admin.username", "admin", "admin.password", "secret" };
		for (int i = 0; i < pairs.length; i += 2)
			settings.setProperty(pairs[i], pairs[i + 1]);
		daemon = new RCONDaemon(settings);
		// viewer is registered before any client connects; it has only console and history, the
		// rights eachRequestNeedsItsRight checks against.
		daemon.getDatabase().admins.register("", "viewer", "viewpass", EnumSet.of(Right.console, Right.history));
		port = DaemonTest.serve(daemon);
	}

	/**
	 * Waits on the text of the whole log, which holds the output of every test so far.
	 */
	private static void awaitStandIn(String line) throws InterruptedException {
		await(() -> standInLog.toString().contains(line));
	}

	/**
	 * Needs at least one name. The joins go out in order, so the last name appearing online is
	 * taken as the sign that all have joined.
	 */
	private static void join(String... names) throws InterruptedException {
		for (String name : names)
			standIn.event("join " + name);
		await(() -> daemon.getServer().getOnline().getByName(names[names.length - 1]) != null);
	}

	/**
	 * Fails the test unless the login reply is OK.
	 */
	private static Client loggedIn(String user, String password) throws IOException {
		Client c = new Client(port);
		assertEquals("OK", c.login(user, password).getName());
		return c;
	}

	private static Client admin() throws IOException {
		return loggedIn("admin", "secret");
	}

	/**
	 * "Kat" reaches Kate through the daemon's partial-name match. Kyle is banned without being
	 * online, which gives an empty guid in the listing.
	 */
	@Test
	public void bansKicksAndWarnings() throws Exception {
		Client c = admin();
		join("Kate", "Kurt");
		String kick = c.send("bans.kick", "Kat", "tk").get(0);
		assertEquals("OK", c.send("bans.warn", "Kurt", "spam").getName());
		String ban = c.send("bans.ban", "Kurt", "day", "cheating").get(0);
		String perm = c.send("bans.ban", "Kyle", "perm", "aimbot").get(0);
		awaitStandIn("SAY to Kurt: You were warned for spam.");
		awaitStandIn("SAY to all: Player Kurt has been banned for a day with the reason cheating.");
		// Reply fields after the count: id, name, guid, type, start, end, reason, two issuer
		// fields, then the flag that bans.remove turns false; a kick's end is 0.
		assertTrue(c.line("bans.get", kick).matches("OK 1 " + kick + " Kate \\S+ kick \\d+ 0 tk 1 admin true"));
		assertTrue(c.line("bans.list", "name", "Kyle").matches("OK 1 " + perm + " Kyle \"\" ban \\d+ 0 aimbot 1 admin true"));
		// Four punishments hold a K: Kate's kick, Kurt's warning, Kurt's ban and Kyle's ban.
		assertEquals("4", c.send("bans.list", "partial", "K").get(0));
		assertEquals("OK", c.send("bans.edit", ban, "0", "wallhack").getName());
		// Field 7 is the reason, just changed from cheating.
		assertEquals("wallhack", c.send("bans.get", ban).get(7));
		assertEquals("OK", c.send("bans.remove", perm).getName());
		// The removed ban can still be fetched; only its last field turns false.
		assertEquals("false", c.send("bans.get", perm).get(10));
		assertTrue(c.line("bans.history", "1000", "kick").contains(" " + kick + " Kate "));
		// With a count of 1 the history gives only the newest, Kyle's ban, at field 1 after the
		// count.
		assertEquals("the latest", perm, c.send("bans.history", "1").get(1));
		// Checked last, so the kick has had the longest time to reach the game server.
		awaitStandIn("KICK Kate: tk");
	}

	@Test
	public void adminAccounts() throws Exception {
		Client c = admin();
		String id = c.send("admins.register", "EA_M", "mod", "modpass").get(0);
		// setRights takes an id, a count and that many right names; the reply repeats the count.
		assertEquals("OK 2", c.line("admins.setRights", id, "2", "console", "say"));
		assertEquals("OK", c.line("admins.edit", id, "EA_N"));
		assertEquals("OK", c.line("admins.setPassword", id, "newpass"));
		assertEquals("OK " + id + " EA_N mod 2 console say", c.line("admins.get", "id", id));
		assertTrue(c.line("admins.list").contains(" " + id + " EA_N mod"));
		// Once setPassword has run, the old password no longer works and the new one logs in; the
		// login reply lists the rights.
		assertEquals("InvalidLogin", new Client(port).login("mod", "modpass").getName());
		assertEquals("OK 2 console say", new Client(port).login("mod", "newpass").toString());
	}

	@Test
	public void rightsSetOnAnOnlineAdminCountForHisNextCommand() throws Exception {
		Client c = admin();
		String id = c.send("admins.register", "EA_OLGA", "olga", "pw").get(0);
		// Olga joins with the guid of the admin account just made, so the daemon marks her as an
		// admin.
		standIn.event("join Olga EA_OLGA");
		await(() -> daemon.getServer().getOnline().getByName("Olga") != null && daemon.getServer().getOnline().getByName("Olga").isAdmin());
		assertEquals("OK 1", c.line("admins.setRights", id, "1", "say"));
		// Her !yell comes after setRights and before any rejoin, and it reaches all players.
		standIn.event("chat Olga !yell rights now");
		awaitStandIn("SAY to all: rights now");
	}

	@Test
	public void playersAndPunkBuster() throws Exception {
		Client c = admin();
		join("Paula", "Peter");
		// Each player in the list gives a name, an EA_ guid, one more word and the address.
		assertTrue(c.line("players.list").matches("OK \\d+ .*Paula EA_\\w+ \\w+ 127\\.0\\.0\\.1 Peter .*"));
		assertTrue(c.line("players.search", "partial", "aul", "0", "10").matches("OK 1 \\d+ Paula EA_\\w+ 127\\.0\\.0\\.1"));
		// "Pet" reaches Peter by partial name.
		assertEquals("OK", c.line("players.say", "Pet", "hello you"));
		assertEquals("OK", c.line("players.yell", "hello all"));
		// The arguments reach the game server joined by spaces after PB.
		assertEquals("OK", c.line("punkbuster.execute", "pb_sv_kick", "1", "5", "cheat"));
		awaitStandIn("SAY to Peter: hello you");
		awaitStandIn("SAY to all: hello all");
		awaitStandIn("PB pb_sv_kick 1 5 cheat");
	}

	@Test
	public void serverMessagesGoOutInTurnAndOutlastAReconnect() throws Exception {
		Client c = admin();
		// add returns the new message's index, counting from 0.
		assertEquals("OK 0", c.line("messages.add", "first"));
		assertEquals("OK 1", c.line("messages.add", "second"));
		assertEquals("OK 2", c.line("messages.add", "third"));
		assertEquals("OK", c.line("messages.edit", "1", "Second"));
		assertEquals("OK", c.line("messages.remove", "2"));
		assertEquals("OK 2 first Second", c.line("messages.list"));
		// first, Second, then first again shows that the messages take turns and wrap round, with
		// the removed third never said.
		await(() -> standInLog.toString().matches("(?s).*SAY to all: first\n.*SAY to all: Second\n.*SAY to all: first\n.*"));
		int gamePort = standIn.getPort();
		// Closing the game server makes the daemon drop it, so getServer turns null; a new
		// instance on the same port is then picked up.
		standIn.close();
		await(() -> daemon.getServer() == null);
		standIn = new StandInGameServer(gamePort, "pw", new PrintStream(standInLog, true));
		standIn.start();
		await(() -> daemon.getServer() != null);
		// The messages survive the reconnect unchanged.
		assertEquals("OK 2 first Second", c.line("messages.list"));
		// After the first removal the old index 1 becomes 0, so removing 0 twice empties the list.
		assertEquals("OK", c.line("messages.remove", "0"));
		assertEquals("OK", c.line("messages.remove", "0"));
	}

	@Test
	public void logsOfAdminsChatAndEvents() throws Exception {
		Client c = admin();
		join("Lena");
		standIn.event("chat Lena hello logs");
		c.send("players.yell", "logged yell");
		// The chat is logged asynchronously, so this polls; a failed read counts as not yet.
		await(() -> {
			try {
				return c.line("logs.chat", "0", END, "100", "0").contains(" Lena all \"hello logs\"");
			} catch (IOException e) {
				return false;
			}
		});
		assertTrue(c.line("logs.event", "0", END, "1000", "0").matches("OK .* \"Lena \\(EA_\\w+\\) joined\\.\".*"));
		// The admin's yell is logged with its text.
		assertTrue(c.line("logs.admin", "0", END, "1000", "0", "1").contains(" 1 admin \"Yelled 'logged yell' to everyone.\""));
	}

	@Test
	public void reservedSlots() throws Exception {
		Client c = admin();
		// Cleared first, so slots from earlier runs don't change the list.
		assertEquals("OK", c.line("reservedSlots.clear"));
		assertEquals("OK", c.line("reservedSlots.addPlayer", "Rita"));
		// Adding Rita again is refused by the game server and reported as ServerError.
		assertEquals("ServerError", c.line("reservedSlots.addPlayer", "Rita"));
		assertEquals("OK", c.line("reservedSlots.addPlayer", "Rolf"));
		assertEquals("OK", c.line("reservedSlots.save"));
		assertEquals("OK", c.line("reservedSlots.removePlayer", "Rita"));
		assertEquals("OK 1 Rolf", c.line("reservedSlots.list"));
		// load brings back the saved list, Rita included, though she was removed after the save.
		assertEquals("OK", c.line("reservedSlots.load"));
		assertEquals("OK 2 Rita Rolf", c.line("reservedSlots.list"));
	}

	@Test
	public void serverConfigAndItsSynchroniser() throws Exception {
		Client c = admin();
		// set on the game server by the synchroniser at the login
		assertEquals("OK 1 vars.serverName Synced Synced", c.line("config.all"));
		assertEquals("OK", c.line("config.set", "vars.gamePassword", "pass"));
		// The log line shows that the value reached the game server.
		awaitStandIn("<- vars.gamePassword pass");
		assertEquals("OK pass", c.line("config.get", "vars.gamePassword"));
		// The names come sorted, since Configuration.getAll returns a TreeMap.
		assertEquals("OK 2 vars.gamePassword vars.serverName", c.line("config.list"));
		assertEquals("OK", c.line("config.clear", "vars.gamePassword"));
		assertEquals("NotSet", c.line("config.get", "vars.gamePassword"));
	}

	@Test
	public void configVariableTheServerRefusesIsNotKept() throws Exception {
		Client c = admin();
		// The game server refuses the variable, so the daemon reports ServerError and keeps no
		// value.
		assertEquals("ServerError", c.line("config.set", "no.such", "1"));
		assertEquals("NotSet", c.line("config.get", "no.such"));
	}

	@Test
	public void daemonConnectionCalls() throws Exception {
		join("Dora");
		admin().send("bans.ban", "Dora", "hour", "dc");
		// Uses DaemonConnection, whose calls return booleans and objects instead of replies.
		DaemonConnection dc = new DaemonConnection(new Socket("127.0.0.1", port));
		assertFalse(dc.login("admin", "wrong"));
		assertTrue(dc.login("admin", "secret"));
		assertTrue(dc.registerAdmin(new Admin(0, "EA_S", "swing", "swingpass", EnumSet.noneOf(Right.class))));
		// Stays -1 if swing is not listed, and the calls below then fail.
		int id = -1;
		for (Admin a : dc.getAdmins())
			if (a.getUserName().equals("swing"))
				id = a.getId();
		assertTrue(dc.setAdminRights(id, EnumSet.of(Right.console, Right.ban)));
		// The edit gives empty rights, yet the next line shows console and ban kept, so editAdmin
		// changes the guid and not the rights.
		assertTrue(dc.editAdmin(new Admin(id, "EA_T", "swing", "", EnumSet.noneOf(Right.class))));
		Admin swing = dc.getAdmin(id);
		assertEquals("EA_T", swing.getGuid());
		assertEquals(EnumSet.of(Right.console, Right.ban), swing.getRights());
		assertTrue(dc.setAdminPassword(id, "pw2"));
		assertTrue(new DaemonConnection(new Socket("127.0.0.1", port)).login("swing", "pw2"));
		ArrayList<Player> found = dc.searchPlayers("dor", 0, 10);
		assertEquals("Dora", found.get(0).getName());
		ArrayList<Punishment> bans = dc.getBansByPartialName("Dor");
		assertEquals(PunishmentType.ban, bans.get(0).getType());
		// A one-hour ban spans 3600 between start and end.
		assertEquals(3600, bans.get(0).getEnd() - bans.get(0).getStart());
		assertEquals("admin", bans.get(0).getIssuer().getUserName());
	}

	@Test
	public void banDurationsAndExpiry() throws Exception {
		Client c = admin();
		// "Hour" is accepted in any case.
		String hour = c.send("bans.ban", "Ulf", "Hour", "x").get(0);
		Command ban = c.send("bans.get", hour);
		assertEquals(3600, ban.getInt(6) - ban.getInt(5));
		assertEquals("1", c.send("bans.list", "name", "Ulf").get(0));
		// ended a second ago: no longer in force, still in the history
		assertEquals("OK", c.line("bans.edit", hour, String.valueOf(System.currentTimeMillis() / 1000 - 1), "x"));
		assertEquals("OK 0", c.line("bans.list", "name", "Ulf"));
		assertEquals("1", c.send("bans.list", "name", "Ulf", "all").get(0));
		// an end of 0 is for ever
		assertEquals("OK", c.line("bans.edit", hour, "0", "x"));
		assertEquals("1", c.send("bans.list", "name", "Ulf").get(0));
		assertEquals("OK", c.line("bans.remove", hour));
		assertEquals("OK 0", c.line("bans.list", "name", "Ulf"));
		// An unknown duration is refused.
		assertEquals("InvalidArguments", c.line("bans.ban", "Ulf", "fortnight", "x"));
	}

	@Test
	public void eachRequestNeedsItsRight() throws Exception {
		String[][] requests = { { "bans.ban", "Ned", "day", "x" }, { "bans.kick", "Ned", "x" }, { "bans.warn", "Ned", "x" },
				{ "bans.remove", "1" }, { "bans.edit", "1", "0", "x" }, { "admins.list" }, { "admins.register", "g", "u", "p" },
				{ "players.say", "Ned", "x" }, { "players.yell", "x" }, { "punkbuster.execute", "x" }, { "messages.add", "x" },
				{ "logs.chat", "0", END, "1", "0" }, { "reservedSlots.clear" }, { "config.set", "vars.x", "1" } };
		// viewer lacks the right each of these requests needs; r[0] names the failing request in
		// the assertion message.
		Client viewer = loggedIn("viewer", "viewpass");
		for (String[] r : requests)
			assertEquals(r[0], "NotAuthorized", viewer.send(r[0], Arrays.copyOfRange(r, 1, r.length)).getName());
		// Listing bans and searching players need only the rights viewer has.
		assertEquals("OK", viewer.send("bans.list", "partial", "Ned").getName());
		assertEquals("OK", viewer.send("players.search", "partial", "Ned", "0", "1").getName());
		// A client that never logged in is refused even the listing.
		Client nobody = new Client(port);
		assertEquals("NotAuthorized", nobody.send("bans.list", "partial", "Ned").getName());
		assertEquals("NotAuthorized", nobody.send("players.list").getName());
	}

	@Test
	public void argumentErrors() throws Exception {
		Client c = admin();
		String[][] invalid = { { "bans.list", "bogus", "x" }, { "bans.history", "ten" }, { "bans.history", "5", "slap" },
				{ "bans.ban", "Ned", "day" }, { "bans.get" }, { "admins.get", "foo", "1" }, { "admins.setRights", "1", "2", "console" },
				{ "admins.register", "g", "u" }, { "players.search", "exact", "x", "0", "1" }, { "players.search", "partial", "x", "a", "1" },
				{ "players.yell" }, { "punkbuster.execute" }, { "messages.edit", "x", "y" }, { "logs.event", "0", END },
				{ "reservedSlots.addPlayer" }, { "config.set", "vars.x" } };
		// The joined request is the assertion message.
		for (String[] r : invalid)
			assertEquals(String.join(" ", r), "InvalidArguments", c.send(r[0], Arrays.copyOfRange(r, 1, r.length)).getName());
		// Unknown ids give NotFound rather than an error reply.
		assertEquals("NotFound", c.line("bans.get", "9999"));
		assertEquals("NotFound", c.line("bans.remove", "9999"));
		assertEquals("NotFound", c.line("admins.get", "id", "9999"));
		assertEquals("NotFound", c.line("messages.remove", "99"));
		assertEquals("NotSet", c.line("config.clear", "vars.none"));
		assertEquals("PlayerNotFound", c.line("bans.kick", "Nobody", "x"));
		assertEquals("PlayerNotFound", c.line("players.say", "Nobody", "x"));
		// admin already exists as the configured account.
		assertEquals("AlreadyRegistered", c.line("admins.register", "", "admin", "x"));
		// An unknown name in a known group is still InvalidCommand.
		assertEquals("InvalidCommand", c.line("bans.nuke"));
	}
}
