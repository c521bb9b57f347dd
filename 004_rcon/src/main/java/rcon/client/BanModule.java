/*
 * Serves the requests on bans, kicks and warnings. It looks these up in the daemon's punishment
 * database, adds new ones, edits them and lifts them. When the target is online, it also acts on
 * the game server. Names are resolved to online players through findOnline. Every change is logged
 * under the acting admin, and every lookup is answered through replyPunishments.
 */
package rcon.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.event.BanDuration;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;
import rcon.players.Player;
import rcon.players.Punishment;
import rcon.players.PunishmentDatabase;
import rcon.players.PunishmentType;

/**
 * Bans, kicks and warnings. A punishment goes out as ten words: id, name, EA GUID, type, start,
 * end (0 = never), reason, issuer id, issuer name, enabled.
 */
public class BanModule extends CommandModule
{
    public BanModule(RCONOutputStream out, RCONDaemon daemon)
    {
        super(out, daemon);
    }

    /**
     * bans.list partial|name|eaguid|pbguid|admin value [all]: the punishments found, without "all"
     * only those in force.
     */
    public void list(Admin user, Command request) throws IOException
    {
        handle(request, 2, () -> {
            PunishmentDatabase bans = daemon.getDatabase().bans;
            String value = request.get(1);
            ArrayList<Punishment> found;
            switch (request.get(0))
            {
                // "partial" passes true so that part of a name can match; "name" passes false and
                // needs the whole name.
                case "partial": found = bans.getByName(value, true); break;
                case "name": found = bans.getByName(value, false); break;
                case "eaguid": found = bans.getByEaGuid(value); break;
                case "pbguid": found = bans.getByPbGuid(value); break;
                // Integer.parseInt throws NumberFormatException on a non-number, and that
                // exception is a subclass of IllegalArgumentException.
                case "admin": found = bans.getByAdmin(Integer.parseInt(value)); break;
                default: throw new IllegalArgumentException();
            }
            // Unless the third word is "all", the list drops any punishment that is disabled or
            // whose end has already passed. The end is compared in epoch seconds, and 0 never
            // expires. An end of 1000 is dropped once the time reaches 1000, because the test uses
            // <=.
            if (request.size() < 3 || !request.get(2).equals("all"))
                found.removeIf(p -> !p.isEnabled() || (p.getEnd() != 0 && p.getEnd() <= System.currentTimeMillis() / 1000));
            replyPunishments(request, found);
        });
    }

    /**
     * bans.history amount [ban|kick|warn…]: at most amount punishments of those types (all types
     * if none given).
     */
    public void history(Admin user, Command request) throws IOException
    {
        handle(request, 1, () -> {
            EnumSet<PunishmentType> types = EnumSet.noneOf(PunishmentType.class);
            // Type names start at the second word. PunishmentType.valueOf is case-sensitive and
            // throws IllegalArgumentException on an unknown name.
            for (int i = 1; i < request.size(); i++)
                types.add(PunishmentType.valueOf(request.get(i)));
            // With no type words given, every type is included.
            if (types.isEmpty())
                types = EnumSet.allOf(PunishmentType.class);
            replyPunishments(request, daemon.getDatabase().bans.getLast(types, request.getInt(0)));
        });
    }

    /**
     * bans.get id
     */
    public void get(Admin user, Command request) throws IOException
    {
        handle(request, 1, () -> {
            Punishment p = daemon.getDatabase().bans.get(request.getInt(0));
            if (p == null)
                reply(request, "NotFound");
            else
                replyPunishments(request, List.of(p));
        });
    }

    /**
     * bans.ban player duration reason: duration is moment, hour, day, week, month or perm. An
     * online player (name or part of it) is told and kicked; any other name is banned as given.
     */
    public void ban(Admin user, Command request) throws IOException
    {
        handle(request, 3, () -> {
            // The name is lowercased first, so "PERM" works like "perm"; an unknown duration makes
            // valueOf throw IllegalArgumentException.
            BanDuration duration = BanDuration.valueOf(request.get(1).toLowerCase());
            String reason = request.get(2);
            Player player = findOnline(request.get(0));
            boolean online = player != null;
            // When nobody online matches, a Player is built from the name exactly as given, so an
            // offline ban is still stored.
            if (!online)
                player = new Player(request.get(0));
            Punishment p = Punishment.ban(player, duration.getDuration(), reason, user);
            daemon.getDatabase().bans.add(p);
            // Only an online player is banned on the game server. It is sent the text that
            // getReason returns for the reason, not the raw reason word.
            if (online)
                daemon.getServer().ban(player, daemon.getDatabase().bans.getReason(reason), duration.name());
            log(user, "Banned '" + player.getName() + "' for " + reason + ". Duration: " + duration.name() + ".");
            // The id is read after add has run.
            reply(request, "OK", String.valueOf(p.getId()));
        });
    }

    /**
     * bans.kick player reason (online players only)
     */
    public void kick(Admin user, Command request) throws IOException
    {
        punish(user, request, PunishmentType.kick);
    }

    /**
     * bans.warn player reason (online players only)
     */
    public void warn(Admin user, Command request) throws IOException
    {
        punish(user, request, PunishmentType.warn);
    }

    /**
     * Shared body of kick and warn. Any type other than kick is handled as a warning, and those
     * two are the only types passed in.
     */
    private void punish(Admin user, Command request, PunishmentType type) throws IOException
    {
        handle(request, 2, () -> {
            Player player = findOnline(request.get(0));
            // When the target is not online, nothing is stored and nothing is sent to the server.
            if (player == null)
            {
                reply(request, "PlayerNotFound");
                return;
            }
            String reason = request.get(1);
            Punishment p = type == PunishmentType.kick ? Punishment.kick(player, reason, user) : Punishment.warn(player, reason, user);
            daemon.getDatabase().bans.add(p);
            String text = daemon.getDatabase().bans.getReason(reason);
            // The punishment is recorded before the game server is told, using the text that
            // getReason returns for the reason.
            if (type == PunishmentType.kick)
                daemon.getServer().kick(player, text);
            else
                daemon.getServer().warn(player, text);
            log(user, (type == PunishmentType.kick ? "Kicked '" : "Warned '") + player.getName() + "' for " + reason + ".");
            reply(request, "OK", String.valueOf(p.getId()));
        });
    }

    /**
     * bans.edit id end reason: end in epoch seconds, 0 for never.
     */
    public void edit(Admin user, Command request) throws IOException
    {
        handle(request, 3, () -> {
            PunishmentDatabase bans = daemon.getDatabase().bans;
            Punishment p = bans.get(request.getInt(0));
            if (p == null)
            {
                reply(request, "NotFound");
                return;
            }
            // Long.parseLong throws NumberFormatException on a non-number; this happens before
            // setReason, so a bad end changes nothing.
            p.setEnd(Long.parseLong(request.get(1)));
            p.setReason(request.get(2));
            // setEnd and setReason only change the object in memory; save is the call that writes
            // them to the database.
            bans.save(p);
            log(user, "Edited punishment " + p.getId() + " of '" + p.getName() + "'.");
            reply(request, "OK");
        });
    }

    /**
     * bans.remove id: the punishment stays in the history, no longer in force.
     */
    public void remove(Admin user, Command request) throws IOException
    {
        handle(request, 1, () -> {
            // A false result means no punishment has this id.
            if (daemon.getDatabase().bans.remove(request.getInt(0)))
            {
                log(user, "Lifted punishment " + request.get(0) + ".");
                reply(request, "OK");
            }
            else
                reply(request, "NotFound");
        });
    }

    private void replyPunishments(Command request, List<Punishment> punishments) throws IOException
    {
        ArrayList<String> words = new ArrayList<>();
        for (Punishment p : punishments)
        {
            // Builds the ten words in a fixed order: id, name, EA GUID, type, start, end, reason,
            // issuer id, issuer name, and enabled. String.valueOf writes enabled as "true" or
            // "false".
            words.addAll(List.of(String.valueOf(p.getId()), p.getName(), p.getEaGuid(), p.getType().name(),
                    String.valueOf(p.getStart()), String.valueOf(p.getEnd()), p.getReason(),
                    String.valueOf(p.getIssuer().getId()), p.getIssuer().getUserName(), String.valueOf(p.isEnabled())));
        }
        // The count passed is the number of punishments: two of them give a count of 2 followed by
        // 20 words.
        replyList(request, punishments.size(), words);
    }
}
