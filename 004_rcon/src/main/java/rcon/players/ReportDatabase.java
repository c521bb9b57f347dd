package rcon.players;

import java.sql.SQLException;

import rcon.database.Database;
import rcon.database.DatabaseModule;

/**
 * Players' reports to the admins (status open or abandoned) and the comments added to them.
 */
public class ReportDatabase extends DatabaseModule {

    public ReportDatabase(Database database, String id) {
        super(database, id);
    }

    /**
     * @return The stored report, or null if the database gave no id.
     */
    public Report submitReport(Player player, String text, String description) throws SQLException {
        int key = insert("INSERT INTO reports (source, player, eaguid, text, description, time, status) VALUES (?, ?, ?, ?, ?, ?, 'open')",
                id, player.getName(), player.getEaGuid(), text, description, System.currentTimeMillis() / 1000);
        return key < 0 ? null : new Report(key);
    }

    public void comment(Report report, String text) throws SQLException {
        update("INSERT INTO report_comments (report, time, text) VALUES (?, ?, ?)", report.getId(),
                System.currentTimeMillis() / 1000, text);
    }

    public void abandon(Report report) throws SQLException {
        update("UPDATE reports SET status = 'abandoned' WHERE id = ? AND status = 'open'", report.getId());
    }
}
