package rcon.players;

import java.util.ArrayList;
import java.util.HashMap;

import rcon.commands.Command;

/**
 * What the game server tells about one player (name, guid, team, squad, kills, deaths, score, …).
 * It comes in a block of words: the field count, the field names, the player count, then the
 * values player by player.
 */
public class PlayerInfo {

    private final HashMap<String, String> fields = new HashMap<>();

    public String getName() {
        return fields.get("name");
    }

    /**
     * @return The value of the named field, or null when the server did not send it.
     */
    public String get(String field) {
        return fields.get(field);
    }

    /**
     * @return The players of the block that starts at the first argument.
     */
    public static ArrayList<PlayerInfo> parse(Command command) {
        return parse(command, 0);
    }

    /**
     * @return The one player of the block after the player name (first argument), or null.
     */
    public static PlayerInfo parseSingle(Command event) {
        ArrayList<PlayerInfo> list = parse(event, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    private static ArrayList<PlayerInfo> parse(Command command, int offset) {
        ArrayList<PlayerInfo> list = new ArrayList<>();
        if (command.size() <= offset) {
            return list;
        }
        int fieldCount = command.getInt(offset);
        int players = command.getInt(offset + fieldCount + 1);
        int values = offset + fieldCount + 2;
        for (int p = 0; p < players; p++) {
            PlayerInfo info = new PlayerInfo();
            for (int f = 0; f < fieldCount; f++) {
                info.fields.put(command.get(offset + 1 + f), command.get(values + p * fieldCount + f));
            }
            list.add(info);
        }
        return list;
    }
}
