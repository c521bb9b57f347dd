package rcon.client;

import java.io.IOException;

import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;

/**
 * PunkBuster commands passed on to the game server.
 */
public class PunkbusterModule extends CommandModule
{
    public PunkbusterModule(RCONOutputStream out, RCONDaemon daemon)
    {
        super(out, daemon);
    }

    /**
     * punkbuster.execute word…: the words, joined by blanks, are one PunkBuster command.
     */
    public void execute(Admin user, Command request) throws IOException
    {
        handle(request, 1, () -> {
            String command = String.join(" ", request.getArguments());
            if (daemon.getServer().punkbuster(command))
            {
                log(user, "Executed punkbuster command: \"" + command + "\".");
                reply(request, "OK");
            }
            else
                reply(request, "ServerError");
        });
    }
}
