/*
 * Reads and writes punishments in the bans table, joining each row with its issuer in admins so
 * that parse can build both the Admin and the Punishment from a single row. Each method takes a
 * connection, runs one prepared statement and closes the connection, statement and result set in
 * finally, so every returned list is fully built before closing. No method here deletes a ban row:
 * remove only clears its enabled flag. A separate reasons table maps lowercase shortcuts to full
 * reason texts.
 */
package rcon.players;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumSet;

import rcon.database.Database;
import rcon.database.DatabaseModule;

public class PunishmentDatabase extends DatabaseModule {
    public PunishmentDatabase(Database database, String id) {
        super(database, id);
    }
    
    public ArrayList<Punishment> getActive(Player player, PunishmentType type) throws SQLException{
        // A row matches if any one of its non-empty identifiers equals the player's, so a ban
        // stored with only a name still catches that name. The CHAR_LENGTH checks keep blank
        // stored fields from matching a player whose field is also blank. The row must also have
        // the given type, be enabled, and be either permanent (endtime 0) or end after now. The
        // comma join drops bans whose issuer has no admins row.
        String query = "SELECT * FROM bans, admins WHERE ((bans.eaguid = ? AND CHAR_LENGTH(bans.eaguid) > 0) OR (bans.pbguid = ? AND CHAR_LENGTH(bans.pbguid) > 0)"
                + " OR (bans.name = ? AND CHAR_LENGTH(bans.name) > 0) ) AND bans.type = ? AND admins.id = bans.issuer AND (bans.endtime > ? OR bans.endtime = 0) AND bans.enabled = TRUE";
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, player.getEaGuid());
            stmt.setString(2, player.getPbGuid());
            stmt.setString(3, player.getName());
            stmt.setString(4, type.name());
            // Current time in seconds, the same unit as endtime. A row with endtime 5300 is active
            // at 5299 but not at 5300.
            stmt.setLong(5, System.currentTimeMillis() / 1000);

            result = stmt.executeQuery();

            return parsePunishments(result);
        } finally {
            close(con, stmt, result);
        }
    }
    
    public ArrayList<Punishment> getByPlayer(Player player) throws SQLException{
        // Unlike getActive, this includes disabled and expired rows; blank identifiers are still
        // excluded.
        String query = "SELECT * FROM bans, admins WHERE ((bans.eaguid = ? AND CHAR_LENGTH(bans.eaguid) > 0) OR (bans.pbguid = ? AND CHAR_LENGTH(bans.pbguid) > 0)"
                + " OR (bans.name = ? AND CHAR_LENGTH(bans.name) > 0) ) AND admins.id = bans.issuer";
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, player.getEaGuid());
            stmt.setString(2, player.getPbGuid());
            stmt.setString(3, player.getName());

            result = stmt.executeQuery();

            return parsePunishments(result);
        } finally {
            close(con, stmt, result);
        }
    }
    
    /**
     * With partial set, the name becomes a prefix pattern, so "Bob" also returns rows for "Bobby".
     * Disabled and expired rows are included.
     */
    public ArrayList<Punishment> getByName(String name, boolean partial) throws SQLException{
        String query;
        if(partial)
            query = "SELECT * FROM bans, admins WHERE admins.id = bans.issuer AND bans.name LIKE ?";
        else
            query = "SELECT * FROM bans, admins WHERE bans.name = ? AND admins.id = bans.issuer";
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement(query);
            if(partial)
                stmt.setString(1, name+"%");
            else
                stmt.setString(1, name);

            result = stmt.executeQuery();

            return parsePunishments(result);
        } finally {
            close(con, stmt, result);
        }
    }
    
    /**
     * There is no length check here, unlike getActive, so an empty guid matches every row stored
     * with an empty guid.
     */
    public ArrayList<Punishment> getByPbGuid(String guid) throws SQLException{
        String query = "SELECT * FROM bans, admins WHERE bans.pbguid = ? AND admins.id = bans.issuer";
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, guid);

            result = stmt.executeQuery();

            return parsePunishments(result);
        } finally {
            close(con, stmt, result);
        }
    }
    
    public ArrayList<Punishment> getByEaGuid(String guid) throws SQLException{
        String query = "SELECT * FROM bans, admins WHERE bans.eaguid = ? AND admins.id = bans.issuer";
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, guid);

            result = stmt.executeQuery();

            return parsePunishments(result);
        } finally {
            close(con, stmt, result);
        }
    }
    
    /**
     * Returns every row issued by this admin id, whatever its type, enabled flag or end time.
     */
    public ArrayList<Punishment> getByAdmin(int adminId) throws SQLException{
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement("SELECT * FROM bans, admins WHERE bans.issuer = ? AND admins.id = bans.issuer");
            stmt.setInt(1, adminId);

            result = stmt.executeQuery();

            return parsePunishments(result);
        } finally {
            close(con, stmt, result);
        }
    }
    
    /**
     * Returns at most amount rows of the given types, the latest issued first.
     */
    public ArrayList<Punishment> getLast(EnumSet<PunishmentType> types, int amount) throws SQLException{
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            // Emits one placeholder per type. For example, {ban, warn} gives "IN (?, ?)", and the
            // LIMIT placeholder then becomes parameter 3.
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM bans, admins WHERE bans.type IN (");
            for(int i = 0; i < types.size(); i++){
                if(i != 0) sb.append(", ");
                sb.append("?");
            }
            sb.append(") AND admins.id = bans.issuer ORDER BY bans.id DESC LIMIT ?");
        
            stmt = con.prepareStatement(sb.toString());
            // JDBC parameters start at 1. The EnumSet yields exactly size() values, matching the
            // placeholders built above, so amount always binds to the last slot.
            int i = 1;
            for(PunishmentType t : types)
                stmt.setString(i++, t.name());
                
            stmt.setInt(i++, amount);
            
            result = stmt.executeQuery();

            return parsePunishments(result);
        } finally {
            close(con, stmt, result);
        }
    }
    
    public Punishment get(int id) throws SQLException{
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement("SELECT * FROM bans, admins WHERE bans.id = ? AND admins.id = bans.issuer");
            stmt.setInt(1, id);

            result = stmt.executeQuery();

            // Returns null when no row has this id or when its issuer has no admins row.
            if(!result.next())
                return null;
            return parse(result);
        } finally {
            close(con, stmt, result);
        }
    }

    /**
     * Inserts a new row and, on success, copies the generated key into the object's id. Returns
     * false if the driver hands back no key, which leaves the id unchanged.
     */
    public boolean add(Punishment punishment) throws SQLException{
        String query = "INSERT INTO bans (name, eaguid, pbguid, type, starttime, endtime, reason, issuer, enabled) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet keys = null;
        
        try {
            stmt = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            stmt.setString(1, punishment.getName());
            stmt.setString(2, punishment.getEaGuid());
            stmt.setString(3, punishment.getPbGuid());
            stmt.setString(4, punishment.getType().name());
            stmt.setLong(5, punishment.getStart());
            stmt.setLong(6, punishment.getEnd());
            stmt.setString(7, punishment.getReason());
            // The issuer must be non-null; only its admin id is stored.
            stmt.setInt(8, punishment.getIssuer().getId());
            stmt.setBoolean(9, punishment.isEnabled());

            stmt.executeUpdate();

            keys = stmt.getGeneratedKeys();
            
            if(!keys.next()) return false;

            punishment.setId(keys.getInt(1));
            return true;
        } finally {
            close(con, stmt, keys);
        }
    }

    /**
     * Overwrites every column of the row that has p's id. Returns true only if exactly one row was
     * updated, so a punishment still holding id 0 yields false unless a row with id 0 exists.
     */
    public boolean save(Punishment p) throws SQLException{
        String query = "UPDATE bans SET name = ?, eaguid = ?, pbguid = ?, type = ?, starttime = ?, endtime = ?, reason = ?, issuer = ?, enabled = ? WHERE id = ?";
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement(query);
            stmt.setString(1, p.getName());
            stmt.setString(2, p.getEaGuid());
            stmt.setString(3, p.getPbGuid());
            stmt.setString(4, p.getType().name());
            stmt.setLong(5, p.getStart());
            stmt.setLong(6, p.getEnd());
            stmt.setString(7, p.getReason());
            stmt.setInt(8, p.getIssuer().getId());
            stmt.setBoolean(9, p.isEnabled());
            stmt.setInt(10, p.getId());

            return stmt.executeUpdate() == 1;
        } finally {
            close(con, stmt, result);
        }
    }
    
    /**
     * Marks the row disabled rather than deleting it, so it still appears in lookups other than
     * getActive. Returns true only if exactly one row was updated.
     */
    public boolean remove(int id) throws SQLException{
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement("UPDATE bans SET enabled = FALSE WHERE id = ?");
            stmt.setInt(1, id);
            
            return stmt.executeUpdate() == 1;
        } finally {
            close(con, stmt, result);
        }
    }
    
    /**
     * Looks up the lowercased shortcut. If it is unknown, the input comes back unchanged in its
     * original case, so callers can pass either a shortcut or a full reason text.
     */
    public String getReason(String shortcut) throws SQLException{
        Connection con = getConnection();
        PreparedStatement stmt = null;
        ResultSet result = null;
        
        try {
            stmt = con.prepareStatement("SELECT * FROM reasons WHERE shortcut = ?");
            stmt.setString(1, shortcut.toLowerCase());
            
            result = stmt.executeQuery();
            
            if(!result.next())
                return shortcut;
            return result.getString("reasons.explaination");
        } finally {
            close(con, stmt, result);
        }
    }
    
    /**
     * An empty result set yields an empty list, never null.
     */
    private ArrayList<Punishment> parsePunishments(ResultSet result) throws SQLException{
        ArrayList<Punishment> punishments = new ArrayList<>();

        if(result.next()){
            do {
                Punishment punishment = parse(result);
                punishments.add(punishment);
            } while(result.next());
        }

        return punishments;
    }
    
    /**
     * Columns are read by table-qualified labels because SELECT * over the join returns an id
     * column from both tables. The issuer Admin is parsed from the same row.
     */
    private Punishment parse(ResultSet result) throws SQLException{
        Admin admin = database.admins.parse(result);
        int id = result.getInt("bans.id");
        String bannedName = result.getString("bans.name");
        String bannedEaGuid = result.getString("bans.eaguid");
        String bannedPbGuid = result.getString("bans.pbguid");
        String typeString = result.getString("bans.type");
        // Throws IllegalArgumentException if the stored type is not exactly one of the enum
        // constant names; the match is case-sensitive.
        PunishmentType type = Enum.valueOf(PunishmentType.class, typeString);
        long start = result.getLong("bans.starttime");
        long end = result.getLong("bans.endtime");
        String reason = result.getString("bans.reason");
        boolean enabled = result.getBoolean("bans.enabled");
        Punishment punishment = new Punishment(bannedName, bannedEaGuid, bannedPbGuid, type, start, end, reason, admin, enabled);
        // The constructor takes no id, so the row key is set afterwards.
        punishment.setId(id);
        return punishment;
    }
}
