/*
 * The three punishment kinds; name() is the value stored in bans.type.
 */
package rcon.players;

public enum PunishmentType {
    ban, kick, warn
}
