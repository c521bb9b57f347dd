package rcon.log;

/**
 * A chat line: who said it, to whom, and what.
 */
public class ChatLogEntry extends LogEntry {
	private final String from;
	private final String to;

	public ChatLogEntry(int time, String from, String to, String message) {
		super(time, message);
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
