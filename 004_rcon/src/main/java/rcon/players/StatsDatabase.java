package rcon.players;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import rcon.database.Database;
import rcon.database.DatabaseModule;

/**
 * The players' scores, by name.
 */
public class StatsDatabase extends DatabaseModule {

	public StatsDatabase(Database database, String id) {
		super(database, id);
	}

	/**
	 * @return The player's place by score (1 is best; a player without a row counts as 0) among
	 *         all players with a row.
	 */
	public Ranking getRank(Player player) throws SQLException {
		Connection con = getConnection();
		PreparedStatement stmt = null;
		ResultSet res = null;
		try {
			stmt = con.prepareStatement("SELECT (SELECT COUNT(*) FROM stats WHERE score > COALESCE((SELECT score FROM stats WHERE name = ?), 0)), COUNT(*) FROM stats");
			stmt.setString(1, player.getName());
			res = stmt.executeQuery();
			res.next();
			return new Ranking(res.getInt(1) + 1, res.getInt(2));
		} finally {
			close(con, stmt, res);
		}
	}
}
