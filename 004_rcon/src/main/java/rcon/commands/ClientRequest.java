package rcon.commands;

import rcon.MessageType;

/**
 * Represents a command which a client sends to the daemon.
 */
public class ClientRequest extends Command {

	/**
	 * Constructs a new client request.
	 * @param name The name of the command.
	 * @param arguments The arguments of the command.
	 */
	public ClientRequest(String name, String...arguments) {
		// Built without a sequence number; callers needing one must set it.
		super(name, MessageType.client_request, arguments);
	}
}
