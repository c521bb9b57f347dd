/*
 * On each join, asks the punishment module for the bans in force on the player. If there is at
 * least one, it disconnects him, giving the first ban's reason.
 */
package rcon.event;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import rcon.database.Database;
import rcon.players.Player;
import rcon.players.Punishment;
import rcon.players.PunishmentType;
import rcon.server.GameServer;

/**
 * Disconnects a player who joins with a ban in force on his name or GUID.
 */
public class BanHandler extends RCONEventAdapter {

	static Logger logger = Logger.getLogger(BanHandler.class);

	private final GameServer server;
	private final Database db;

	public BanHandler(GameServer server, Database db) {
		this.server = server;
		this.db = db;
	}

	@Override
	public void onJoin(Player player, String eaGuid) {
		try {
			ArrayList<Punishment> bans = db.bans.getActive(player, PunishmentType.ban);
			if (!bans.isEmpty()) {
				// Only the first ban's reason is shown, in the order getActive returns them.
				server.disconnect(player, "Banned for " + bans.get(0).getReason() + ".");
			}
		} catch (SQLException e) {
			// On a database error the player stays connected, and the error is only logged.
			logger.error("Could not look up the bans of " + player.getName() + ".", e);
		}
	}
}
