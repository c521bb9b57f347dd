package rcon.server;

import rcon.Scheduler;
import rcon.ingame.ServerMessages;

/**
 * Says the server messages to all players, one each run, in turn.
 */
public class ServerMessenger implements Runnable {

	private final GameServer server;
	private final ServerMessages messages;

	public ServerMessenger(GameServer server, ServerMessages messages) {
		this.server = server;
		this.messages = messages;
	}

	@Override
	public void run() {
		String message = messages.next();
		if (message != null) {
			server.say(message);
		}
	}

	public void stop() {
		Scheduler.getInstance().cancel(this);
	}
}
