package rcon.commands;

/**
 * Represents a 'yell' command that displays a message to everyone on the server.
 */
public class SayCommand extends ClientRequest {

	/**
	 * Constructs a new 'yell' command.
	 * @param text The message to display.
	 */
	public SayCommand(String text) {
		super("admin.say", text, "all");
	}
	
	/**
	 * Constructs a new 'yell' command sent directly to one player.
	 * @param text The message to display.
	 * @param player The name or guid of the player to yell at.
	 */
	public SayCommand(String text, String player) {
		super("admin.say", text, "player", player);
	}
}
