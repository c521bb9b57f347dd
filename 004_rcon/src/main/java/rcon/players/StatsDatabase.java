package rcon.players;

import java.sql.SQLException;

import rcon.database.Database;
import rcon.database.DatabaseModule;

/**
 * The players' scores, by name: the sums of what the game server reports at each round's end.
 */
public class StatsDatabase extends DatabaseModule {

    public StatsDatabase(Database database, String id) {
        super(database, id);
    }

    /**
     * @return The player's place by score (1 is best; a player without a row counts as 0) among
     *         all players with a row and him.
     */
    public Ranking getRank(Player player) throws SQLException {
        return query("SELECT (SELECT COUNT(*) FROM stats WHERE score > COALESCE((SELECT score FROM stats WHERE name = ?), 0)), COUNT(*),"
                + " (SELECT COUNT(*) FROM stats WHERE name = ?) FROM stats",
                res -> new Ranking(res.getInt(1) + 1, res.getInt(2) + 1 - res.getInt(3)), player.getName(), player.getName()).get(0);
    }

    /**
     * Adds one player's round (his score, kills and deaths; a field the server left out counts 0)
     * to his row.
     */
    public void add(PlayerInfo info) throws SQLException {
        int score = number(info, "score"), kills = number(info, "kills"), deaths = number(info, "deaths");
        if (update("UPDATE stats SET score = score + ?, kills = kills + ?, deaths = deaths + ? WHERE name = ?",
                score, kills, deaths, info.getName()) == 0) {
            update("INSERT INTO stats (name, score, kills, deaths) VALUES (?, ?, ?, ?)", info.getName(), score, kills, deaths);
        }
    }

    private static int number(PlayerInfo info, String field) {
        String value = info.get(field);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
