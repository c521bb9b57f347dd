package rcon.players;

import java.sql.SQLException;
import java.util.ArrayList;

import rcon.database.Database;
import rcon.database.DatabaseModule;

/**
 * The players seen on the game server, one row a name with the last GUID and IP known.
 */
public class PlayerDatabase extends DatabaseModule {

    public PlayerDatabase(Database database, String id) {
        super(database, id);
    }

    /**
     * Stores the player or updates his row; blank GUID and IP keep the stored ones.
     */
    public void seen(Player player) throws SQLException {
        long now = System.currentTimeMillis() / 1000;
        String guid = player.getEaGuid();
        String ip = player.getIp();
        if (update("UPDATE players SET guid = CASE WHEN ? = '' THEN guid ELSE ? END, ip = CASE WHEN ? = '' THEN ip ELSE ? END, lastseen = ? WHERE name = ?",
                guid, guid, ip, ip, now, player.getName()) == 0) {
            update("INSERT INTO players (name, guid, ip, lastseen) VALUES (?, ?, ?, ?)", player.getName(), guid, ip, now);
        }
    }

    /**
     * @return The players whose names hold the text, by name.
     */
    public ArrayList<Player> search(String text, int offset, int limit) throws SQLException {
        return query("SELECT * FROM players WHERE LOWER(name) LIKE ? ORDER BY name LIMIT ? OFFSET ?",
                res -> new Player(res.getInt("id"), res.getString("name"), res.getString("guid"), res.getString("guid"), res.getString("ip")),
                "%" + text.toLowerCase() + "%", limit, offset);
    }
}
