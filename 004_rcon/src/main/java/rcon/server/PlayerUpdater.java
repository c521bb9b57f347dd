package rcon.server;

import org.apache.log4j.Logger;

import rcon.Scheduler;
import rcon.players.Player;

/**
 * Asks the game server for the player list and the PunkBuster list, then drops the players the
 * server has said nothing about for longer than the timeout.
 */
public class PlayerUpdater implements Runnable {

	static Logger logger = Logger.getLogger(PlayerUpdater.class);

	private final GameServer server;
	private final int timeout;

	public PlayerUpdater(GameServer server, int timeout) {
		this.server = server;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		if (!server.requestPlayerInfo() || !server.requestPbPlayerList()) {
			return;
		}
		long oldest = System.currentTimeMillis() - timeout;
		OnlineList online = server.getOnline();
		for (Player p : online.getPlayers()) {
			if (p.getLastUpdate() < oldest) {
				logger.info("Player " + p.getName() + " timed out.");
				online.removePlayer(p);
			}
		}
	}

	public void setEnabled(boolean enabled) {
		if (!enabled) {
			Scheduler.getInstance().cancel(this);
		}
	}
}
