package rcon.log;

/**
 * One line of a log: when (epoch seconds) and what.
 */
public class LogEntry {
	private final int time;
	private final String message;

	public LogEntry(int time, String message) {
		this.time = time;
		this.message = message;
	}

	public int getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}
}
