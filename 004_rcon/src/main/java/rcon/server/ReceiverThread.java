package rcon.server;

import java.io.IOException;

import org.apache.log4j.Logger;

import rcon.MessageType;
import rcon.commands.Command;
import rcon.net.RCONInputStream;

/**
 * Reads the game server's packets: replies go to the waiting request, events to the event queue
 * (each acknowledged with OK). When the stream ends, the waiting or next request gets EOF.
 */
public class ReceiverThread extends Thread {

	static Logger logger = Logger.getLogger(ReceiverThread.class);

	private final RCONInputStream in;
	private final ServerConnection connection;

	public ReceiverThread(RCONInputStream in, ServerConnection connection) {
		super("ReceiverThread");
		setDaemon(true);
		this.in = in;
		this.connection = connection;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				Command command = in.readCommand();
				if (command.getType() == MessageType.client_response) {
					connection.addResponse(command);
				} else if (command.getType() == MessageType.server_request) {
					connection.addEvent(command);
					connection.sentResponse(new Command("OK", MessageType.server_response, command.getSeq()));
				}
			}
		} catch (IOException e) {
			logger.info("Connection to the game server closed: " + e.getMessage());
		}
		connection.addResponse(Command.EOF);
	}
}
