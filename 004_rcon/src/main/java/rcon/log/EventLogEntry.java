/*
 * Log entry holding only a time and a message.
 */
package rcon.log;

public class EventLogEntry extends LogEntry {
	public EventLogEntry(int time, String message) {
		super(time, message);
	}
}
