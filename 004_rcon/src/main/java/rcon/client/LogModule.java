package rcon.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rcon.RCONDaemon;
import rcon.commands.Command;
import rcon.log.AdminLogEntry;
import rcon.log.ChatLogEntry;
import rcon.log.LogDatabase;
import rcon.log.LogEntry;
import rcon.net.RCONOutputStream;
import rcon.players.Admin;

/**
 * Reading the logs. Each request takes start end limit offset: the entries from start to end
 * (epoch seconds, both included), oldest first, at most limit of them after skipping offset.
 */
public class LogModule extends CommandModule
{
    public LogModule(RCONOutputStream out, RCONDaemon daemon)
    {
        super(out, daemon);
    }

    /**
     * logs.admin start end limit offset [adminId]: replies OK count, then time, admin id, admin
     * name and message of each.
     */
    public void admin(Admin user, Command request) throws IOException
    {
        handle(request, 4, () -> {
            LogDatabase logs = daemon.getDatabase().logs;
            List<AdminLogEntry> entries = request.size() > 4
                    ? logs.getAdminLogs(request.getInt(4), request.getInt(0), request.getInt(1), request.getInt(2), request.getInt(3))
                    : logs.getAdminLogs(request.getInt(0), request.getInt(1), request.getInt(2), request.getInt(3));
            ArrayList<String> words = new ArrayList<>();
            for (AdminLogEntry e : entries)
                words.addAll(Arrays.asList(String.valueOf(e.getTime()), String.valueOf(e.getAdmin().getId()),
                        e.getAdmin().getUserName(), e.getMessage()));
            replyList(request, entries.size(), words);
        });
    }

    /**
     * logs.chat start end limit offset: replies OK count, then time, sender, target and message of
     * each.
     */
    public void chat(Admin user, Command request) throws IOException
    {
        handle(request, 4, () -> {
            List<ChatLogEntry> entries = daemon.getDatabase().logs.getChatLogs(request.getInt(0), request.getInt(1),
                    request.getInt(2), request.getInt(3));
            ArrayList<String> words = new ArrayList<>();
            for (ChatLogEntry e : entries)
                words.addAll(Arrays.asList(String.valueOf(e.getTime()), e.getFrom(), e.getTo(), e.getMessage()));
            replyList(request, entries.size(), words);
        });
    }

    /**
     * logs.event start end limit offset: replies OK count, then time and message of each.
     */
    public void event(Admin user, Command request) throws IOException
    {
        handle(request, 4, () -> {
            List<? extends LogEntry> entries = daemon.getDatabase().logs.getEventLogs(request.getInt(0), request.getInt(1),
                    request.getInt(2), request.getInt(3));
            ArrayList<String> words = new ArrayList<>();
            for (LogEntry e : entries)
                words.addAll(Arrays.asList(String.valueOf(e.getTime()), e.getMessage()));
            replyList(request, entries.size(), words);
        });
    }
}
