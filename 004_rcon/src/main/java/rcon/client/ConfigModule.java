package rcon.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;
import rcon.server.Configuration;
import rcon.server.GameServer;

/**
 * The values the daemon keeps for the game server's variables (set on the server at once and by
 * the synchroniser).
 */
public class ConfigModule extends CommandModule
{
    public ConfigModule(RCONOutputStream out, RCONDaemon daemon)
    {
        super(out, daemon);
    }

    private Configuration config()
    {
        return daemon.getServer().getConfiguration();
    }

    /**
     * config.set variable value: set on the game server, and kept if it accepts (else ServerError).
     */
    public void set(Admin user, Command request) throws IOException
    {
        handle(request, 2, () -> {
            if (!daemon.getServer().setVariable(request.get(0), request.get(1)))
            {
                reply(request, "ServerError");
                return;
            }
            config().set(request.get(0), request.get(1));
            log(user, "Set " + request.get(0) + " to '" + request.get(1) + "'.");
            reply(request, "OK");
        });
    }

    /**
     * config.get variable: replies OK and the value kept, or NotSet.
     */
    public void get(Admin user, Command request) throws IOException
    {
        handle(request, 1, () -> {
            String value = config().get(request.get(0));
            if (value == null)
                reply(request, "NotSet");
            else
                reply(request, "OK", value);
        });
    }

    /**
     * config.clear variable: no longer kept (the server keeps its value).
     */
    public void clear(Admin user, Command request) throws IOException
    {
        handle(request, 1, () -> {
            if (config().clear(request.get(0)))
            {
                log(user, "Cleared " + request.get(0) + ".");
                reply(request, "OK");
            }
            else
                reply(request, "NotSet");
        });
    }

    /**
     * config.list: replies OK count, then the variables kept.
     */
    public void list(Admin user, Command request) throws IOException
    {
        TreeMap<String, String> all = config().getAll();
        replyList(request, all.size(), new ArrayList<>(all.keySet()));
    }

    /**
     * config.all: replies OK count, then each variable kept, its value kept and its value on the
     * game server now.
     */
    public void all(Admin user, Command request) throws IOException
    {
        GameServer server = daemon.getServer();
        TreeMap<String, String> all = config().getAll();
        ArrayList<String> words = new ArrayList<>();
        for (Map.Entry<String, String> e : all.entrySet())
        {
            String current = server.getVariable(e.getKey());
            words.addAll(Arrays.asList(e.getKey(), e.getValue(), current == null ? "" : current));
        }
        replyList(request, all.size(), words);
    }
}
