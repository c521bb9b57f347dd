package rcon.commands;

import rcon.MessageType;

/**
 * One packet of the protocol: a name (the request, or the status word of a reply), its arguments,
 * a sequence number and the message type.
 */
public class Command {

	/**
	 * Stands for the end of a stream; compared by identity.
	 */
	public static final Command EOF = new Command("EOF", MessageType.client_response, 0);

	private final String name;
	private final MessageType type;
	private int seq;
	private String[] arguments;

	public Command(String name, MessageType type, int seq, String... arguments) {
		this.name = name;
		this.type = type;
		this.seq = seq;
		this.arguments = arguments;
	}

	public Command(String name, MessageType type, String... arguments) {
		this(name, type, 0, arguments);
	}

	public String getName() {
		return name;
	}

	public MessageType getType() {
		return type;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String[] getArguments() {
		return arguments;
	}

	protected void setArguments(String[] arguments) {
		this.arguments = arguments;
	}

	/**
	 * @return The number of arguments, the name not counted.
	 */
	public int size() {
		return arguments.length;
	}

	public String get(int index) {
		return arguments[index];
	}

	public int getInt(int index) {
		return Integer.parseInt(arguments[index]);
	}

	public boolean is(String name) {
		return this.name.equals(name);
	}

	/**
	 * The words separated by blanks, those holding blanks or empty in double quotes.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name);
		for (String argument : arguments) {
			sb.append(' ');
			if (argument.isEmpty() || argument.matches(".*\\s.*")) {
				sb.append('"').append(argument).append('"');
			} else {
				sb.append(argument);
			}
		}
		return sb.toString();
	}
}
