/*
 * Privately greets a player with the configured message on their first spawn only; later spawns
 * send nothing.
 */
package rcon.event;

import rcon.players.Player;
import rcon.server.GameServer;

public class WelcomeHandler extends RCONEventAdapter {

	private GameServer server;
	private String message;
	
	public WelcomeHandler(GameServer server, String message) {
		this.server = server;
		this.message = message;
	}
	
	@Override
	public void onSpawn(Player p, boolean first) {
		if (first) {
			server.say(message, p);
		}
	}
}
