/*
 * Writes and reads per-source log rows in three tables, for admin actions, chat and events,
 * through connections obtained from DatabaseModule. Each write stamps its row with the current
 * time in whole Unix seconds and with this module's id as the source, so several modules can share
 * one set of tables. Each read pages through one source's rows inside an inclusive time window,
 * oldest first, and turns every row into the matching LogEntry subclass.
 */
package rcon.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rcon.database.Database;
import rcon.database.DatabaseModule;
import rcon.players.Admin;

public class LogDatabase extends DatabaseModule {
	public LogDatabase(Database database, String id) {
		super(database, id);
	}

	public void admin(Admin admin, String message) throws SQLException {
		Connection con = getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement("INSERT INTO logs_admin (time, source, admin, message) VALUES(?, ?, ?, ?)");
			// Milliseconds divided by 1000 give whole seconds, e.g. 12345 ms becomes 12; the
			// readers filter on this same unit.
			stmt.setLong(1, Calendar.getInstance().getTimeInMillis() / 1000L);
			stmt.setString(2, this.id);
			// Only the admin's numeric id is stored; the readers rebuild the Admin by joining
			// admins on it.
			stmt.setInt(3, admin.getId());
			stmt.setString(4, message);
			stmt.executeUpdate();
		} finally {
			// Runs whether or not the insert fails, so statement and connection are handed back on
			// both paths; the result set argument is null because inserts produce none.
			close(con, stmt, null);
		}
	}

	public void chat(String from, String to, String message) throws SQLException {
		Connection con = getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement("INSERT INTO logs_chat (time, source, player, target, message) VALUES(?, ?, ?, ?, ?)");
			stmt.setLong(1, Calendar.getInstance().getTimeInMillis() / 1000L);
			stmt.setString(2, this.id);
			stmt.setString(3, from);
			stmt.setString(4, to);
			stmt.setString(5, message);
			stmt.executeUpdate();
		} finally {
			close(con, stmt, null);
		}
	}

	public void event(String message) throws SQLException {
		Connection con = getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement("INSERT INTO logs_event (time, source, message) VALUES(?, ?, ?)");
			stmt.setLong(1, Calendar.getInstance().getTimeInMillis() / 1000L);
			stmt.setString(2, this.id);
			stmt.setString(3, message);
			stmt.executeUpdate();
		} finally {
			close(con, stmt, null);
		}
	}

	/**
	 * Returns entries for this source with start <= time <= end, ascending by time, skipping
	 * offset rows and returning at most limit; an empty page yields an empty list.
	 */
	public List<AdminLogEntry> getAdminLogs(int start, int end, int limit, int offset) throws SQLException {
		ArrayList<AdminLogEntry> ret = new ArrayList<>();
		Connection con = getConnection();
		PreparedStatement stmt = null;
		ResultSet res = null;

		try {
			// Joining admins supplies the columns that admins.parse reads to build each Admin.
			stmt = con.prepareStatement("SELECT * FROM logs_admin, admins WHERE logs_admin.admin = admins.id AND time >= ? AND time <= ? AND source = ? ORDER BY time ASC LIMIT ? OFFSET ?");

			stmt.setInt(1, start);
			stmt.setInt(2, end);
			stmt.setString(3, this.id);
			stmt.setInt(4, limit);
			stmt.setInt(5, offset);

			res = stmt.executeQuery();

			while (res.next()) {

				// A fresh Admin is parsed from every row because rows here may belong to different
				// admins.
				Admin admin = this.database.admins.parse(res);
				// Qualified names pick the log table's columns out of the joined row.
				int time = res.getInt("logs_admin.time");
				String message = res.getString("logs_admin.message");
				AdminLogEntry entry = new AdminLogEntry(time, admin, message);

				ret.add(entry);
			}

			return ret;
		} finally {
			close(con, stmt, res);
		}
	}

	/**
	 * Same page as the other getAdminLogs, narrowed to one admin id.
	 */
	public List<AdminLogEntry> getAdminLogs(int adminId, int start, int end, int limit, int offset) throws SQLException {
		ArrayList<AdminLogEntry> ret = new ArrayList<>();
		Connection con = getConnection();
		PreparedStatement stmt = null;
		ResultSet res = null;

		try {
			stmt = con.prepareStatement("SELECT * FROM logs_admin, admins WHERE logs_admin.admin = admins.id AND time >= ? AND time <= ? AND logs_admin.admin = ? AND source = ? ORDER BY time ASC LIMIT ? OFFSET ?");

			stmt.setInt(1, start);
			stmt.setInt(2, end);
			stmt.setInt(3, adminId);
			stmt.setString(4, this.id);
			stmt.setInt(5, limit);
			stmt.setInt(6, offset);

			Admin admin = null;

			res = stmt.executeQuery();

			while (res.next()) {
				// Every row belongs to the same admin, so it is parsed from the first row only and
				// that one object is shared by all entries; with no rows the list stays empty and
				// no Admin is built.
				if (admin == null) {
					admin = this.database.admins.parse(res);
				}

				int time = res.getInt("logs_admin.time");
				String message = res.getString("logs_admin.message");
				AdminLogEntry entry = new AdminLogEntry(time, admin, message);

				ret.add(entry);
			}

			return ret;
		} finally {
			close(con, stmt, res);
		}
	}

	/**
	 * The player column becomes the sender and target the recipient, as chat() stored them.
	 */
	public List<ChatLogEntry> getChatLogs(int start, int end, int limit, int offset) throws SQLException {
		ArrayList<ChatLogEntry> ret = new ArrayList<>();
		Connection con = getConnection();
		PreparedStatement stmt = null;
		ResultSet res = null;

		try {
			stmt = con.prepareStatement("SELECT * FROM logs_chat WHERE time >= ? AND time <= ? AND source = ? ORDER BY time ASC LIMIT ? OFFSET ?");

			stmt.setInt(1, start);
			stmt.setInt(2, end);
			stmt.setString(3, this.id);
			stmt.setInt(4, limit);
			stmt.setInt(5, offset);

			res = stmt.executeQuery();

			while (res.next()) {
				int time = res.getInt("time");
				String from = res.getString("player");
				String to = res.getString("target");
				String message = res.getString("message");
				ChatLogEntry entry = new ChatLogEntry(time, from, to, message);

				ret.add(entry);
			}

			return ret;
		} finally {
			close(con, stmt, res);
		}
	}

	/**
	 * Event rows carry only time and message, so no join is needed.
	 */
	public List<EventLogEntry> getEventLogs(int start, int end, int limit, int offset) throws SQLException {
		ArrayList<EventLogEntry> ret = new ArrayList<>();
		Connection con = getConnection();
		PreparedStatement stmt = null;
		ResultSet res = null;

		try {
			stmt = con.prepareStatement("SELECT * FROM logs_event WHERE time >= ? AND time <= ? AND source = ? ORDER BY time ASC LIMIT ? OFFSET ?");

			stmt.setInt(1, start);
			stmt.setInt(2, end);
			stmt.setString(3, this.id);
			stmt.setInt(4, limit);
			stmt.setInt(5, offset);

			res = stmt.executeQuery();

			while (res.next()) {
				int time = res.getInt("time");
				String message = res.getString("message");
				EventLogEntry entry = new EventLogEntry(time, message);
				ret.add(entry);
			}

			return ret;
		} finally {
			close(con, stmt, res);
		}
	}
}
