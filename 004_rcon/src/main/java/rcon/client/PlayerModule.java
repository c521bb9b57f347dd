package rcon.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;
import rcon.players.Player;

/**
 * The players online and those seen before; saying to them.
 */
public class PlayerModule extends CommandModule
{
    public PlayerModule(RCONOutputStream out, RCONDaemon daemon)
    {
        super(out, daemon);
    }

    /**
     * players.list: replies OK count, then name, EA GUID, PB GUID and IP of each online player.
     */
    public void list(Admin user, Command request) throws IOException
    {
        ArrayList<Player> players = daemon.getServer().getOnline().getPlayers();
        ArrayList<String> words = new ArrayList<>();
        for (Player p : players)
            words.addAll(Arrays.asList(p.getName(), p.getEaGuid(), p.getPbGuid(), p.getIp()));
        replyList(request, players.size(), words);
    }

    /**
     * players.search partial text offset limit: replies OK count, then id, name, GUID and IP of
     * each player seen whose name holds the text.
     */
    public void search(Admin user, Command request) throws IOException
    {
        handle(request, 4, () -> {
            if (!request.get(0).equals("partial"))
                throw new IllegalArgumentException();
            ArrayList<Player> players = daemon.getDatabase().players.search(request.get(1), request.getInt(2), request.getInt(3));
            ArrayList<String> words = new ArrayList<>();
            for (Player p : players)
                words.addAll(Arrays.asList(String.valueOf(p.getId()), p.getName(), p.getEaGuid(), p.getIp()));
            replyList(request, players.size(), words);
        });
    }

    /**
     * players.say player text: to one online player (name or part of it).
     */
    public void say(Admin user, Command request) throws IOException
    {
        handle(request, 2, () -> {
            Player player = findOnline(request.get(0));
            if (player == null)
                reply(request, "PlayerNotFound");
            else if (daemon.getServer().say(request.get(1), player))
            {
                log(user, "Said '" + request.get(1) + "' to '" + player.getName() + "'.");
                reply(request, "OK");
            }
            else
                reply(request, "ServerError");
        });
    }

    /**
     * players.yell text: to all players.
     */
    public void yell(Admin user, Command request) throws IOException
    {
        handle(request, 1, () -> {
            if (daemon.getServer().say(request.get(0)))
            {
                log(user, "Yelled '" + request.get(0) + "' to everyone.");
                reply(request, "OK");
            }
            else
                reply(request, "ServerError");
        });
    }
}
