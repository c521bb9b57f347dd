/*
 * Serves the admin-account requests. Each public method gets the logged-in admin and the parsed
 * request, then runs its work inside handle with an argument count. It reads or changes accounts
 * in the daemon's admin database, logs each change under the acting admin, and answers through
 * reply or replyList. setRights also swaps in a fresh Admin object for any online player on that
 * account, so a running session sees the new rights.
 */
package rcon.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;
import rcon.players.AdminDatabase;
import rcon.players.Player;
import rcon.players.Right;

/**
 * The admin accounts.
 */
public class AdminModule extends CommandModule
{
    public AdminModule(RCONOutputStream out, RCONDaemon daemon)
    {
        super(out, daemon);
    }

    /**
     * admins.setRights id count right…: replies OK and the number of rights stored (unknown names
     * are left out); an online player with that account has them from his next command.
     */
    public void setRights(Admin user, Command request) throws IOException
    {
        handle(request, 2, () -> {
            // The second argument says how many right names follow, so the whole request must have
            // exactly count + 2 words: "7 2 ban kick" passes (4 = 2 + 2), while "7 3 ban kick"
            // throws.
            int count = request.getInt(1);
            if (request.size() != count + 2)
                throw new IllegalArgumentException();
            // Takes the words from index 2 up to, but not including, 2 + count; these are only the
            // right names, without the id and the count.
            String[] names = Arrays.copyOfRange(request.getArguments(), 2, 2 + count);
            EnumSet<Right> rights = Right.parseRights(names);
            // A false result means no account has this id; the method then replies NotFound and
            // returns before touching any online player or writing a log entry.
            if (!daemon.getDatabase().admins.setRights(request.getInt(0), rights))
            {
                reply(request, "NotFound");
                return;
            }
            // Online players on this account still hold the Admin object they logged in with.
            // Replacing it with a fresh copy from the database is what makes the new rights take
            // effect without a new login.
            for (Player player : daemon.getServer().getOnline().getAdmins())
                if (player.getAdmin().getId() == request.getInt(0))
                    player.setAdmin(daemon.getDatabase().admins.get(request.getInt(0)));
            log(user, "Set the rights of admin " + request.get(0) + " to " + rights + ".");
            // The number is the size of the EnumSet, which holds no duplicates, so "ban ban" is
            // stored and counted as 1.
            reply(request, "OK", String.valueOf(rights.size()));
        });
    }

    /**
     * admins.get id|name value: replies OK id guid username count right…
     */
    public void get(Admin user, Command request) throws IOException
    {
        handle(request, 2, () -> {
            AdminDatabase admins = daemon.getDatabase().admins;
            Admin admin;
            // "id" looks the account up by number and "name" by username; any other selector
            // throws IllegalArgumentException.
            if (request.get(0).equals("id"))
                admin = admins.get(request.getInt(1));
            else if (request.get(0).equals("name"))
                admin = admins.get(request.get(1));
            else
                throw new IllegalArgumentException();
            if (admin == null)
            {
                reply(request, "NotFound");
                return;
            }
            // Puts four fixed words first and then the right names in the enum's declaration
            // order. For an account with two rights, the reply is OK, id, guid, username, 2 and
            // then the two names.
            ArrayList<String> words = new ArrayList<>(Arrays.asList(String.valueOf(admin.getId()), admin.getGuid(),
                    admin.getUserName(), String.valueOf(admin.getRights().size())));
            for (Right right : admin.getRights())
                words.add(right.name());
            reply(request, "OK", words.toArray(new String[0]));
        });
    }

    /**
     * admins.setPassword id password
     */
    public void setPassword(Admin user, Command request) throws IOException
    {
        handle(request, 2, () -> {
            if (daemon.getDatabase().admins.setPassword(request.getInt(0), request.get(1)))
            {
                // Only the id goes into the log, never the new password.
                log(user, "Set the password of admin " + request.get(0) + ".");
                reply(request, "OK");
            }
            else
                reply(request, "NotFound");
        });
    }

    /**
     * admins.register guid username password: a new account with the console right; replies OK and
     * its id.
     */
    public void register(Admin user, Command request) throws IOException
    {
        handle(request, 3, () -> {
            AdminDatabase admins = daemon.getDatabase().admins;
            // Registration is refused only when the username is already taken; the lookup is by
            // request.get(1), the username, not by the GUID.
            if (admins.get(request.get(1)) != null)
            {
                reply(request, "AlreadyRegistered");
                return;
            }
            // A new account gets only the console right; any other right must be granted
            // afterwards with setRights.
            int id = admins.register(request.get(0), request.get(1), request.get(2), EnumSet.of(Right.console));
            log(user, "Registered admin " + request.get(1) + ".");
            reply(request, "OK", String.valueOf(id));
        });
    }

    /**
     * admins.edit id guid
     */
    public void edit(Admin user, Command request) throws IOException
    {
        handle(request, 2, () -> {
            if (daemon.getDatabase().admins.setGuid(request.getInt(0), request.get(1)))
            {
                log(user, "Set the GUID of admin " + request.get(0) + " to " + request.get(1) + ".");
                reply(request, "OK");
            }
            else
                reply(request, "NotFound");
        });
    }

    /**
     * admins.list: replies OK count, then id guid username of each.
     */
    public void list(Admin user, Command request) throws IOException
    {
        handle(request, 0, () -> {
            ArrayList<Admin> admins = daemon.getDatabase().admins.list();
            ArrayList<String> words = new ArrayList<>();
            for (Admin admin : admins)
                words.addAll(Arrays.asList(String.valueOf(admin.getId()), admin.getGuid(), admin.getUserName()));
            // The count is the number of admins, not the number of words: two admins give a count
            // of 2 followed by 6 words.
            replyList(request, admins.size(), words);
        });
    }
}
