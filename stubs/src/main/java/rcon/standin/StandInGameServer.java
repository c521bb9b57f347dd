/*
 * Serves a word-based admin protocol on the loopback interface. An accept thread starts one
 * Connection thread per client; each reads Packets, passes their words to answer, and replies with
 * the request's sequence plus the response bit. answer and event are synchronized on the server,
 * so client requests and typed events change the players, map list, variables and slots one at a
 * time. A client asks login.hashed for a salt, then sends the MD5 of salt and password;
 * login.hashed, version, logout and quit are served before that, other commands only after. Events
 * reach logged-in connections that enabled them, each numbered by its own counter.
 */
package rcon.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game server that 004_rcon's daemon administers: a host that can't be had here.
 * It speaks the same remote-console protocol on 127.0.0.1 (see Packet), with the salted hashed
 * login, and keeps its own players, map, map list, variables (vars.*) and reserved slots. It
 * answers each request from what it holds, prints each request, answer and event, and pushes the
 * events typed on its standard input (a player joins, spawns, chats, kills, leaves; a round ends)
 * to the connections that enabled events.
 *
 * Start: StandInGameServer [port [password]] (defaults 47150 and standin); type "help" for the
 * events.
 */
public class StandInGameServer {

	private static final String[] INFO_FIELDS = { "name", "guid", "teamId", "squadId", "kills", "deaths", "score" };
	private static final String HELP = "Events: join <name> [guid] | spawn <name> | chat <name> <text> | kill <killer> <victim> [weapon]"
			+ " | leave <name> | roundover [winner] | players";

	private final ServerSocket serverSocket;
	private final String password;
	private final PrintStream log;
	private final SecureRandom random = new SecureRandom();
	private final List<Connection> connections = new CopyOnWriteArrayList<>();

	private final LinkedHashMap<String, StandInPlayer> players = new LinkedHashMap<>();
	private final TreeMap<String, String> variables = new TreeMap<>();
	private final List<String> reservedSlots = new ArrayList<>();
	private final List<String> savedReservedSlots = new ArrayList<>();
	private final List<String[]> mapList = new ArrayList<>();
	private int nextLevelIndex;
	private String level = "levels/mp_001";
	private String mode = "CONQUEST";
	private int roundsPlayed;
	private int roundsTotal = 2;
	private int nextSlot = 1;

	private static class StandInPlayer {
		final String name, guid, pbGuid;
		final int slot;
		int team = 1, squad, kills, deaths, score;

		StandInPlayer(String name, String guid, String pbGuid, int slot) {
			this.name = name;
			this.guid = guid;
			this.pbGuid = pbGuid;
			this.slot = slot;
		}

		String[] info() {
			return new String[] { name, guid, "" + team, "" + squad, "" + kills, "" + deaths, "" + score };
		}
	}

	/**
	 * Listens on 127.0.0.1; port 0 takes a free port.
	 */
	public StandInGameServer(int port, String password, PrintStream log) throws IOException {
		this.serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		this.password = password;
		this.log = log;
		variables.put("vars.serverName", "Stand-in server");
		variables.put("vars.maxPlayers", "16");
		variables.put("vars.gamePassword", "");
		mapList.add(new String[] { "levels/mp_001", "2" });
		mapList.add(new String[] { "levels/mp_002", "2" });
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Accepts connections on a thread of its own.
	 */
	public void start() {
		Thread t = new Thread(() -> {
			try {
				for (;;) {
					Connection c = new Connection(serverSocket.accept());
					connections.add(c);
					c.start();
				}
			} catch (IOException e) {
				log.println("Stopped listening: " + e.getMessage());
			}
		}, "StandInAccept");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Stops listening and drops every connection.
	 */
	public void close() throws IOException {
		serverSocket.close();
		for (Connection c : connections) {
			c.socket.close();
		}
	}

	private class Connection extends Thread {
		final Socket socket;
		final OutputStream out;
		byte[] salt;
		boolean loggedIn, events;
		int sequence;

		Connection(Socket socket) throws IOException {
			super("StandInConnection");
			setDaemon(true);
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			log.println("Connection from " + socket.getRemoteSocketAddress());
			try {
				while (!socket.isClosed()) {
					Packet request = Packet.read(socket.getInputStream());
					if (request.isResponse()) {
						continue; // the acknowledgement of an event
					}
					log.println("<- " + request);
					String[] answer = answer(this, request.words);
					Packet response = new Packet(request.sequence | Packet.RESPONSE, answer);
					log.println("-> " + response);
					send(response);
					if (request.words[0].equals("quit")) {
						socket.close();
					}
				}
			} catch (IOException e) {
				log.println("Connection closed: " + e.getMessage());
			} finally {
				connections.remove(this);
			}
		}

		synchronized void send(Packet packet) throws IOException {
			packet.write(out);
		}

		void push(String... words) {
			if (loggedIn && events) {
				try {
					send(new Packet(Packet.FROM_SERVER | (++sequence & 0x3FFFFFFF), words));
				} catch (IOException e) {
					log.println("Event lost: " + e.getMessage());
				}
			}
		}
	}

	private void push(String... words) {
		log.println("=> " + new Packet(0, words));
		for (Connection c : connections) {
			c.push(words);
		}
	}

	private static String[] ok(Object... values) {
		String[] words = new String[values.length + 1];
		words[0] = "OK";
		for (int i = 0; i < values.length; i++) {
			words[i + 1] = String.valueOf(values[i]);
		}
		return words;
	}

	private static String[] join(String[] first, String... rest) {
		String[] all = Arrays.copyOf(first, first.length + rest.length);
		System.arraycopy(rest, 0, all, first.length, rest.length);
		return all;
	}

	/**
	 * The player info block: field count, field names, player count, values.
	 */
	private static String[] block(Collection<StandInPlayer> list) {
		String[] words = join(new String[] { "" + INFO_FIELDS.length }, INFO_FIELDS);
		words = join(words, "" + list.size());
		for (StandInPlayer p : list) {
			words = join(words, p.info());
		}
		return words;
	}

	private static String hash(byte[] salt, String password) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(salt);
			md5.update(password.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().withUpperCase().formatHex(md5.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized String[] answer(Connection c, String[] w) {
		String command = w[0];
		switch (command) {
		case "login.hashed":
			if (w.length == 1) {
				c.salt = new byte[16];
				random.nextBytes(c.salt);
				return ok(HexFormat.of().withUpperCase().formatHex(c.salt));
			}
			c.loggedIn = c.salt != null && w[1].equalsIgnoreCase(hash(c.salt, password));
			c.salt = null;
			return c.loggedIn ? ok() : new String[] { "InvalidPasswordHash" };
		case "version":
			return ok("StandIn", 1);
		case "logout":
			c.loggedIn = false;
			return ok();
		case "quit":
			return ok();
		}
		if (!c.loggedIn) {
			return new String[] { "LogInRequired" };
		}
		try {
			return answerLoggedIn(c, command, w);
		} catch (IndexOutOfBoundsException | NumberFormatException e) {
			return new String[] { "InvalidArguments" };
		}
	}

	private String[] answerLoggedIn(Connection c, String command, String[] w) {
		StandInPlayer p;
		switch (command) {
		case "serverInfo":
			return ok(variables.get("vars.serverName"), players.size(), variables.get("vars.maxPlayers"), mode, level,
					roundsPlayed, roundsTotal);
		case "admin.eventsEnabled":
			c.events = Boolean.parseBoolean(w[1]);
			return ok();
		case "admin.listPlayers":
			return join(ok(), block(players.values()));
		case "admin.currentLevel":
			return ok(level);
		case "admin.say":
			if (w[2].equals("player") && !players.containsKey(w[3])) {
				return new String[] { "PlayerNotFound" };
			}
			log.println("SAY to " + (w[2].equals("player") ? w[3] : "all") + ": " + w[1]);
			return ok();
		case "admin.kickPlayer":
			p = players.remove(w[1]);
			if (p == null) {
				return new String[] { "PlayerNotFound" };
			}
			String reason = w.length > 2 ? w[2] : "Kicked by admin";
			log.println("KICK " + p.name + ": " + reason);
			push("player.onKicked", p.name, reason);
			push(join(new String[] { "player.onLeave", p.name }, block(List.of(p))));
			return ok();
		case "admin.killPlayer":
			p = players.get(w[1]);
			if (p == null) {
				return new String[] { "PlayerNotFound" };
			}
			p.deaths++;
			log.println("KILL " + p.name);
			return ok();
		case "admin.restartMap":
			roundsPlayed = 0;
			loadLevel();
			return ok();
		case "admin.runNextLevel":
			String[] next = mapList.get(nextLevelIndex);
			nextLevelIndex = (nextLevelIndex + 1) % mapList.size();
			level = next[0];
			roundsTotal = Integer.parseInt(next[1]);
			roundsPlayed = 0;
			loadLevel();
			return ok();
		case "admin.endRound":
			endRound(w[1]);
			return ok();
		case "admin.setPlaylist":
			mode = w[1];
			return ok();
		case "mapList.clear":
			mapList.clear();
			nextLevelIndex = 0;
			return ok();
		case "mapList.append":
			Integer.parseInt(w[2]);
			mapList.add(new String[] { w[1], w[2] });
			return ok();
		case "mapList.nextLevelIndex":
			int index = Integer.parseInt(w[1]);
			if (index < 0 || index >= mapList.size()) {
				return new String[] { "InvalidMapIndex" };
			}
			nextLevelIndex = index;
			return ok();
		case "punkBuster.pb_sv_command":
			log.println("PB " + w[1]);
			if (w[1].trim().equalsIgnoreCase("pb_sv_plist")) {
				for (StandInPlayer q : players.values()) {
					push("punkBuster.onMessage", "PunkBuster Server: " + q.slot + " " + q.pbGuid + "(-) 127.0.0.1:3659 OK 1 5.0 0 (W) \"" + q.name + "\"");
				}
			}
			return ok();
		case "reservedSlots.list":
			return ok(reservedSlots.toArray());
		case "reservedSlots.addPlayer":
			if (reservedSlots.contains(w[1])) {
				return new String[] { "PlayerAlreadyInList" };
			}
			reservedSlots.add(w[1]);
			return ok();
		case "reservedSlots.removePlayer":
			return reservedSlots.remove(w[1]) ? ok() : new String[] { "PlayerNotInList" };
		case "reservedSlots.clear":
			reservedSlots.clear();
			return ok();
		case "reservedSlots.save":
			savedReservedSlots.clear();
			savedReservedSlots.addAll(reservedSlots);
			return ok();
		case "reservedSlots.load":
			reservedSlots.clear();
			reservedSlots.addAll(savedReservedSlots);
			return ok();
		default:
			if (command.startsWith("vars.")) {
				if (w.length == 1) {
					return variables.containsKey(command) ? ok(variables.get(command)) : new String[] { "UnknownVariable" };
				}
				variables.put(command, w[1]);
				return ok();
			}
			return new String[] { "UnknownCommand" };
		}
	}

	private void loadLevel() {
		push("server.onLevelLoaded", level, mode, "" + roundsPlayed, "" + roundsTotal);
	}

	private void endRound(String winner) {
		push("server.onRoundOver", winner);
		push(join(new String[] { "server.onRoundOverPlayers" }, block(players.values())));
		roundsPlayed++;
		for (StandInPlayer p : players.values()) {
			p.kills = p.deaths = p.score = 0; // each round counts from nought
		}
	}

	/**
	 * Carries out one line of the standard input: an event to push, or "players" to print them.
	 */
	public synchronized void event(String line) {
		String[] w = line.trim().split("\\s+", 3);
		StandInPlayer p = w.length > 1 ? players.get(w[1]) : null;
		try {
			switch (w[0]) {
			case "join":
				if (p != null) {
					log.println(w[1] + " is online already.");
					return;
				}
				String guid = w.length > 2 ? w[2] : "EA_" + hash(w[1].getBytes(StandardCharsets.UTF_8), "ea");
				String pbGuid = hash(w[1].getBytes(StandardCharsets.UTF_8), "pb").toLowerCase();
				p = new StandInPlayer(w[1], guid, pbGuid, nextSlot++);
				players.put(p.name, p);
				push("player.onJoin", p.name, guid);
				push("punkBuster.onMessage", "PunkBuster Server: Player GUID Computed " + pbGuid + "(-) (slot #" + p.slot + ") 127.0.0.1:3659 " + p.name);
				return;
			case "roundover":
				endRound(w.length > 1 ? w[1] : "1");
				return;
			case "players":
				for (StandInPlayer q : players.values()) {
					log.println(String.join(" ", q.info()));
				}
				return;
			}
			if (p == null) {
				log.println(w.length > 1 ? "No player " + w[1] + "." : HELP);
				return;
			}
			switch (w[0]) {
			case "spawn":
				push("player.onSpawn", p.name, "" + p.team);
				break;
			case "chat":
				push("player.onChat", p.name, w[2]);
				break;
			case "kill":
				StandInPlayer victim = players.get(w[2].split("\\s+")[0]);
				if (victim == null) {
					log.println("No player " + w[2] + ".");
					return;
				}
				String[] rest = w[2].split("\\s+");
				p.kills++;
				p.score += 100;
				victim.deaths++;
				push("player.onKill", p.name, victim.name, rest.length > 1 ? rest[1] : "M16A2", "false");
				break;
			case "leave":
				players.remove(p.name);
				push(join(new String[] { "player.onLeave", p.name }, block(List.of(p))));
				break;
			default:
				log.println(HELP);
			}
		} catch (IndexOutOfBoundsException e) {
			log.println(HELP);
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 47150;
		String password = args.length > 1 ? args[1] : "standin";
		StandInGameServer server = new StandInGameServer(port, password, System.out);
		server.start();
		System.out.println("Stand-in game server on 127.0.0.1:" + server.getPort() + ". " + HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.isBlank()) {
				server.event(line);
			}
		}
		// without a standard input it serves on until stopped
		Thread.sleep(Long.MAX_VALUE);
	}
}
