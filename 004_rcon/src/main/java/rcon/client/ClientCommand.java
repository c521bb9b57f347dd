/*
 * Lists every request name that a client may send and the single Right each one needs. get looks a
 * request up by its exact wire name. hasRights then decides whether an admin's set of rights
 * allows it, and a request whose right is null is allowed for any set.
 */
package rcon.client;

import java.util.EnumSet;

import rcon.players.Right;

/**
 * The requests a client can send to the daemon, by their names on the wire, each with the right it
 * needs; version, quit and the login and logout need none.
 */
public enum ClientCommand {
	VERSION("version", null),
	QUIT("quit", null),
	LOGIN_HASHED("login.hashed", null),
	LOGOUT("logout", null),
	SHUTDOWN("shutdown", Right.console),
	DAEMON_STATUS("daemon.status", Right.console),
	SERVER_STATUS("server.status", Right.console),

	CONFIG_SET("config.set", Right.config),
	CONFIG_GET("config.get", Right.config),
	CONFIG_CLEAR("config.clear", Right.config),
	CONFIG_LIST("config.list", Right.config),
	CONFIG_ALL("config.all", Right.config),

	BANS_LIST("bans.list", Right.history),
	BANS_HISTORY("bans.history", Right.history),
	BANS_GET("bans.get", Right.history),
	BANS_REMOVE("bans.remove", Right.ban),
	BANS_BAN("bans.ban", Right.ban),
	BANS_EDIT("bans.edit", Right.ban),
	BANS_KICK("bans.kick", Right.kick),
	BANS_WARN("bans.warn", Right.warn),

	ADMINS_SET_RIGHTS("admins.setRights", Right.admins),
	ADMINS_GET("admins.get", Right.admins),
	ADMINS_SET_PASSWORD("admins.setPassword", Right.admins),
	ADMINS_REGISTER("admins.register", Right.admins),
	ADMINS_EDIT("admins.edit", Right.admins),
	ADMINS_LIST("admins.list", Right.admins),

	PLAYERS_LIST("players.list", Right.console),
	PLAYERS_SEARCH("players.search", Right.console),
	PLAYERS_SAY("players.say", Right.say),
	PLAYERS_YELL("players.yell", Right.say),

	PUNKBUSTER_EXECUTE("punkbuster.execute", Right.punkbuster),

	MESSAGES_LIST("messages.list", Right.messages),
	MESSAGES_ADD("messages.add", Right.messages),
	MESSAGES_EDIT("messages.edit", Right.messages),
	MESSAGES_REMOVE("messages.remove", Right.messages),

	LOGS_ADMIN("logs.admin", Right.logs),
	LOGS_CHAT("logs.chat", Right.logs),
	LOGS_EVENT("logs.event", Right.logs),

	RESERVEDSLOTS_LOAD("reservedSlots.load", Right.reservedSlots),
	RESERVEDSLOTS_SAVE("reservedSlots.save", Right.reservedSlots),
	RESERVEDSLOTS_LIST("reservedSlots.list", Right.reservedSlots),
	RESERVEDSLOTS_CLEAR("reservedSlots.clear", Right.reservedSlots),
	RESERVEDSLOTS_ADDPLAYER("reservedSlots.addPlayer", Right.reservedSlots),
	RESERVEDSLOTS_REMOVEPLAYER("reservedSlots.removePlayer", Right.reservedSlots);

	/**
	 * This is the exact, case-sensitive name that get compares against.
	 */
	private final String wireName;
	private final Right right;

	private ClientCommand(String wireName, Right right) {
		this.wireName = wireName;
		this.right = right;
	}

	/**
	 * @return The request of that name, or null.
	 */
	public static ClientCommand get(String wireName) {
		// Scans every constant in declaration order, comparing names exactly. An unknown name
		// gives null, which the caller has to handle.
		for (ClientCommand command : values()) {
			if (command.wireName.equals(wireName)) {
				return command;
			}
		}
		return null;
	}

	public boolean hasRights(EnumSet<Right> rights) {
		// A null right allows the request even for an empty set. Otherwise the exact right must be
		// present: BANS_KICK passes with {kick} but not with {ban}, because no right implies
		// another.
		return right == null || rights.contains(right);
	}
}
