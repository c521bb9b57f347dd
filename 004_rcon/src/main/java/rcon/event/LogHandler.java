package rcon.event;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import rcon.database.Database;
import rcon.players.Admin;
import rcon.players.Player;
import rcon.players.PlayerInfo;

/**
 * Writes what happens on the game server to the database: chat lines to the chat log, joins,
 * leaves and kicks to the event log, the players seen to the players table, each round's scores to
 * the stats; a player whose GUID is an admin's gets that admin account, also when he was online
 * before the daemon connected.
 */
public class LogHandler extends RCONEventAdapter {

	static Logger logger = Logger.getLogger(LogHandler.class);

	private final Database db;

	public LogHandler(Database db) {
		this.db = db;
	}

	@Override
	public void onJoin(Player player, String eaGuid) {
		try {
			db.logs.event(player.getName() + " (" + eaGuid + ") joined.");
			db.players.seen(player);
			recognise(player, eaGuid);
		} catch (SQLException e) {
			logger.error("Could not record a join.", e);
		}
	}

	@Override
	public void onPbInfo(Player player, String guid, String ip) {
		try {
			db.players.seen(player);
			if (!player.isAdmin()) {
				recognise(player, guid);
			}
		} catch (SQLException e) {
			logger.error("Could not record a player.", e);
		}
	}

	@Override
	public void onPlayerInfo(Player player, PlayerInfo oldInfo, PlayerInfo info) {
		try {
			if (oldInfo == null && !player.isAdmin()) {
				recognise(player, info.get("guid"));
			}
		} catch (SQLException e) {
			logger.error("Could not look up a player.", e);
		}
	}

	@Override
	public void onRoundOverPlayers(ArrayList<PlayerInfo> info) {
		try {
			for (PlayerInfo round : info) {
				db.stats.add(round);
			}
		} catch (SQLException e) {
			logger.error("Could not record the round's scores.", e);
		}
	}

	@Override
	public void onLeave(Player player, PlayerInfo info) {
		event(player.getName() + " left.");
	}

	@Override
	public void onKicked(Player p, String reason) {
		event(p.getName() + " was kicked: " + reason);
	}

	@Override
	public void onChat(Player player, String message) {
		try {
			db.logs.chat(player.getName(), "all", message);
		} catch (SQLException e) {
			logger.error("Could not log a chat line.", e);
		}
	}

	private void event(String message) {
		try {
			db.logs.event(message);
		} catch (SQLException e) {
			logger.error("Could not log an event.", e);
		}
	}

	private void recognise(Player player, String guid) throws SQLException {
		Admin admin = db.admins.getByGuid(guid);
		if (admin != null) {
			player.setAdmin(admin);
			logger.info("Player " + player.getName() + " is admin " + admin + ".");
		}
	}
}
