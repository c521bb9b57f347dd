package rcon.event;

import java.util.ArrayList;

import rcon.players.Player;
import rcon.players.PlayerInfo;

/**
 * Interface which all classes that serve to parse events from the game server must implement.
 */
public interface RCONEventHandler {
	
	/**
	 * Parses a new player join.
	 * @param player The new player.
	 * @param eaGuid The new player's EA guid.
	 */
	public void onJoin(Player player, String eaGuid);
	
	/**
	 * Parses a player leaving.
	 * @param player The player that left.
	 * @param info The last known info about the player.
	 */
	public void onLeave(Player player, PlayerInfo info);
	
	/**
	 * Parses a kill.
	 * @param killer The player who made the kill.
	 * @param killed The player which was killed.
	 * @param weapon The weapon that was used.
	 * @param headshot Whether it was a headshot or not.
	 */
	public void onKill(Player killer, Player killed, String weapon, boolean headshot);
	
	/**
	 * Parses a new chat message.
	 * @param player The sender.
	 * @param message The message sent.
	 */
	public void onChat(Player player, String message);
	
	/**
	 * Called when PunkBuster send data about a player.
	 * @param player The player in question.
	 * @param guid The player's guid.
	 * @param ip The player's IP address.
	 */
	public void onPbInfo(Player player, String guid, String ip);
	
	/**
	 * Called when PunkBuster sends a message.
	 * @param message The message.
	 */
	public void onPunkbuster(String message);
	
	/**
	 * Called when players can start shooting.
	 */
	public void onLevelStarted();
	
	/**
	 * This is called on level load.
	 * @param level The name of the level.
	 * @param gameMode The game mode in use.
	 * @param roundsPlayed The number of rounds played.
	 * @param roundsTotal The total number of rounds.
	 */
	public void onLevelLoaded(String level, String gameMode, int roundsPlayed, int roundsTotal);
	
	/**
	 * This is called whenever a player changes squads.
	 * @param p The player.
	 * @param team The player's team.
	 * @param squad The player's new squad.
	 */
	public void onSquadChange(Player p, int team, int squad);
	
	/**
	 * This is called when a player changes team.
	 * @param p The player.
	 * @param team The team the player changed to.
	 * @param squad The squad the player becomes a member of.
	 */
	public void onTeamChange(Player p, int team, int squad);

	/**
	 * This is called when a player is kicked.
	 * @param p The player that was kicked.
	 * @param reason The reason for being kicked.
	 */
	public void onKicked(Player p, String reason);

	/**
	 * This is called when an admin successfully authenticates with the server.
	 * @param p The admin player.
	 */
	public void onAuthenticated(Player p);

	/**
	 * This is called when one of the player's attributes change.
	 * @param p The player.
	 * @param oldInfo The player's previous info.
	 * @param info The player's new info.
	 */
	public void onPlayerInfo(Player p, PlayerInfo oldInfo, PlayerInfo info);

	/**
	 * This is called when a player spawns.
	 * @param p The player.
	 * @param first Whether this is the first time the user spawns.
	 */
	public void onSpawn(Player p, boolean first);

	/**
	 * This is called when the round is over with the list of players.
	 * @param info The info about the players.
	 */
	public void onRoundOverPlayers(ArrayList<PlayerInfo> info);
}
