/*
 * Serves one network client on its own thread. run reads commands from the RCON input stream,
 * looks each up as a ClientCommand and hands it either to a handler in this class or to one of
 * eight modules that share this connection's output stream and daemon. Replies carry the request's
 * sequence number so the client can pair them with requests. Login is a two-step challenge: a salt
 * issued by one LOGIN_HASHED call is kept in a field and checked by the next, and a successful
 * login stores the Admin whose rights then gate every later command. The loop ends when an
 * exception escapes it, after which the client handler is told of the disconnect.
 */
package rcon.client;

import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Iterator;

import rcon.Hex;
import rcon.MessageType;
import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.net.RCONInputStream;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;
import rcon.players.Right;
import rcon.server.GameServer;

/**
 * Class which will be associated with a client connecting to the server over the network. The
 * client will be connected to the daemon and all it's requests will be responded to.
 */
public class ClientConnection extends Thread
{
    /**
     * Number of random bytes in each login salt issued by parseLogin.
     */
    private static final int SEED_LENGTH = 16;
    /**
     * Shared by every connection and created once in the static block; its output becomes login
     * salts.
     */
    private static SecureRandom random;

    static
    {
        try
        {
            // Requests the SHA1PRNG algorithm by name; getInstance throws NoSuchAlgorithmException
            // when no installed provider offers it.
            random = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    private Socket socket;
    /**
     * The logged-in admin, or null before login and after logout; run derives the rights for every
     * command from it.
     */
    private Admin user;

    /**
     * Salt issued by the last argument-less login request and waiting to be checked by a
     * two-argument one; null when none is pending, and reset after each check attempt.
     */
    private byte[] salt;

    private RCONInputStream in;

    private RCONOutputStream out;

    private RCONDaemon daemon;

    /**
     * Owner of all connections; told when this one ends and asked for the client count in daemon
     * status.
     */
    private ClientHandler clients;

    /**
     * Each module writes its replies to the same output stream as this class's own handlers, so
     * all replies for this client go out on one stream.
     */
    private BanModule bans;
    private AdminModule admins;
    private ConfigModule config;
    private PlayerModule players;
    private PunkbusterModule punkbuster;
    private MessageModule messages;
    private LogModule logs;
    private ReservedSlotsModule reservedSlots;


    public ClientConnection(Socket s, ClientHandler client_handler, RCONDaemon daemon) throws IOException
    {
        socket = s;
        in = new RCONInputStream(s.getInputStream());
        out = new RCONOutputStream(s.getOutputStream());
        clients = client_handler;
        this.daemon = daemon;

        // No one is logged in and no salt is pending until the client starts a login.
        user = null;
        salt = null;

        bans = new BanModule(out, daemon);
        admins = new AdminModule(out, daemon);
        config = new ConfigModule(out, daemon);
        players = new PlayerModule(out, daemon);
        punkbuster = new PunkbusterModule(out, daemon);
        messages = new MessageModule(out, daemon);
        logs = new LogModule(out, daemon);
        reservedSlots = new ReservedSlotsModule(out, daemon);
    }

    @Override
    public void run()
    {
        try
        {
            // isConnected stays true once the socket has connected, even after it is closed, so
            // the loop is left only by an exception, such as readCommand failing after quit closes
            // the socket.
            while (socket.isConnected())
            {
                // Blocks until the client sends a complete command; before login the rights used
                // below are the empty set.
                Command request = in.readCommand();
                // find command
                ClientCommand cmd = ClientCommand.get(request.getName());
                // get rights
                EnumSet<Right> rights = (user == null ? EnumSet.noneOf(Right.class) : user.getRights());
                // connected to a server, known command and sufficient rights
                if (cmd != null && (daemon.getServer() != null || isDaemonCommand(cmd)) && cmd.hasRights(rights))
                {
                    // Reached only for a known command whose rights check passed and, unless it is
                    // a daemon command, while a game server is attached; each case passes the
                    // request and the current user to its handler.
                    switch (cmd)
                    {

                        /* Daemon Commands */

                        case VERSION:
                            // These seven daemon cases are the same seven that isDaemonCommand
                            // lists, so they run even when no game server is attached.
                            parseVersion(user, request);
                            break;
                        case QUIT:
                            parseQuit(user, request);
                            break;
                        case LOGIN_HASHED:
                            parseLogin(user, request);
                            break;
                        case LOGOUT:
                            parseLogout(user, request);
                            break;
                        case SHUTDOWN:
                            parseShutdown(user, request);
                            break;
                        case DAEMON_STATUS:
                            daemonStatus(user, request);
                            break;
                        case SERVER_STATUS:
                            serverStatus(user, request);
                            break;


                        /* Config manager */

                        case CONFIG_SET:
                            // Module handlers receive the current user, which is null when the
                            // command's rights check passes with the empty set.
                            config.set(user, request);
                            break;
                        case CONFIG_GET:
                            config.get(user, request);
                            break;
                        case CONFIG_CLEAR:
                            config.clear(user, request);
                            break;
                        case CONFIG_LIST:
                            config.list(user, request);
                            break;
                        case CONFIG_ALL:
                            config.all(user, request);
                            break;

                        /* Ban manager */

                        case BANS_LIST:
                            bans.list(user, request);
                            break;
                        case BANS_HISTORY:
                            bans.history(user, request);
                            break;
                        case BANS_REMOVE:
                            bans.remove(user, request);
                            break;
                        case BANS_BAN:
                            bans.ban(user, request);
                            break;
                        case BANS_KICK:
                            bans.kick(user, request);
                            break;
                        case BANS_EDIT:
                            bans.edit(user, request);
                            break;
                        case BANS_GET:
                            bans.get(user, request);
                            break;
                        case BANS_WARN:
                            bans.warn(user, request);
                            break;

                        /* Admin manager */

                        case ADMINS_SET_RIGHTS:
                            admins.setRights(user, request);
                            break;
                        case ADMINS_GET:
                            admins.get(user, request);
                            break;
                        case ADMINS_SET_PASSWORD:
                            admins.setPassword(user, request);
                            break;
                        case ADMINS_REGISTER:
                            admins.register(user, request);
                            break;
                        case ADMINS_EDIT:
                            admins.edit(user, request);
                            break;
                        case ADMINS_LIST:
                            admins.list(user, request);
                            break;

                        /* Player manager */

                        case PLAYERS_LIST:
                            players.list(user, request);
                            break;
                        case PLAYERS_SEARCH:
                            players.search(user, request);
                            break;
                        case PLAYERS_SAY:
                            players.say(user, request);
                            break;
                        case PLAYERS_YELL:
                            players.yell(user, request);
                            break;

                        /* Punkbuster manager */

                        case PUNKBUSTER_EXECUTE:
                            punkbuster.execute(user, request);
                            break;

                        /* Message manager */

                        case MESSAGES_LIST:
                            messages.list(user, request);
                            break;
                        case MESSAGES_ADD:
                            messages.add(user, request);
                            break;
                        case MESSAGES_EDIT:
                            messages.edit(user, request);
                            break;
                        case MESSAGES_REMOVE:
                            messages.remove(user, request);
                            break;

                        /* Log manager */

                        case LOGS_ADMIN:
                            logs.admin(user, request);
                            break;
                        case LOGS_CHAT:
                            logs.chat(user, request);
                            break;
                        case LOGS_EVENT:
                            logs.event(user, request);
                            break;

                        /* Reserved slots manager */

                        case RESERVEDSLOTS_LOAD:
                            reservedSlots.load(user, request);
                            break;
                        case RESERVEDSLOTS_SAVE:
                            reservedSlots.save(user, request);
                            break;
                        case RESERVEDSLOTS_LIST:
                            reservedSlots.list(user, request);
                            break;
                        case RESERVEDSLOTS_CLEAR:
                            reservedSlots.clear(user, request);
                            break;
                        case RESERVEDSLOTS_ADDPLAYER:
                            reservedSlots.addPlayer(user, request);
                            break;
                        case RESERVEDSLOTS_REMOVEPLAYER:
                            reservedSlots.removePlayer(user, request);
                            break;

                        // Only reached for a ClientCommand constant that has no case here.
                        default:
                            reply(request, "InvalidCommand");
                            break;
                    }
                }
                else
                {
                    // Picks which check failed, in order: no server for an unknown or non-daemon
                    // command gives NotConnected, then an unknown command gives InvalidCommand,
                    // and otherwise the rights check failed, giving NotAuthorized. For example an
                    // unknown name sent while no server is attached replies NotConnected rather
                    // than InvalidCommand.
                    if (daemon.getServer() == null && (cmd == null || !isDaemonCommand(cmd)))
                        reply(request, "NotConnected");
                    else if (cmd == null)
                        reply(request, "InvalidCommand");
                    else
                        reply(request, "NotAuthorized");
                }
            }
        }
        catch (IOException e)
        {
            // done, closing
            System.out.println("Client connection closed.");
        }
        finally
        {
            // Runs on both normal and exceptional exit so the handler can drop this connection;
            // close may also call it if this thread does not end in time.
            clients.onClientDisconnect(this);
        }
    }

    /**
     * Replies OK followed by eight strings in fixed order: host, port, game mode, map, online
     * count, maximum players, rounds played and total rounds.
     */
    private void serverStatus(Admin user, Command request) throws IOException
    {
        // SERVER_STATUS is a daemon command, so dispatch lets it through without a server; this
        // branch answers that case.
        if (daemon.getServer() == null)
            reply(request, "ServerOffline");
        else
        {
            // Read once into a local so every field comes from the same server object.
            GameServer server = daemon.getServer();
            String host = server.getHost();
            String port = String.valueOf(server.getPort());
            String mode = server.getGameMode();
            String map = server.getMap();
            // The online count is the size of the server's online collection at this moment.
            String online = String.valueOf(server.getOnline().size());
            String max = String.valueOf(server.getMaxPlayerCount());
            String round = String.valueOf(server.getRoundsPlayed());
            String rounds = String.valueOf(server.getRoundsTotal());

            // send response :)
            reply(request, "OK", host, port, mode, map, online, max, round, rounds);
        }
    }

    /**
     * Replies OK with the daemon's start value, the server connection time and the current client
     * count; the connection time is -1 when no game server is attached.
     */
    private void daemonStatus(Admin user, Command request) throws IOException
    {
        String start = String.valueOf(daemon.getStarted());
        String connect = "-1";

        if (daemon.getServer() != null)
            connect = String.valueOf(daemon.getServer().getConnectionTime());

        // this.clients is required because the local named clients is already in scope in its own
        // initializer and would shadow the field.
        String clients = String.valueOf(this.clients.getClientCount());

        reply(request, "OK", start, connect, clients);
    }

    /**
     * Replies with a fixed name and version string, whatever the user or arguments.
     */
    private void parseVersion(Admin user, Command request) throws IOException
    {
        reply(request, "OK", "TGAC", "0.1");
    }

    /**
     * Challenge-response login in two calls: with no arguments it issues a fresh salt, with a name
     * and hashed password it checks them against that salt. Trace: the client sends login.hashed
     * and gets OK plus hex salt S; it then sends the name and Hex.hashPassword(password, S); here
     * Hex.hashPassword(storedPassword, Hex.toHex(salt)) is computed and compared ignoring case.
     * Any other argument count replies InvalidArguments and drops the salt.
     */
    private void parseLogin(Admin user, Command request) throws IOException
    {
        // if the arglist is zero we return 'OK' + 1 salt
        if (request.size() == 0)
        {
            // A new array each time, so a second argument-less request replaces any pending salt.
            salt = new byte[SEED_LENGTH];
            random.nextBytes(salt);

            reply(request, "OK", Hex.toHex(salt));
        }
        // If there are 2 args we check for validity
        else if (request.size() == 2)
        {
            // if there is no salt throw an error
            if (salt == null)
                reply(request, "MissingSalt");
            else
            {
                // get name and the hashed password
                String name = request.get(0);
                String pass = request.get(1);
                // The salt is cleared after this block whatever the outcome, including a database
                // error, so each salt allows only one password check.
                try
                {
                    // db lookup
                    Admin admin = daemon.getDatabase().admins.get(name);
                    // user found?
                    if (admin == null)
                        reply(request, "InvalidLogin");
                    else
                    {
                        // now hash the saved password
                        String shouldBe = Hex.hashPassword(admin.getPassword(), Hex.toHex(salt));
                        // match?
                        if (pass.equalsIgnoreCase(shouldBe))
                        {
                            // does the admin have the console permission right
                            if (admin.hasRight(Right.console))
                            {
                                // Set only after both the password and the console right match; a
                                // later failed login leaves an existing user in place.
                                this.user = admin;
                                // get the rights
                                EnumSet<Right> rights = admin.getRights();
                                // Reply arguments are the count followed by the right names; for
                                // example an admin with two rights gets ["2", first name, second
                                // name], in the EnumSet's iteration order, which is the enum's
                                // declaration order.
                                String[] arguments = new String[rights.size() + 1];
                                Iterator<Right> it = rights.iterator();
                                arguments[0] = String.valueOf(rights.size());
                                // fill in the right array :)
                                for (int i = 1; i <= rights.size(); i++)
                                    arguments[i] = it.next().name();

                                // add logs entry
                                daemon.getDatabase().logs.admin(admin, "Logged in on console.");

                                // send rights :)
                                reply(request, "OK", arguments);

                            }
                            else
                                reply(request, "NotAuthorized");
                        }
                        else
                            reply(request, "InvalidLogin");
                    }
                }
                catch (SQLException e)
                {
                    // Errors from both the admin lookup and the log write reply ServerError.
                    reply(request, "ServerError");
                    e.printStackTrace();
                }
                // clear old salt :)
                salt = null;
            }
        }
        else
        {
            // A wrong argument count also discards a pending salt, so the client must request a
            // new one before trying again.
            reply(request, "InvalidArguments");
            salt = null;
        }
    }

    /**
     * Clears the login so the next command's rights are the empty set; replies OK even when no one
     * was logged in.
     */
    private void parseLogout(Admin user, Command request) throws IOException
    {
        // logout. based on trust
        this.user = null;
        reply(request, "OK");
    }

    /**
     * The reply is sent before closing so the client receives it; the closed socket then makes the
     * next read in run throw and end the loop.
     */
    private void parseQuit(Admin user, Command request) throws IOException
    {
        // here we just close the socket
        reply(request, "OK");
        socket.close();
    }

    /**
     * Replies OK and closes only this client's socket, the same steps as quit.
     */
    private void parseShutdown(Admin user, Command request) throws IOException
    {
        reply(request, "OK");
        socket.close();
    }

    // utilities
    private static boolean isDaemonCommand(ClientCommand cmd)
    {
        // These seven commands need no attached game server; the list has to match the daemon
        // cases in run's switch, or commands would be accepted or refused inconsistently.
        switch (cmd)
        {
            case VERSION:
            case QUIT:
            case LOGIN_HASHED:
            case LOGOUT:
            case SHUTDOWN:
            case DAEMON_STATUS:
            case SERVER_STATUS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Wraps the reply as a client response carrying the request's sequence number, so the client
     * can match it to the request it answers.
     */
    private void reply(Command request, String reply, String... arguments) throws IOException
    {
        // for speeding up and shortening code
        out.sendCommand(new Command(reply, MessageType.client_response, request.getSeq(), arguments));
    }

    /**
     * Closes the socket from another thread so run's pending read fails, waits up to one second
     * for this thread to end, and if it is still alive tells the handler itself.
     */
    public void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            // ignore ofcourse
        }
        finally
        {
            // wait a while
            try
            {
                // An interrupt cuts the wait short and is ignored.
                this.join(1000);
            }
            catch (InterruptedException ex)
            {
            }
            // hard disconnect client ;)
            if (this.isAlive())
                clients.onClientDisconnect(this);
        }

    }
}
