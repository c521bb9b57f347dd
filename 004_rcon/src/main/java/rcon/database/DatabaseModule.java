package rcon.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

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
			stmt = prepare(con, sql, Statement.NO_GENERATED_KEYS, parameters);
			return stmt.executeUpdate();
		} finally {
			close(con, stmt, null);
		}
	}

	/**
	 * Runs an INSERT with the given parameters.
	 * 
	 * @return The key the database made for the row, or -1 if it gave none.
	 */
	protected int insert(String sql, Object... parameters) throws SQLException {
		Connection con = getConnection();
		PreparedStatement stmt = null;
		ResultSet keys = null;
		try {
			stmt = prepare(con, sql, Statement.RETURN_GENERATED_KEYS, parameters);
			stmt.executeUpdate();
			keys = stmt.getGeneratedKeys();
			return keys.next() ? keys.getInt(1) : -1;
		} finally {
			close(con, stmt, keys);
		}
	}

	protected interface Row<T> {
		T read(ResultSet result) throws SQLException;
	}

	/**
	 * Runs a SELECT with the given parameters.
	 * 
	 * @return What row makes of each row of the result.
	 */
	protected <T> ArrayList<T> query(String sql, Row<T> row, Object... parameters) throws SQLException {
		Connection con = getConnection();
		PreparedStatement stmt = null;
		ResultSet result = null;
		try {
			stmt = prepare(con, sql, Statement.NO_GENERATED_KEYS, parameters);
			result = stmt.executeQuery();
			ArrayList<T> list = new ArrayList<>();
			while (result.next()) {
				list.add(row.read(result));
			}
			return list;
		} finally {
			close(con, stmt, result);
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, int keys, Object... parameters) throws SQLException {
		PreparedStatement stmt = con.prepareStatement(sql, keys);
		for (int i = 0; i < parameters.length; i++) {
			stmt.setObject(i + 1, parameters[i]);
		}
		return stmt;
	}
}
