/*
 * Client request to kick a named player, with or without a reason.
 */
package rcon.commands;

public class KickCommand extends ClientRequest {

	public KickCommand(String player, String reason) {
		super("admin.kickPlayer", player, reason);
	}
	
	public KickCommand(String player) {
		super("admin.kickPlayer", player);
	}
}
