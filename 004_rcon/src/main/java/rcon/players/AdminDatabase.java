package rcon.players;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;

import rcon.database.Database;
import rcon.database.DatabaseModule;

/**
 * The admin accounts: id, guid, username, password (kept as given, the logins hash it with their
 * salt) and rights (names separated by blanks).
 */
public class AdminDatabase extends DatabaseModule {

    public AdminDatabase(Database database, String id) {
        super(database, id);
    }

    /**
     * @return The account of that user name, or null.
     */
    public Admin get(String username) throws SQLException {
        return first(query("SELECT * FROM admins WHERE username = ?", this::parse, username));
    }

    public Admin get(int adminId) throws SQLException {
        return first(query("SELECT * FROM admins WHERE id = ?", this::parse, adminId));
    }

    /**
     * @return The account whose in-game GUID this is, or null for a blank GUID or none.
     */
    public Admin getByGuid(String guid) throws SQLException {
        if (guid == null || guid.isEmpty()) {
            return null;
        }
        return first(query("SELECT * FROM admins WHERE guid = ?", this::parse, guid));
    }

    public ArrayList<Admin> list() throws SQLException {
        return query("SELECT * FROM admins ORDER BY id", this::parse);
    }

    /**
     * @return The new account's id, or -1 if the database gave none.
     */
    public int register(String guid, String username, String password, EnumSet<Right> rights) throws SQLException {
        return insert("INSERT INTO admins (guid, username, password, rights) VALUES (?, ?, ?, ?)", guid, username, password,
                join(rights));
    }

    public boolean setRights(int adminId, EnumSet<Right> rights) throws SQLException {
        return update("UPDATE admins SET rights = ? WHERE id = ?", join(rights), adminId) == 1;
    }

    public boolean setPassword(int adminId, String password) throws SQLException {
        return update("UPDATE admins SET password = ? WHERE id = ?", password, adminId) == 1;
    }

    public boolean setGuid(int adminId, String guid) throws SQLException {
        return update("UPDATE admins SET guid = ? WHERE id = ?", guid, adminId) == 1;
    }

    /**
     * Reads the admin of the current row, by table-qualified labels, so that it also works on joins.
     */
    public Admin parse(ResultSet res) throws SQLException {
        String rights = res.getString("admins.rights").trim();
        return new Admin(res.getInt("admins.id"), res.getString("admins.guid"), res.getString("admins.username"),
                res.getString("admins.password"), Right.parseRights(rights.isEmpty() ? new String[0] : rights.split(" ")));
    }

    private static Admin first(ArrayList<Admin> admins) {
        return admins.isEmpty() ? null : admins.get(0);
    }

    private static String join(EnumSet<Right> rights) {
        StringBuilder sb = new StringBuilder();
        for (Right right : rights) {
            sb.append(right.name()).append(' ');
        }
        return sb.toString().trim();
    }
}
