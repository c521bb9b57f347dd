package rcon.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

import rcon.Scheduler;
import rcon.commands.ClientRequest;
import rcon.commands.Command;
import rcon.commands.KickCommand;
import rcon.commands.PunkBusterCommand;
import rcon.commands.SayCommand;
import rcon.event.RCONEventHandler;
import rcon.ingame.ServerMessages;
import rcon.map.Map;
import rcon.players.Player;
import rcon.players.PlayerInfo;

/**
 * One RCON-managed game server. It owns the connection, the online list and the optional
 * background tasks, which are started and stopped through synchronized enable and disable methods.
 */
public class GameServer {

	/**
	 * Milliseconds, passed to PlayerUpdater. 60000 ms is one minute.
	 */
	private static final int PLAYER_TIMEOUT = 60000;

	static Logger logger = Logger.getLogger(GameServer.class);

	private final String host;

	private final int port;

	private String serverName;

	private int maxPlayerCount;

	private String gameMode;

	private String map;

	private int roundsPlayed;

	private int roundsTotal;

	private long connectionTime;

	/**
	 * Container to store the list of all players currently online on this game server and to perform synchronization
	 * tasks on them.
	 */
	private final OnlineList online;

	private final Configuration config;

	private ServerMessages serverMessages;

	/**
	 * The server connection to use for communication with this game server.
	 */
	private final ServerConnection connection;

	/**
	 * The thread to use for RCON state event parsing.
	 */
	private EventParser events;

	private HeartbeatChecker heartbeats;

	private PlayerUpdater playerUpdater;

	private ServerMessenger serverMessenger;

	private ConfigSynchronizer configSynchronizer;

	/**
	 * Constructor.
	 * 
	 * @param host
	 *            The hostname or IP address of the Battlefield server.
	 * @param port
	 *            The port to connect to.
	 * @param timeout
	 *            The RCON connection timeout.
	 * @param configFile 
	 *            The path of the config file to use.
	 * @throws IOException
	 *             If loading the config or starting the connection fails.
	 */
	public GameServer(String host, int port, int timeout, String configFile) throws IOException {
		this.host = host;
		this.port = port;
		online = new OnlineList();
		config = new Configuration();
		config.load(configFile);
		connection = new ServerConnection(timeout);
		heartbeats = null;
		events = null;
		playerUpdater = null;
		serverMessenger = null;
		serverMessages = new ServerMessages();
		serverName = "Unknown";
		maxPlayerCount = 0;
		gameMode = "Unknown";
		map = "Unknown";
		roundsPlayed = 0;
		roundsTotal = 0;
		configSynchronizer = null;
		// The connection is started before login. login() must still succeed before onConnect
		// schedules the config sync.
		connection.start(host, port);
		// -1 means no successful login yet. After login it holds epoch seconds.
		connectionTime = -1;
	}

	/**
	 * @return The hostname or IP address of the game server.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return The port of the game server.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return The list of currently online players.
	 */
	public OnlineList getOnline() {
		return online;
	}

	public synchronized ServerMessages getServerMessages() {
		return serverMessages;
	}

	/**
	 * The daemon hands the same messages to each connection, so that they outlast a reconnect.
	 */
	public synchronized void setServerMessages(ServerMessages serverMessages) {
		this.serverMessages = serverMessages;
	}

	public synchronized Configuration getConfiguration() {
		return config;
	}

	/**
	 * @return The name of the server.
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @return The configured maximum player count.
	 */
	public int getMaxPlayerCount() {
		return maxPlayerCount;
	}

	/**
	 * @return The current game mode.
	 */
	public String getGameMode() {
		return gameMode;
	}

	/**
	 * @return The name of the map currently played.
	 */
	public String getMap() {
		return map;
	}

	/**
	 * @return The round currently played.
	 */
	public int getRoundsPlayed() {
		return roundsPlayed;
	}

	/**
	 * @return The maximum number of rounds to be played before the map ends.
	 */
	public int getRoundsTotal() {
		return roundsTotal;
	}

	/**
	 * Waits until the connection to server has been shut down and the events thread has quit.
	 */
	public void awaitDisconnect() {
		// The events thread is joined with no timeout, so this waits until the parser has taken
		// EOF.
		connection.awaitShutdown();
		if (events != null) {
			try {
				events.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Internal method for handling lost connections.
	 */
	private synchronized void connectionLost() {
		if (events != null) {
			connection.addEvent(Command.EOF);
			try {
				events.join(100);
			} catch (InterruptedException e) {
			}
			events = null;
		}
		if (heartbeats != null) {
			disableHeartbeats();
		}
		if (playerUpdater != null) {
			disablePlayerUpdates();
		}
		if (serverMessenger != null) {
			disableServerMessenger();
		}
		if (configSynchronizer != null) {
			configSynchronizer.stop();
			configSynchronizer = null;
		}
		connection.stop();
	}

	/**
	 * Stops the server reference. Also shuts down all threads and closes the connection to the server if necessary.
	 */
	public synchronized void stop() {
		if (events != null) {
			disableEvents();
		}
		if (heartbeats != null) {
			disableHeartbeats();
		}
		if (playerUpdater != null) {
			disablePlayerUpdates();
		}
		if (serverMessenger != null) {
			disableServerMessenger();
		}
		if (configSynchronizer != null) {
			configSynchronizer.stop();
			configSynchronizer = null;
		}
		logout();
		try {
			connection.quit();
		} catch (IOException e) {
		}
		connection.stop();
	}

	/**
	 * Authenticates with this server.
	 * 
	 * @param password
	 *            The password to use.
	 * @return Whether the login was successful.
	 */
	public synchronized boolean login(String password) {
		try {
			boolean res = connection.login(password);
			if (res) {
				// Milliseconds divided by 1000 gives epoch seconds.
				connectionTime = Calendar.getInstance().getTimeInMillis() / 1000;
				onConnect();
			}
			return res;
		} catch (IOException e) {
			connectionLost();
			return false;
		}
	}

	private void onConnect() {
		configSynchronizer = new ConfigSynchronizer(this);
		// One sync runs right away on this thread, then it repeats every 180000 ms, which is 3
		// minutes.
		configSynchronizer.run();
		Scheduler.getInstance().repeat(configSynchronizer, 180000);
	}

	/**
	 * Enables RCON state event parsing.
	 * 
	 * @return True, if the enabling was successful.
	 */
	public synchronized boolean enableEvents() {
		if (events != null) {
			throw new IllegalStateException("Event handling alreqady enabled.");
		}
		try {
			Command response = request("admin.eventsEnabled", "true");
			if (!response.is("OK")) {
				return false;
			}
			events = new EventParser(online, connection);
			events.start();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Disables RCON state event parsing.
	 */
	public synchronized void disableEvents() {
		if (events == null) {
			throw new IllegalStateException("Event handling not enabled.");
		}
		try {
			// A failure here is ignored. EOF is still queued, so the parser thread stops either
			// way.
			request("admin.eventsEnabled", "false");
		} catch (IOException e) {
			// Eat exception
		}
		// A failed request has already stopped the parser through connectionLost().
		if (events == null) {
			return;
		}
		connection.addEvent(Command.EOF);
		try {
			// Waits at most 500 ms. If the thread has not finished, the reference is still
			// dropped.
			events.join(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		events = null;
	}

	/**
	 * Enables server heartbeats
	 * 
	 * @return True, if enabling was successful.
	 */
	public synchronized boolean enableHeartbeats(int interval) {
		if (heartbeats != null) {
			throw new IllegalStateException("Heartbeats already started.");
		}
		heartbeats = new HeartbeatChecker(this);
		Scheduler.getInstance().repeat(heartbeats, interval);
		return true;
	}

	/**
	 * Disables heartbeats.
	 */
	public synchronized void disableHeartbeats() {
		if (heartbeats == null) {
			throw new IllegalStateException("Heartbeats not started.");
		}
		heartbeats.stop();
		heartbeats = null;
	}

	public synchronized boolean enablePlayerUpdates(int interval) {
		if (playerUpdater != null) {
			throw new IllegalStateException("Player updates already enabled");
		}
		playerUpdater = new PlayerUpdater(this, PLAYER_TIMEOUT);
		Scheduler.getInstance().repeat(playerUpdater, interval);
		return true;
	}

	public synchronized void disablePlayerUpdates() {
		if (playerUpdater == null) {
			throw new IllegalStateException("Player updates are not enabled.");
		}
		playerUpdater.setEnabled(false);
		playerUpdater = null;
	}

	public synchronized void enableServerMessenger(int interval) {
		if (serverMessenger != null) {
			throw new IllegalStateException("Server messenger already enabled.");
		}
		serverMessenger = new ServerMessenger(this, serverMessages);
		Scheduler.getInstance().repeat(serverMessenger, interval);
	}

	public synchronized void disableServerMessenger() {
		if (serverMessenger == null) {
			throw new IllegalStateException("Server messenger is not enabled.");
		}
		serverMessenger.stop();
		serverMessenger = null;
	}

	/**
	 * Logs out from this server.
	 */
	public synchronized void logout() {
		try {
			connection.logout();
		} catch (IOException e) {
		}
	}

	/**
	 * Adds an event handler to deal with incoming state events.
	 * 
	 * @param handler
	 *            The handler to register.
	 */
	public synchronized void addHandler(RCONEventHandler handler) {
		if (events == null) {
			throw new IllegalStateException("Event handling not enabled.");
		}
		events.addHandler(handler);
	}

	/**
	 * Sends a message to all players.
	 * 
	 * @param message
	 *            The message to send.
	 * @return Whether saying was successful.
	 */
	public synchronized boolean say(String message) {
		try {
			Command response = request(new SayCommand(message));
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends a private message to a specified player.
	 * 
	 * @param message
	 *            The message to send.
	 * @param p
	 *            The player to send the message to.
	 * @return Whether the message was sent.
	 */
	public synchronized boolean say(String message, Player p) {
		try {
			Command response = request(new SayCommand(message, p.getName()));
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Disconnects the given player.
	 * 
	 * @param p
	 *            The player to disconnect.
	 * @param reason
	 *            The reason to display.
	 * @return Whether the disconnecting was successful.
	 */
	public synchronized boolean disconnect(Player p, String reason) {
		try {
			Command response = request(new KickCommand(p.getName(), reason));
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized boolean ban(final Player p, final String reason, String duration) {
		// "perm" reads as "permanently". Anything else reads as "for a <duration>", for example
		// "Week" becomes "for a week".
		String fullDuration = duration.equalsIgnoreCase("perm") ? "permanently" : "for a " + duration.toLowerCase();
		StringBuilder sb = new StringBuilder();
		sb.append("Player " + p.getName() + " has been banned ");
		sb.append(fullDuration);
		sb.append(" with the reason " + reason + ".");
		say(sb.toString());
		sb = new StringBuilder();
		sb.append("You are being banned ");
		sb.append(fullDuration);
		sb.append(" with the reason " + reason + ".");
		say(sb.toString(), p);
		sb = new StringBuilder();
		sb.append("Banned ");
		sb.append(fullDuration);
		sb.append(" for " + reason + ".");
		final String disconnectMessage = sb.toString();
		// The kick runs 10000 ms later so the player can read both messages first. True is
		// returned whatever the say and kick calls do.
		Scheduler.getInstance().schedule(new Runnable() {

			@Override
			public void run() {
				disconnect(p, disconnectMessage);
			}

		}, 10000);
		return true;
	}

	public synchronized boolean kick(final Player p, final String reason) {
		say("You are being kicked for " + reason + ".", p);
		String text = "Player " + p.getName() + " has been kicked for " + reason + ".";
		say(text);
		// Delayed 5000 ms so the messages arrive before the kick.
		Scheduler.getInstance().schedule(new Runnable() {

			@Override
			public void run() {
				disconnect(p, reason);
			}

		}, 5000);
		return true;
	}

	public synchronized boolean warn(Player p, String reason) {
		String targetMessage = "You were warned for " + reason + ".";
		say(targetMessage, p);
		String message = "Player " + p.getName() + " has been warned for " + reason + ".";
		say(message);
		return true;
	}

	/**
	 * Restarts the current map.
	 * 
	 * @return Whether the restarting was successful.
	 */
	public synchronized boolean restartMap() {
		try {
			Command response = request("admin.restartMap");
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Moves to the would be the next map. If the current round number is less than the total number of rounds, the
	 * current map will simply be played again but on the next round.
	 * 
	 * @return Whether the switching was successful.
	 */
	public synchronized boolean runNextMap() {
		try {
			Command response = request("admin.runNextLevel");
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Ends the current round with the given team as the winner.
	 * 
	 * @param winner
	 *            The id of the winner team.
	 * @return Whether the round was ended successfully.
	 */
	public synchronized boolean endRound(int winner) {
		try {
			Command response = request("admin.endRound", String.valueOf(winner));
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Gets the currently played map.
	 * 
	 * @return The currently played map or null if failed to determine.
	 */
	public synchronized Map currentMap() {
		try {
			Command response = request("admin.currentLevel");
			if (!response.is("OK")) {
				return null;
			}
			String name = response.get(0);
			Map map = Map.get(name);
			return map;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sets the nextMapIndex to point at the given map list index.
	 * 
	 * @param index
	 *            The index to set.
	 * @return Whether the manipulation was successful.
	 */
	public synchronized boolean setNextMapIndex(int index) {
		try {
			Command response = request("mapList.nextLevelIndex", String.valueOf(index));
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sets the current playlist.
	 * 
	 * @param playlist
	 *            The name of the playlist to activate.
	 * @return Whether the manipulation was successful.
	 */
	public synchronized boolean setPlaylist(final String playlist) {
		try {
			Command response = request("admin.setPlaylist", playlist);
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Clears the current map list.
	 * 
	 * @return Whether the manipulation was successful.
	 */
	public synchronized boolean clearMapList() {
		try {
			Command response = request("mapList.clear");
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Appends a map to the map list.
	 * 
	 * @param map
	 *            The map to append.
	 * @param rounds
	 *            The number of rounds to play this map for.
	 * @return Whether the manipulation was successful.
	 */
	public synchronized boolean appendMap(Map map, int rounds) {
		try {
			Command response = request("mapList.append", map.getLevel(), String.valueOf(rounds));
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends a request for the PunkBuster player list.
	 * 
	 * @return True, if the request was sent successfully.
	 */
	public synchronized boolean requestPbPlayerList() {
		try {
			Command response = request(new PunkBusterCommand("pb_sv_Plist"));
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Asks for the numeric version of the RCON provided by the game server.
	 * 
	 * @return The RCON version or -1 if error occured.
	 */
	public synchronized int getVersion() {
		try {
			Command response = request("version");
			if (!response.is("OK")) {
				return -1;
			}
			try {
				// The version number is read from index 1. A missing or non-numeric value returns
				// -1.
				return response.getInt(1);
			} catch (Exception e) {
			}
			return -1;
		} catch (IOException e) {
			return -1;
		}
	}

	public synchronized boolean requestPlayerInfo() {
		try {
			Command response = request("admin.listPlayers", "all");
			if (!response.is("OK")) {
				return false;
			}
			ArrayList<PlayerInfo> playerInfo = PlayerInfo.parse(response);
			// A mismatch is only logged. Every listed player is still applied, and players the
			// server did not list stay in the local list.
			if (playerInfo.size() != online.size()) {
				logger.warn("Actual player count " + playerInfo.size() + " does not match local player count "
						+ online.size() + ".");
			}
			for(PlayerInfo info: playerInfo) {
				updatePlayer(info);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Updates local server info. Consists of server name, player capacity, current game mode and map, and the round
	 * number.
	 * 
	 * @return Whether the update was successful;
	 */
	public synchronized boolean updateInfo() {
		try {
			Command response = request("serverInfo");
			if (!response.is("OK")) {
				return false;
			}
			serverName = response.get(0);
			// Index 1 is skipped here. A non-numeric field at 2, 5 or 6 throws an unchecked
			// exception, which is not caught.
			maxPlayerCount = response.getInt(2);
			gameMode = response.get(3);
			map = response.get(4);
			roundsPlayed = response.getInt(5);
			roundsTotal = response.getInt(6);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Kills the given player
	 * 
	 * @param target
	 *            The target to kill.
	 * @return Whether the kill was successful.
	 */
	public synchronized boolean kill(Player target) {
		try {
			Command response = request("admin.killPlayer", target.getName());
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sets a variable on the server through RCON.
	 * 
	 * @param variable
	 *            The name of the variable.
	 * @param value
	 *            The value for the variable.
	 * @return Whether setting was successful.
	 */
	public synchronized boolean setVariable(String variable, String value) {
		try {
			return request(variable, value).is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Gets a variable from the server through RCON.
	 * 
	 * @param variable
	 *            The name of the variable to check.
	 * @return The value of the variable or null on error.
	 */
	public synchronized String getVariable(String variable) {
		try {
			Command response = request(variable);
			if (!response.is("OK") || (response.size() <= 0)) {
				return null;
			}
			return response.get(0);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sends a PunkBuster command to server.
	 * 
	 * @param command
	 *            The command to send.
	 * @return Whether sending the command was successful.
	 */
	public synchronized boolean punkbuster(String command) {
		try {
			Command response = request("punkBuster.pb_sv_command", command);
			return response.is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Gets the list of reserved slots.
	 * 
	 * @return The list of reserved slots or null on error.
	 */
	public synchronized List<String> getReservedSlots() {
		try {
			Command response = request("reservedSlots.list");
			if (!response.is("OK")) {
				return null;
			}
			ArrayList<String> slots = new ArrayList<String>();
			for (int i = 0; i < response.size(); i++) {
				slots.add(response.get(i));
			}
			return slots;
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized boolean addReservedSlot(String playerName) {
		try {
			return request("reservedSlots.addPlayer", playerName).is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized boolean removeReservedSlot(String playerName) {
		try {
			return request("reservedSlots.removePlayer", playerName).is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized boolean clearReservedSlots() {
		try {
			return request("reservedSlots.clear").is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized boolean loadReservedSlots() {
		try {
			return request("reservedSlots.load").is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	public synchronized boolean saveReservedSlots() {
		try {
			return request("reservedSlots.save").is("OK");
		} catch (IOException e) {
			return false;
		}
	}

	private synchronized void updatePlayer(PlayerInfo info) {
		// Make sure we have a Player object for the given identifier
		@SuppressWarnings("unused")
		Player p = online.ensureGetByName(info.getName());
		// With events off, the player entry is made but neither its info nor the handlers are
		// updated.
		if (events != null) {
			events.onPlayerInfo(info);
		}
	}

	/**
	 * Encapsulates error handling related to simple requests.
	 * 
	 * @param command
	 *            The command name.
	 * @param arguments
	 *            The command arguments.
	 * @return The response from the server.
	 * @throws IOException
	 *             If IO errors occur.
	 */
	private synchronized Command request(String command, String... arguments) throws IOException {
		return request(new ClientRequest(command, arguments));
	}

	/**
	 * Send the request to the ServerConnection and calls the connectionLost() method on I/O errors.
	 * 
	 * @param command
	 *            The command to send to the server.
	 * @return The response from the server.
	 * @throws IOException
	 *             on I/O errors.
	 */
	private synchronized Command request(Command command) throws IOException {
		// Any I/O failure tears down every background task before the exception is thrown again,
		// so callers that catch it find all tasks stopped.
		try {
			return connection.sendRequest(command);
		} catch (IOException e) {
			connectionLost();
			throw e;
		}
	}

	public long getConnectionTime() {
		return connectionTime;
	}

}
