/*
 * When a leaving player has an active report, marks it abandoned in the database; SQL failures are
 * only printed.
 */
package rcon.event;

import java.sql.SQLException;

import rcon.database.Database;
import rcon.players.Player;
import rcon.players.PlayerInfo;
import rcon.players.Report;

public class AbandonReportHandler extends RCONEventAdapter {

	private Database db;

	public AbandonReportHandler(Database db) {
		this.db = db;
	}
	
	@Override
	public void onLeave(Player player, PlayerInfo info) {
		Report report = player.getActiveReport();
		
		if (report != null) {
			try {
				db.reports.abandon(report);
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
