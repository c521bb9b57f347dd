package rcon.players;

import java.util.EnumSet;

/**
 * What an admin may do. console lets one log in to the daemon; report and rank are every player's
 * in game.
 */
public enum Right {
    console, report, rank, say, warn, kick, ban, kill, map, history, punkbuster, admins, config, messages,
    logs, reservedSlots;

    /**
     * Names that match no right are skipped.
     */
    public static EnumSet<Right> parseRights(String[] names) {
        EnumSet<Right> rights = EnumSet.noneOf(Right.class);
        for (String name : names) {
            for (Right right : values()) {
                if (right.name().equals(name)) {
                    rights.add(right);
                }
            }
        }
        return rights;
    }
}
