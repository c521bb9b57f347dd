/*
 * Runs one RCONDaemon against a StandInGameServer and checks it through three client paths: the
 * raw packet Client defined here, the command-line client's main with its standard input and
 * output swapped, and the Swing client's DaemonConnection and panes. serve and await are shared
 * with ClientRequestsTest. All tests use one daemon, so each keeps to its own player names. The
 * heartbeat test closes and replaces the game server, which other tests can see through the
 * volatile field.
 */
package rcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.EnumSet;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import rcon.client.swing.DaemonConnection;
import rcon.client.swing.ban.BanPane;
import rcon.client.swing.ban.BanSearchPane;
import rcon.commands.Command;
import rcon.net.RCONInputStream;
import rcon.net.RCONOutputStream;
import rcon.players.Right;
import rcon.server.GameServer;
import rcon.standin.StandInGameServer;

/**
 * The daemon against the stand-in game server and clients, all over loopback.
 */
public class DaemonTest {

	/**
	 * Everything the game server prints goes here; the heartbeat test searches it for the daemon's
	 * requests.
	 */
	private static final ByteArrayOutputStream standInLog = new ByteArrayOutputStream();
	/**
	 * Replaced by the heartbeat test with a new instance on the same port; volatile makes the new
	 * reference visible to any thread that reads it.
	 */
	private static volatile StandInGameServer standIn;
	private static RCONDaemon daemon;
	private static int daemonPort;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 picks a free port; the password must match server.password.
		standIn = new StandInGameServer(0, "gamepass", new PrintStream(standInLog, true));
		standIn.start();
		Properties settings = new Properties();
		settings.setProperty("server.host", "127.0.0.1");
		settings.setProperty("server.port", String.valueOf(standIn.getPort()));
		settings.setProperty("server.password", "gamepass");
		settings.setProperty("server.timeout", "2000");
		// The file exists but is empty, so the configuration starts with no variables.
		settings.setProperty("server.config", File.createTempFile("vars", ".properties").getPath());
		settings.setProperty("server.reconnectDelay", "200");
		// An in-memory H2 database named apart from ClientRequestsTest's; DB_CLOSE_DELAY=-1 keeps
		// it between connections.
		settings.setProperty("db.url", "jdbc:h2:mem:daemontest;MODE=MySQL;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1");
		settings.setProperty("db.user", "sa");
		settings.setProperty("db.password", "");
		settings.setProperty("daemon.id", "test");
		settings.setProperty("daemon.port", "0");
		// 200 ms heartbeats and reconnect delay let the heartbeat test finish well within await's
		// limit.
		settings.setProperty("heartbeat.interval", "200");
		settings.setProperty("players.interval", "60000");
		settings.setProperty("messages.interval", "60000");
		settings.setProperty("welcome.message", "Welcome!");
		settings.setProperty("admin.username", "admin");
		settings.setProperty("admin.password", "secret");
		daemon = new RCONDaemon(settings);
		// guest has only report, and loginRules expects its login to be refused.
		daemon.getDatabase().admins.register("", "guest", "guestpass", EnumSet.of(Right.report));
		daemonPort = serve(daemon);
	}

	/**
	 * Starts the daemon's client listener and its game-server connection, and waits until it is
	 * connected.
	 * 
	 * @return The clients' port.
	 */
	static int serve(RCONDaemon daemon) throws Exception {
		// listen binds the client port and returns it before serving begins.
		int port = daemon.listen();
		// serve blocks, so it runs on a daemon thread, which cannot hold the JVM open; an
		// interrupt just ends it.
		Thread serving = new Thread(() -> {
			try {
				daemon.serve();
			} catch (InterruptedException e) {
			}
		});
		serving.setDaemon(true);
		serving.start();
		// Returns only once the daemon has a game-server connection.
		await(() -> daemon.getServer() != null);
		return port;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 100 ms at most 200 times, about 20 s in all, and stops early once the
		// condition holds.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		// Checked once more, so a timeout fails the test as an assertion.
		assertTrue(condition.getAsBoolean());
	}

	/** A client as the command-line client speaks. */
	static class Client {
		final RCONInputStream in;
		final RCONOutputStream out;
		/**
		 * Each request gets the next sequence number, starting at 1.
		 */
		int seq = 1;

		Client(int port) throws IOException {
			Socket socket = new Socket("127.0.0.1", port);
			in = new RCONInputStream(socket.getInputStream());
			out = new RCONOutputStream(socket.getOutputStream());
		}

		Command send(String name, String... arguments) throws IOException {
			out.sendCommand(new Command(name, MessageType.client_request, seq++, arguments));
			// Takes the next packet as the reply, so there must be one reply for each request in
			// order.
			return in.readCommand();
		}

		Command login(String user, String password) throws IOException {
			// The inner send runs first and asks for the salt; the password is hashed with that
			// salt and sent with the user name.
			return send("login.hashed", user, Hex.hashPassword(password, send("login.hashed").get(0)));
		}

		/** The reply as the command-line client prints it. */
		String line(String name, String... arguments) throws IOException {
			// The Command's toString gives the reply as the command-line client prints it.
			return send(name, arguments).toString();
		}
	}

	@Test
	public void commandLineClientSession() throws Exception {
		// "login admin" without a password tests the syntax message. The printed lines show that
		// the client echoes other commands but not login.
		String[] lines = commandLineClient("version\nlogin admin wrong\nlogin admin\nlogin admin secret\ndaemon.status\nserver.status\n"
				+ "logout\nserver.status\nquit\n");
		int i = 0;
		assertEquals("version", lines[i++]);
		assertEquals("OK TGAC 0.1", lines[i++]);
		assertEquals("Login failed.", lines[i++]);
		assertEquals("Syntax: login <username> <password>", lines[i++]);
		assertEquals("Successfully logged in.", lines[i++]);
		assertEquals("daemon.status", lines[i++]);
		String[] status = lines[i++].split(" ");
		assertEquals("OK", status[0]);
		assertEquals(String.valueOf(daemon.getStarted()), status[1]);
		assertEquals(String.valueOf(daemon.getServer().getConnectionTime()), status[2]);
		assertEquals("server.status", lines[i++]);
		// The four trailing numbers vary, so they are cut off before comparing.
		assertEquals("OK 127.0.0.1 " + standIn.getPort() + " CONQUEST levels/mp_001", lines[i++].replaceAll(" \\d+ \\d+ \\d+ \\d+$", ""));
		assertEquals("logout", lines[i++]);
		assertEquals("OK", lines[i++]);
		assertEquals("server.status", lines[i++]);
		assertEquals("NotAuthorized", lines[i++]);
		assertEquals("quit", lines[i++]);
		assertEquals("OK", lines[i++]);
	}

	@Test
	public void commandLineClientSkipsBlanksBeforeTheCommand() throws Exception {
		// Leading blanks and a line of only a space and a tab print nothing, so the login result
		// comes first.
		String[] lines = commandLineClient(" login admin secret\n \t\n\tdaemon.status\nquit\n");
		assertEquals("Successfully logged in.", lines[0]);
		assertEquals("daemon.status", lines[1]);
		assertTrue(lines[2].startsWith("OK "));
	}

	/** Runs the command-line client on the script and gives the lines it printed. */
	private String[] commandLineClient(String script) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		// Both streams are swapped and restored in finally, so a failing client cannot leave later
		// tests without console output.
		System.setIn(new ByteArrayInputStream(script.getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			rcon.client.cli.Main.main(new String[] { "127.0.0.1", String.valueOf(daemonPort) });
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
		// the daemon prints when a client of another test goes
		return printed.toString().replace("Client connection closed.\n", "").split("\n");
	}

	@Test
	public void loginRules() throws IOException {
		Client client = new Client(daemonPort);
		// Sending a hash without first asking for a salt is refused.
		assertEquals("MissingSalt", client.send("login.hashed", "admin", "00").getName());
		assertEquals("InvalidArguments", client.send("login.hashed", "admin").getName());
		assertEquals("InvalidLogin", client.login("nobody", "secret").getName());
		// The password is right, but guest lacks the right the login needs.
		assertEquals("NotAuthorized", client.login("guest", "guestpass").getName());
		Command ok = client.login("admin", "secret");
		assertEquals("OK", ok.getName());
		// The configured admin has every right, so the count equals the number of Right values.
		assertEquals(String.valueOf(Right.values().length), ok.get(0));
		assertEquals("InvalidCommand", client.send("no.such").getName());
	}

	@Test
	public void onlineListFollowsJoinsAndLeaves() throws Exception {
		Client client = new Client(daemonPort);
		assertEquals("OK", client.login("admin", "secret").getName());
		standIn.event("join Alice");
		standIn.event("join Bob");
		await(() -> daemon.getServer().getOnline().size() == 2);
		Command list = client.send("players.list");
		assertEquals("2", list.get(0));
		assertEquals("Alice", list.get(1));
		// Each player takes four fields after the count, so Bob's name is at index 5.
		assertEquals("Bob", list.get(5));
		standIn.event("leave Alice");
		await(() -> daemon.getServer().getOnline().getByName("Alice") == null);
		list = client.send("players.list");
		assertEquals("1", list.get(0));
		assertEquals("Bob", list.get(1));
		// Empties the online list again; this is not awaited.
		standIn.event("leave Bob");
	}

	@Test
	public void swingClientLogsInAndListsTheBansWhoseNamesBeginWithTheText() throws Exception {
		Client client = new Client(daemonPort);
		assertEquals("OK", client.login("admin", "secret").getName());
		for (String name : new String[] { "Zora", "Zoe", "Yves" }) {
			assertEquals("OK", client.send("bans.ban", name, "day", "spam").getName());
		}
		DaemonConnection connection = new DaemonConnection(new Socket("127.0.0.1", daemonPort));
		assertFalse(connection.login("admin", "wrong"));
		assertTrue(connection.login("admin", "secret"));
		BanSearchPane pane = new BanSearchPane(connection);
		// The pane's first child panel holds the name field at index 1, and its second child is
		// the scroll pane with the results table.
		JTextField name = (JTextField) ((JPanel) pane.getComponent(0)).getComponent(1);
		JTable table = (JTable) ((JScrollPane) pane.getComponent(1)).getViewport().getView();
		name.setText("Zo");
		// Starts the search as pressing Enter would; "Zo" leaves Yves out.
		name.postActionEvent();
		// The names are sorted, so the row order does not matter.
		TreeSet<Object> found = new TreeSet<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			found.add(table.getValueAt(row, 0));
		}
		assertEquals("[Zoe, Zora]", found.toString());
	}

	@Test
	public void swingClientLiftsTheSelectedBan() throws Exception {
		Client client = new Client(daemonPort);
		assertEquals("OK", client.login("admin", "secret").getName());
		String id = client.send("bans.ban", "Xena", "day", "spam").get(0);
		DaemonConnection connection = new DaemonConnection(new Socket("127.0.0.1", daemonPort));
		assertTrue(connection.login("admin", "secret"));
		BanPane pane = new BanPane(connection);
		BanSearchPane search = (BanSearchPane) pane.getComponent(0);
		JTextField name = (JTextField) ((JPanel) search.getComponent(0)).getComponent(1);
		JTable table = (JTable) ((JScrollPane) search.getComponent(1)).getViewport().getView();
		name.setText("Xena");
		name.postActionEvent();
		table.setRowSelectionInterval(0, 0);
		((JButton) ((JPanel) pane.getComponent(1)).getComponent(0)).doClick();
		assertEquals("false", client.send("bans.get", id).get(10));
		// Column 7 of the table shows the lifted ban as false, matching field 10 of the daemon's
		// reply.
		assertEquals(false, table.getValueAt(0, 7));
	}

	@Test
	public void heartbeatNoticesTheLostServerAndDaemonConnectsAgain() throws Exception {
		GameServer before = daemon.getServer();
		int port = standIn.getPort();
		standIn.close();
		await(() -> daemon.getServer() == null);
		// Shows that a heartbeat request reached the server before it closed.
		assertTrue(standInLog.toString().contains("<- serverInfo"));
		Client client = new Client(daemonPort);
		// The daemon keeps serving clients while it has no game server.
		assertEquals("OK", client.send("version").getName());
		standIn = new StandInGameServer(port, "gamepass", new PrintStream(standInLog, true));
		standIn.start();
		await(() -> daemon.getServer() != null);
		// The reconnect makes a new GameServer object.
		assertFalse(before == daemon.getServer());
		assertEquals("OK", client.send("version").getName());
	}

	@Test
	public void stopAfterTheServerIsGoneDoesNotThrow() throws Exception {
		StandInGameServer gone = new StandInGameServer(0, "pw", new PrintStream(new ByteArrayOutputStream()));
		gone.start();
		// Uses a GameServer without a daemon, so only login, enableEvents and stop are exercised.
		GameServer server = new GameServer("127.0.0.1", gone.getPort(), 1000, File.createTempFile("vars", ".properties").getPath());
		assertTrue(server.login("pw"));
		assertTrue(server.enableEvents());
		gone.close();
		// stop runs after the server has closed, and must return without an exception.
		server.stop();
	}
}
