/*
 * Serves the requests on the game server's reserved-slots list by forwarding each one to the
 * server. Every request that can change the list goes through done, which writes a log entry only
 * when the server reports success. The list request replies with the names instead.
 */
package rcon.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;

/**
 * The game server's reserved slots list; each request replies OK, or ServerError when the game
 * server refuses.
 */
public class ReservedSlotsModule extends CommandModule
{
    public ReservedSlotsModule(RCONOutputStream out, RCONDaemon daemon)
    {
        super(out, daemon);
    }

    /**
     * Logs the action only when done is true, so a refused request leaves no log entry; it then
     * replies OK or ServerError.
     */
    private void done(Admin user, Command request, boolean done, String what) throws IOException
    {
        if (done)
            log(user, what);
        reply(request, done ? "OK" : "ServerError");
    }

    public void load(Admin user, Command request) throws IOException
    {
        // load, save and clear run without handle and read no arguments.
        done(user, request, daemon.getServer().loadReservedSlots(), "Loaded the reserved slots.");
    }

    public void save(Admin user, Command request) throws IOException
    {
        done(user, request, daemon.getServer().saveReservedSlots(), "Saved the reserved slots.");
    }

    /**
     * reservedSlots.list: replies OK count, then the names.
     */
    public void list(Admin user, Command request) throws IOException
    {
        List<String> slots = daemon.getServer().getReservedSlots();
        // A null list means the server could not be read, so the reply is ServerError; an empty
        // list gives OK with a count of 0.
        if (slots == null)
            reply(request, "ServerError");
        else
            replyList(request, slots.size(), new ArrayList<>(slots));
    }

    public void clear(Admin user, Command request) throws IOException
    {
        done(user, request, daemon.getServer().clearReservedSlots(), "Cleared the reserved slots.");
    }

    /**
     * reservedSlots.addPlayer name
     */
    public void addPlayer(Admin user, Command request) throws IOException
    {
        // The server call runs first, while the log text is built as an argument; done then logs
        // that text only if the call succeeded.
        handle(request, 1, () -> done(user, request, daemon.getServer().addReservedSlot(request.get(0)),
                "Gave " + request.get(0) + " a reserved slot."));
    }

    /**
     * reservedSlots.removePlayer name
     */
    public void removePlayer(Admin user, Command request) throws IOException
    {
        // Works like addPlayer: the name is passed to the server unchanged, and the log entry is
        // written only if the server accepts.
        handle(request, 1, () -> done(user, request, daemon.getServer().removeReservedSlot(request.get(0)),
                "Took the reserved slot of " + request.get(0) + "."));
    }
}
