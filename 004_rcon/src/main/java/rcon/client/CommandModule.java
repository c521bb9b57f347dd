package rcon.client;

import java.io.IOException;
import java.sql.SQLException;

import rcon.MessageType;
import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;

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
