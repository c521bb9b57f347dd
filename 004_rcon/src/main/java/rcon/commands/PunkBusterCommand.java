package rcon.commands;

/**
 * Represents a PunkBuster command.
 *
 */
public class PunkBusterCommand extends ClientRequest {
	
	/**
	 * Constructs a PunkBuster command from the command and its arguments, joined by spaces.
	 */
	public PunkBusterCommand(String command, String...arguments) {
		// The whole PunkBuster line travels as a single argument. For example, "a" with arguments
		// "b" and "c" becomes "a b c".
		super("punkBuster.pb_sv_command");
		StringBuilder sb = new StringBuilder();
		sb.append(command);
		for (String argument: arguments) {
			sb.append(' ');
			sb.append(argument);
		}
		setArguments(new String[]{sb.toString()});
	}
}
