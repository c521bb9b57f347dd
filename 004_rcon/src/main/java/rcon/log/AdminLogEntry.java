/*
 * Log entry that also carries the Admin it concerns, alongside time and message.
 */
package rcon.log;

import rcon.players.Admin;

public class AdminLogEntry extends LogEntry {
	private final Admin admin;

	public AdminLogEntry(int time, Admin admin, String message) {
		super(time, message);
		this.admin = admin;
	}

	public Admin getAdmin() {
		return admin;
	}
}
