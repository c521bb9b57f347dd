package rcon.players;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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
		Connection con = getConnection();
		PreparedStatement stmt = null;
		ResultSet keys = null;
		try {
			stmt = con.prepareStatement("INSERT INTO reports (source, player, eaguid, text, description, time, status) VALUES (?, ?, ?, ?, ?, ?, 'open')",
					Statement.RETURN_GENERATED_KEYS);
			stmt.setString(1, id);
			stmt.setString(2, player.getName());
			stmt.setString(3, player.getEaGuid());
			stmt.setString(4, text);
			stmt.setString(5, description);
			stmt.setLong(6, System.currentTimeMillis() / 1000);
			stmt.executeUpdate();
			keys = stmt.getGeneratedKeys();
			return keys.next() ? new Report(keys.getInt(1)) : null;
		} finally {
			close(con, stmt, keys);
		}
	}

	public void comment(Report report, String text) throws SQLException {
		update("INSERT INTO report_comments (report, time, text) VALUES (?, ?, ?)", report.getId(),
				System.currentTimeMillis() / 1000, text);
	}

	public void abandon(Report report) throws SQLException {
		update("UPDATE reports SET status = 'abandoned' WHERE id = ? AND status = 'open'", report.getId());
	}
}
