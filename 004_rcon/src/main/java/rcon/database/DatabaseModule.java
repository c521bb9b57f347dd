package rcon.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the database's modules; id is written to the source column of the rows it stores.
 */
public abstract class DatabaseModule {

	protected final Database database;
	protected final String id;

	public DatabaseModule(Database database, String id) {
		this.database = database;
		this.id = id;
	}

	protected Connection getConnection() throws SQLException {
		return database.getConnection();
	}

	/**
	 * Closes what is not null, ignoring errors.
	 */
	protected void close(Connection con, Statement stmt, ResultSet result) {
		for (AutoCloseable c : new AutoCloseable[] { result, stmt, con }) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE with the given parameters.
	 * 
	 * @return The number of rows changed.
	 */
	protected int update(String sql, Object... parameters) throws SQLException {
		Connection con = getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			return stmt.executeUpdate();
		} finally {
			close(con, stmt, null);
		}
	}
}
