package rcon.players;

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
		return query("SELECT (SELECT COUNT(*) FROM stats WHERE score > COALESCE((SELECT score FROM stats WHERE name = ?), 0)), COUNT(*) FROM stats",
				res -> new Ranking(res.getInt(1) + 1, res.getInt(2)), player.getName()).get(0);
	}
}
