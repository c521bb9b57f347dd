/*
 * Keeps the JDBC URL and credentials and opens a new DriverManager connection on each
 * getConnection call. The constructor first runs schema.sql, read from the classpath next to this
 * class, one statement at a time. It then builds the six modules, each given this Database and the
 * server id, so the tables exist before any module is used.
 */
package rcon.database;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import rcon.log.LogDatabase;
import rcon.players.AdminDatabase;
import rcon.players.PlayerDatabase;
import rcon.players.PunishmentDatabase;
import rcon.players.ReportDatabase;
import rcon.players.StatsDatabase;

/**
 * The daemon's JDBC database and its modules. Each call takes its own connection; the tables of
 * schema.sql are created when missing.
 */
public class Database {

	public final LogDatabase logs;
	public final PunishmentDatabase bans;
	public final AdminDatabase admins;
	public final ReportDatabase reports;
	public final StatsDatabase stats;
	public final PlayerDatabase players;

	private final String url;
	private final String user;
	private final String password;

	/**
	 * @param id The name of this daemon's game server, stored with its logs and reports.
	 */
	public Database(String url, String user, String password, String id) throws SQLException {
		this.url = url;
		this.user = user;
		this.password = password;
		// The url, user and password fields must be set first, because createTables calls
		// getConnection.
		createTables();
		logs = new LogDatabase(this, id);
		bans = new PunishmentDatabase(this, id);
		admins = new AdminDatabase(this, id);
		reports = new ReportDatabase(this, id);
		stats = new StatsDatabase(this, id);
		players = new PlayerDatabase(this, id);
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	private void createTables() throws SQLException {
		String script;
		try (InputStream in = Database.class.getResourceAsStream("schema.sql")) {
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException("Cannot read the schema.", e);
		}
		try (Connection con = getConnection(); Statement stmt = con.createStatement()) {
			// Whole lines starting with -- are blanked, then the script is split at every ';'.
			// Blank pieces, such as the text after the last ';', are skipped.
			for (String sql : script.replaceAll("(?m)^--.*$", "").split(";")) {
				if (!sql.isBlank()) {
					stmt.execute(sql);
				}
			}
		}
	}
}
