package rcon.server;

import java.util.ArrayList;

import rcon.players.Player;

/**
 * The players online on one game server; safe to use from several threads.
 */
public class OnlineList {

	private final ArrayList<Player> players = new ArrayList<>();

	public synchronized Player getByName(String name) {
		for (Player p : players) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * @return The player of that name, added first if unknown.
	 */
	public synchronized Player ensureGetByName(String name) {
		Player p = getByName(name);
		if (p == null) {
			p = new Player(name);
			players.add(p);
		}
		return p;
	}

	/**
	 * Adds the player, in place of one of the same name.
	 */
	public synchronized void addPlayer(Player player) {
		removePlayer(getByName(player.getName()));
		players.add(player);
	}

	public synchronized void removePlayer(Player player) {
		players.remove(player);
	}

	public synchronized int size() {
		return players.size();
	}

	public synchronized ArrayList<Player> getPlayers() {
		return new ArrayList<>(players);
	}

	public synchronized ArrayList<Player> getAdmins() {
		ArrayList<Player> admins = new ArrayList<>();
		for (Player p : players) {
			if (p.isAdmin()) {
				admins.add(p);
			}
		}
		return admins;
	}

	/**
	 * @return The players whose names hold the text, ignoring case; only that one if a name equals
	 *         it.
	 */
	public synchronized ArrayList<Player> getByPartialName(String part) {
		ArrayList<Player> matches = new ArrayList<>();
		for (Player p : players) {
			if (p.getName().equalsIgnoreCase(part)) {
				matches.clear();
				matches.add(p);
				return matches;
			}
			if (p.getName().toLowerCase().contains(part.toLowerCase())) {
				matches.add(p);
			}
		}
		return matches;
	}
}
