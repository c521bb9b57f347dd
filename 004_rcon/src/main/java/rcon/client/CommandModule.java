package rcon.client;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rcon.MessageType;
import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;
import rcon.players.Player;

/**
 * Module for every type of command which'll be used for the ClientConnection thread objects.
 */
public abstract class CommandModule
{

    protected RCONOutputStream out;
    protected RCONDaemon daemon;


    public CommandModule(RCONOutputStream out, RCONDaemon rcond)
    {
        this.out = out;
        this.daemon = rcond;
    }

    protected void reply(Command request, String reply, String... arguments) throws IOException
    {
        out.sendCommand(new Command(reply, MessageType.client_response, request.getSeq(), arguments));
    }

    /**
     * Replies OK, the count, then the words of the counted items.
     */
    protected void replyList(Command request, int count, List<String> words) throws IOException
    {
        words.add(0, String.valueOf(count));
        reply(request, "OK", words.toArray(new String[0]));
    }

    protected interface Action
    {
        void run() throws IOException, SQLException;
    }

    /**
     * Runs a request's action when it has at least minArguments arguments; a missing or malformed
     * argument gives InvalidArguments, a database error ServerError.
     */
    protected void handle(Command request, int minArguments, Action action) throws IOException
    {
        try
        {
            if (request.size() < minArguments)
                reply(request, "InvalidArguments");
            else
                action.run();
        }
        catch (IllegalArgumentException | IndexOutOfBoundsException e)
        {
            reply(request, "InvalidArguments");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            reply(request, "ServerError");
        }
    }

    /**
     * @return The one online player whose name holds the text, or null if none or several do.
     */
    protected Player findOnline(String name)
    {
        ArrayList<Player> matches = daemon.getServer().getOnline().getByPartialName(name);
        return matches.size() == 1 ? matches.get(0) : null;
    }

    protected void log(Admin admin, String message)
    {
        // log the users actions
        try
        {
            daemon.getDatabase().logs.admin(admin, message);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
}
