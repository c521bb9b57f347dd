package rcon.ingame;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages the daemon says to all players in turn.
 */
public class ServerMessages {

	private final ArrayList<String> messages = new ArrayList<>();
	private int next;

	public synchronized List<String> list() {
		return new ArrayList<>(messages);
	}

	/**
	 * @return The new message's index.
	 */
	public synchronized int add(String message) {
		messages.add(message);
		return messages.size() - 1;
	}

	/**
	 * @return False if there is no message at that index.
	 */
	public synchronized boolean edit(int index, String message) {
		if (index < 0 || index >= messages.size()) {
			return false;
		}
		messages.set(index, message);
		return true;
	}

	public synchronized boolean remove(int index) {
		if (index < 0 || index >= messages.size()) {
			return false;
		}
		messages.remove(index);
		return true;
	}

	/**
	 * @return The message whose turn it is, or null when there is none.
	 */
	public synchronized String next() {
		if (messages.isEmpty()) {
			return null;
		}
		next = next % messages.size();
		return messages.get(next++);
	}
}
