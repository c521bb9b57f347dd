/*
 * Runs a thread that takes RCON event commands from a ServerConnection one at a time and sends
 * each, by name, to a private method, until the Command.EOF sentinel arrives. Each such method
 * first updates the shared OnlineList by looking up, adding, updating or removing a Player, then
 * calls the matching method on every registered RCONEventHandler. PunkBuster messages are matched
 * against two regexes to attach a PunkBuster GUID and IP to a player. Handlers can be added from
 * other threads while the loop runs, and GameServer also calls onPlayerInfo directly.
 */
package rcon.server;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import rcon.commands.Command;
import rcon.event.RCONEventHandler;
import rcon.players.Player;
import rcon.players.PlayerInfo;

/**
 * Asynchronous parsing of RCON events.
 * 
 */
public class EventParser extends Thread {

	static Logger logger = Logger.getLogger(EventParser.class);

	/**
	 * The Regex for parsing player list responses after calling the "pb_sv_plist" command.
	 */
	public static final String pListRegex = "^.*PunkBuster Server:\\s+" + // Header
			"(\\d+)\\s+" + // slot
			"([0-9a-f]+)\\(-\\)\\s+" + // GUID
			"([0-9\\.]+):(\\d+)\\s+" + // IP and port
			"[^\"]+\"([^\"]+)\"\\s*$"; // name

	private static final Pattern pListPattern = Pattern.compile(pListRegex);

	/**
	 * The regex for parsing a player guid notification from punkbuster.
	 */
	public static final String guidRegex = "^.*PunkBuster Server: Player GUID Computed\\s+" + // Header
			"([0-9a-f]+)\\(-\\)\\s+" + // GUID
			"\\(slot #(\\d+)\\)\\s+" + // slot
			"([0-9\\.]+):(\\d+)\\s+" + // IP and port
			"(.+)\\s*$"; // name

	/**
	 * Groups are 1 GUID, 2 slot, 3 IP, 4 port and 5 name. The name is unquoted and (.+) is greedy,
	 * so trailing spaces stay in the name while \s* matches nothing.
	 */
	private static final Pattern guidPattern = Pattern.compile(guidRegex);

	/**
	 * Replaced by a new copy on every addHandler call, so a loop on this thread always walks a
	 * list that no other thread changes.
	 */
	private volatile ArrayList<RCONEventHandler> handlers = new ArrayList<RCONEventHandler>();

	private final ServerConnection connection;

	private final OnlineList online;

	/**
	 * Constructor.
	 * 
	 * @param ol
	 *            The list of online players to keep in sync.
	 * @param conn
	 *            The ServerConnection to take events from.
	 */
	public EventParser(OnlineList ol, ServerConnection conn) {
		super("EventParser");
		this.online = ol;
		this.connection = conn;
	}

	@Override
	public void run() {
		// Ends only on EOF; GameServer pushes Command.EOF through addEvent in disableEvents and
		// connectionLost to stop this thread.
		for (;;) {
			try {
				Command event = connection.getEvent();
				// Compared by identity, so only the shared Command.EOF instance ends the loop.
				if (event == Command.EOF) {
					break;
				}
				String cmd = event.getName();
				String[] args = event.getArguments();
				if (cmd.equals("player.onJoin")) {
					onJoin(args[0], args[1]);
				} else if (cmd.equals("player.onLeave")) {
					PlayerInfo info = PlayerInfo.parseSingle(event);
					onLeave(args[0], info);
				} else if (cmd.equals("player.onKill")) {
					String killer = args[0];
					String killed = args[1];
					String weapon = args[2];
					String headshot = args[3];
					// Boolean.valueOf gives true only for the text true, in any letter case; any
					// other value gives false.
					boolean hs = Boolean.valueOf(headshot);
					onKill(killer, killed, weapon, hs);
				} else if (cmd.equals("player.onChat")) {
					onChat(args[0], args[1]);
				} else if (cmd.equals("punkBuster.onMessage")) {
					onPunkbuster(args[0]);
				} else if (cmd.equals("player.onAuthenticated")) {
					onAuthenticated(args[0]);
				} else if (cmd.equals("player.onTeamChange")) {
					onTeamChange(args[0], args[1], args[2]);
				} else if (cmd.equals("player.onSquadChange")) {
					onSquadChange(args[0], args[1], args[2]);
				} else if (cmd.equals("player.onKicked")) {
					onKicked(args[0], args[1]);
				} else if (cmd.equals("server.onLevelLoaded")) {
					String levelName = args[0];
					String gameMode = args[1];
					// A non-numeric round count throws NumberFormatException, which the catch
					// below logs, so the event reaches no handler.
					int roundsPlayed = Integer.parseInt(args[2]);
					int roundsTotal = Integer.parseInt(args[3]);
					onLevelLoaded(levelName, gameMode, roundsPlayed, roundsTotal);
				} else if (cmd.equals("player.onSpawn")) {
					String name = args[0];
					onSpawn(name);
				} else if (cmd.equals("server.onRoundOver")) {
					String winner = args[0];
				} else if (cmd.equals("server.onRoundOverPlayers")) {
					ArrayList<PlayerInfo> info = PlayerInfo.parse(event);
					onRoundOverPlayers(info);
				} else if (cmd.equals("server.onRoundOverTeamScores")) {
					continue;
				} else {
					logger.warn("Unknown event notification: " + cmd);
				}
			} catch (Exception e) {
				// Catches every exception, including ArrayIndexOutOfBoundsException from an event
				// with too few arguments, so one bad event is logged and the loop goes on with the
				// next.
				logger.error("Fatal error during event parsing. Ignoring.", e);
			}
		}
		logger.trace("Event parsing stopped.");
	}

	private void onRoundOverPlayers(ArrayList<PlayerInfo> info) {
		// Players are updated first, so by the time handlers get the list, the online players
		// already carry the new info.
		for(PlayerInfo i: info) {
			onPlayerInfo(i);
		}
		for (RCONEventHandler handler : handlers) {
			handler.onRoundOverPlayers(info);
		}
	}

	private void onSpawn(String name) {
		Player p = online.getByName(name);
		if (p != null) {
			// Read before p.spawn() is called, so handlers see the spawn state from before this
			// event.
			boolean first = !p.hasSpawned();
			for (RCONEventHandler handler : handlers) {
				handler.onSpawn(p, first);
			}
			p.spawn();
		}
	}

	private void onLevelStarted() {
		for (RCONEventHandler handler : handlers) {
			handler.onLevelStarted();
		}
	}

	private void onLevelLoaded(String level, String gameMode, int roundsPlayed, int roundsTotal) {
		for (RCONEventHandler handler : handlers) {
			handler.onLevelLoaded(level, gameMode, roundsPlayed, roundsTotal);
		}
	}

	private void onSquadChange(String name, String teamId, String squadId) {
		Player p = online.getByName(name);
		if (p != null) {
			p.onUpdated();
			int team = Integer.parseInt(teamId);
			int squad = Integer.parseInt(squadId);
			for (RCONEventHandler handler : handlers) {
				handler.onSquadChange(p, team, squad);
			}
		}
	}

	private void onTeamChange(String name, String teamId, String squadId) {
		Player p = online.getByName(name);
		if (p != null) {
			p.onUpdated();
			int team = Integer.parseInt(teamId);
			int squad = Integer.parseInt(squadId);
			for (RCONEventHandler handler : handlers) {
				handler.onTeamChange(p, team, squad);
			}
		}
	}

	private void onKicked(String name, String reason) {
		Player p = online.getByName(name);
		if (p != null) {
			p.onUpdated();
			for (RCONEventHandler handler : handlers) {
				handler.onKicked(p, reason);
			}
		} else {
			logger.warn("onKicked event for unknown player. " + name + " was kicked for " + reason + ".");
		}
	}

	private void onAuthenticated(String name) {
		Player p = online.ensureGetByName(name);
		p.onUpdated();
		for (RCONEventHandler handler : handlers) {
			handler.onAuthenticated(p);
		}
	}

	/**
	 * Registers the provided RCONEventHandler to handle events as they are received.
	 * 
	 * @param handler
	 *            The handler to use.
	 */
	public synchronized void addHandler(RCONEventHandler handler) {
		// Copy-on-write: the new list is built and then published in one assignment, so a loop
		// already walking the old list is unaffected. Being synchronized keeps two concurrent
		// calls from copying the same list and losing one handler.
		ArrayList<RCONEventHandler> copy = new ArrayList<RCONEventHandler>(handlers);
		copy.add(handler);
		handlers = copy;
	}

	private void onChat(String name, String text) {
		Player p = online.getByName(name);
		if (p != null) {
			p.onUpdated();
			for (RCONEventHandler handler : handlers) {
				handler.onChat(p, text);
			}
		} else {
			logger.warn("onChat event for unknown player. " + name + " said \"" + text + "\".");
		}
	}

	private void onJoin(String name, String eaGuid) {
		// A name that is empty or only whitespace is not added to the online list, and no handler
		// is told.
		if (name.trim().length() > 0) {
			Player p = new Player(name);
			p.setEaGuid(eaGuid);
			// Added before the handlers run, so the player is already in the online list when they
			// do.
			online.addPlayer(p);
			p.onUpdated();
			logger.info("Player " + name + " (EAGUID: " + eaGuid + ") joined the game.");
			for (RCONEventHandler handler : handlers) {
				handler.onJoin(p, eaGuid);
			}
		} else {
			logger.warn("Player without a name joined. Ignoring for now.");
		}
	}

	private void onKill(String killerName, String killedName, String weapon, boolean headshot) {
		Player killer = online.ensureGetByName(killerName);
		Player killed = online.ensureGetByName(killedName);
		if (killer != null && killed != null) {
			killer.onUpdated();
			killed.onUpdated();
			for (RCONEventHandler handler : handlers) {
				handler.onKill(killer, killed, weapon, headshot);
			}
		} else {
			logger.warn("onKill event for unknown player. " + killerName + "(" + killer + ") killed " + killedName
					+ "(" + killed + ").");
		}
	}

	private void onLeave(String name, PlayerInfo info) {
		// When info is null the leave is still handled, but no info update is made and handlers
		// receive null.
		if(info != null) {
			onPlayerInfo(info);
		}
		Player p = online.ensureGetByName(name);
		p.onUpdated();
		logger.info("Player " + name + " left the game.");
		for (RCONEventHandler handler : handlers) {
			handler.onLeave(p, info);
		}
		// Removed only after the handlers run, so the player is still in the online list while
		// they handle the leave.
		online.removePlayer(p);
	}

	private void onPunkbuster(String message) {
		Matcher matcher = pListPattern.matcher(message);
		if (matcher.matches()) {
			String guid = matcher.group(2);
			String ip = matcher.group(3);
			String name = matcher.group(5);
			Player p = syncPlayer(name, guid, ip);
			for (RCONEventHandler handler : handlers) {
				handler.onPbInfo(p, guid, ip);
			}
		}
		// Both patterns are tried on each message, and each match fires onPbInfo. The raw message
		// is then passed to handlers whether or not it matched.
		matcher = guidPattern.matcher(message);
		if (matcher.matches()) {
			String guid = matcher.group(1);
			String ip = matcher.group(3);
			String name = matcher.group(5);
			Player p = syncPlayer(name, guid, ip);
			for (RCONEventHandler handler : handlers) {
				handler.onPbInfo(p, guid, ip);
			}
		}
		for (RCONEventHandler handler : handlers) {
			handler.onPunkbuster(message);
		}
	}

	/**
	 * Performs an update on the local player information with the received PlayerInfo and notifies all event handlers
	 * about the changes.
	 * 
	 * @param info
	 *            The received player information.
	 */
	public void onPlayerInfo(PlayerInfo info) {
		// Also called from GameServer.updatePlayer on that caller's thread, so handlers can be
		// notified from two threads; the volatile, copied handler list gives each loop a
		// consistent snapshot.
		Player p = online.ensureGetByName(info.getName());
		p.onUpdated();
		// Captured before update, so handlers receive both the old and the new info.
		PlayerInfo old = p.getInfo();
		p.update(info);
		for (RCONEventHandler handler : handlers) {
			handler.onPlayerInfo(p, old, info);
		}
	}

	private Player syncPlayer(String name, String guid, String ip) {
		Player p = online.ensureGetByName(name);
		p.setPbGuid(guid);
		p.setIp(ip);
		return p;
	}

}
