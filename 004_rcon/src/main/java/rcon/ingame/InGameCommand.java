package rcon.ingame;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rcon.players.Right;

/**
 * The commands players type in the chat, each with the right it needs and its syntax. The name
 * after the '!' is matched without regard to case.
 */
public enum InGameCommand {
	nextMap(Right.map, "", ""),
	restart(Right.map, "", ""),
	whisper(Right.say, "(\\S+)\\s+(.+)", " <player> <text>"),
	warn(Right.warn, "(\\S+)\\s+(.+)", " <player> <reason>"),
	kick(Right.kick, "(\\S+)\\s+(.+)", " <player> <reason>"),
	ban(Right.ban, "(\\S+)\\s+(.+)\\s+(\\S+)", " <player> <reason> <moment|hour|day|week|month|perm>"),
	kill(Right.kill, "(\\S+)", " <player>"),
	yell(Right.say, "(.+)", " <text>"),
	adminChat(Right.say, "(.+)", " <text>"),
	history(Right.history, "(\\S+)", " <player>"),
	report(Right.report, "(.*)", " <description>"),
	rank(Right.rank, "", ""),
	pb(Right.punkbuster, "(.+)", " <command>");

	private final Right right;
	private final Pattern pattern;
	private final String syntax;

	private InGameCommand(Right right, String arguments, String syntax) {
		this.right = right;
		this.pattern = Pattern.compile("^!" + name() + (arguments.isEmpty() ? "" : "\\s*" + arguments) + "\\s*$",
				Pattern.CASE_INSENSITIVE);
		this.syntax = "!" + name() + syntax;
	}

	/**
	 * @param message A chat line starting with '!'.
	 * @return The command it names, or null.
	 */
	public static InGameCommand get(String message) {
		String name = message.substring(1).split("\\s", 2)[0];
		for (InGameCommand command : values()) {
			if (command.name().equalsIgnoreCase(name)) {
				return command;
			}
		}
		return null;
	}

	public boolean hasRights(EnumSet<Right> rights) {
		return rights.contains(right);
	}

	public Matcher match(String message) {
		return pattern.matcher(message);
	}

	public String getSyntax() {
		return syntax;
	}
}
