package rcon;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Properties;

import org.apache.log4j.Logger;

import rcon.client.ClientHandler;
import rcon.database.Database;
import rcon.event.AbandonReportHandler;
import rcon.event.BanHandler;
import rcon.event.LogHandler;
import rcon.event.WelcomeHandler;
import rcon.ingame.InGameHandler;
import rcon.ingame.ServerMessages;
import rcon.players.Right;
import rcon.server.GameServer;

/**
 * The daemon: keeps a connection to one game server (and connects again when it is lost), handles
 * its events, and serves the clients. Started with the path of its settings file.
 */
public class RCONDaemon {

	static Logger logger = Logger.getLogger(RCONDaemon.class);

	private final Properties settings;
	private final Database database;
	private final long started;
	private volatile GameServer server;
	private final ServerMessages messages = new ServerMessages();

	public RCONDaemon(Properties settings) throws SQLException {
		this.settings = settings;
		this.started = System.currentTimeMillis() / 1000;
		database = new Database(settings.getProperty("db.url"), settings.getProperty("db.user"),
				settings.getProperty("db.password"), settings.getProperty("daemon.id"));
		createFirstAdmin();
	}

	/**
	 * @return The game server, or null while there is no connection to it.
	 */
	public GameServer getServer() {
		return server;
	}

	/**
	 * @return The start time in epoch seconds.
	 */
	public long getStarted() {
		return started;
	}

	public Database getDatabase() {
		return database;
	}

	/**
	 * Without any admin account, makes admin.username with admin.password and every right.
	 */
	private void createFirstAdmin() throws SQLException {
		if (!database.admins.list().isEmpty()) {
			return;
		}
		String username = settings.getProperty("admin.username", "");
		String password = settings.getProperty("admin.password", "");
		if (username.isEmpty() || password.isEmpty()) {
			logger.warn("There is no admin account: set admin.username and admin.password in the settings to make one.");
			return;
		}
		database.admins.register("", username, password, EnumSet.allOf(Right.class));
		logger.info("Made the first admin account, " + username + ".");
	}

	/**
	 * Starts listening for clients on daemon.host and daemon.port (0 for any free port).
	 * 
	 * @return The port.
	 */
	public int listen() throws IOException {
		ServerSocket socket = new ServerSocket(number("daemon.port"), 50,
				InetAddress.getByName(settings.getProperty("daemon.host", "127.0.0.1")));
		new ClientHandler(socket, this).start();
		logger.info("Listening for clients on port " + socket.getLocalPort() + ".");
		return socket.getLocalPort();
	}

	/**
	 * Connects to the game server and serves it until the connection is lost, then connects again
	 * after server.reconnectDelay ms; for ever.
	 */
	public void serve() throws InterruptedException {
		String host = settings.getProperty("server.host");
		int port = number("server.port");
		for (;;) {
			GameServer s = null;
			try {
				s = new GameServer(host, port, number("server.timeout"), settings.getProperty("server.config"));
				if (!s.login(settings.getProperty("server.password"))) {
					logger.error("The game server " + host + ":" + port + " refused the login.");
					s.stop();
				} else if (!s.enableEvents()) {
					logger.error("The game server " + host + ":" + port + " refused to send events.");
					s.stop();
				} else {
					s.addHandler(new LogHandler(database));
					s.addHandler(new InGameHandler(s, database));
					s.addHandler(new WelcomeHandler(s, settings.getProperty("welcome.message")));
					s.addHandler(new AbandonReportHandler(database));
					s.addHandler(new BanHandler(s, database));
					s.enableHeartbeats(number("heartbeat.interval"));
					s.enablePlayerUpdates(number("players.interval"));
					s.setServerMessages(messages);
					s.enableServerMessenger(number("messages.interval"));
					s.updateInfo();
					s.requestPlayerInfo();
					s.requestPbPlayerList();
					server = s;
					logger.info("Connected to the game server " + host + ":" + port + ".");
					s.awaitDisconnect();
					server = null;
					logger.warn("Lost the connection to the game server " + host + ":" + port + ".");
					s.stop();
				}
			} catch (IOException e) {
				logger.warn("Cannot connect to the game server " + host + ":" + port + ": " + e.getMessage());
			}
			Thread.sleep(number("server.reconnectDelay"));
		}
	}

	private int number(String key) {
		return Integer.parseInt(settings.getProperty(key).trim());
	}

	/**
	 * @param args The settings file; 004_rcon/rcon.properties if none is given.
	 */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (Reader in = new FileReader(args.length > 0 ? args[0] : "004_rcon/rcon.properties")) {
			settings.load(in);
		}
		RCONDaemon daemon = new RCONDaemon(settings);
		daemon.listen();
		daemon.serve();
	}
}
