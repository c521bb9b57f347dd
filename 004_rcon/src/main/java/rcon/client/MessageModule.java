/*
 * Serves the requests on the rotating server messages, which the game server's ServerMessages
 * object keeps. Each change is logged under the acting admin. Requests that name a message do so
 * by index, and an index that is not present gets the reply NotFound.
 */
package rcon.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.ingame.ServerMessages;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;

/**
 * The rotating server messages, by index from 0.
 */
public class MessageModule extends CommandModule
{
    public MessageModule(RCONOutputStream out, RCONDaemon daemon)
    {
        super(out, daemon);
    }

    private ServerMessages messages()
    {
        return daemon.getServer().getServerMessages();
    }

    /**
     * messages.list: replies OK count, then the messages.
     */
    public void list(Admin user, Command request) throws IOException
    {
        // Runs without handle and reads no arguments. The list is copied into a new ArrayList
        // before it is handed to replyList.
        List<String> messages = messages().list();
        replyList(request, messages.size(), new ArrayList<>(messages));
    }

    /**
     * messages.add text: replies OK and the new message's index.
     */
    public void add(Admin user, Command request) throws IOException
    {
        handle(request, 1, () -> {
            // The reply carries the index that add returns, which the client can then pass to edit
            // or remove.
            int index = messages().add(request.get(0));
            log(user, "Added server message '" + request.get(0) + "'.");
            reply(request, "OK", String.valueOf(index));
        });
    }

    /**
     * messages.edit index text
     */
    public void edit(Admin user, Command request) throws IOException
    {
        handle(request, 2, () -> {
            // getInt reads the index, and a false result from edit means no message has that
            // index.
            if (messages().edit(request.getInt(0), request.get(1)))
            {
                log(user, "Changed server message " + request.get(0) + " to '" + request.get(1) + "'.");
                reply(request, "OK");
            }
            else
                reply(request, "NotFound");
        });
    }

    /**
     * messages.remove index
     */
    public void remove(Admin user, Command request) throws IOException
    {
        handle(request, 1, () -> {
            // As with edit, a false result means no message has that index, so nothing is logged.
            if (messages().remove(request.getInt(0)))
            {
                log(user, "Removed server message " + request.get(0) + ".");
                reply(request, "OK");
            }
            else
                reply(request, "NotFound");
        });
    }
}
