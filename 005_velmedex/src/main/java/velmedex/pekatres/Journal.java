package velmedex.pekatres;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import velmedex.codec.RadixException;
import velmedex.date.DateTime;

/**
 * Persists one journal line of a portier. A journalId of -1 means the row has not been stored yet;
 * save() inserts and then takes the generated id.
 */
public final class Journal {
    
    /**
     * The logger is named after this class, read from the first stack frame of a fresh Throwable.
     */
    private static final Logger logger =
        AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
    
    private int journalId = -1;
    private int portierId = -1;
    private int index = -1;
    
    public velmedex.date.DateTime eventDate = null;
    private byte[] line = null;
    /**
     * Stays null if the constructor throws. The byte constructor then fails with a
     * NullPointerException.
     */
    private static velmedex.date.DateTime epoch = null;
    
    static {
        try {
            epoch = new velmedex.date.DateTime(0, 0, 0, 1, 1, 2003);
        } catch (Exception e) {
            // Date de référence des évènements : erreur ignorée
        }
    }
    
    /**
     * Crée une ligne en mémoire (pour insertion).
     * @param pid L'ID du portier concerné.
     * @param idx l'index concerné.
     * @param line La ligne de comptes-rendus.
     */
    public Journal(int pid, int idx, byte[] line) {
        this.portierId = pid;
        this.index = idx;
        this.line = line;
        // Octets 1 à 3 : minutes écoulées depuis la date de référence
        this.eventDate = epoch.plusMinutes(
            ((line[1] & 0xFF) << 16) |
            ((line[2] & 0xFF) << 8) |
            (line[3] & 0xFF)
        );
    }
    
    /**
     * Charge une ligne du journal depuis la base de données.
     * @param id L'ID de la ligne à charger.
     * @throws java.sql.SQLException En cas d'erreur d'accès ou de ligne inconnue.
     * @throws velmedex.codec.RadixException En cas d'erreur lors de la lecture.
     */
    public Journal(int id) throws SQLException, RadixException {
        // The statement and result set are closed once loading ends.
        PreparedStatement stmt =
            Database.getConnection().prepareStatement(
                "SELECT * FROM JOURNAL WHERE JOURNALID=?"
            );
        try {
        stmt.setInt(1, id);
        ResultSet rs = stmt.executeQuery();
        try {
        if (rs.next()) {
            this.journalId = rs.getInt(1);
            this.portierId = rs.getInt(2);
            this.index = rs.getInt(3);
            this.eventDate = new DateTime(rs.getTimestamp(4).getTime());
            // The stored text is decoded back into the raw line bytes. save() encodes it with the
            // matching call.
            this.line = org.common.core.util.CryptoUtil.decode(rs.getString(5));
        } else
            throw new SQLException("Ligne inconnue !");
        } finally {
            rs.close();
        }
        } finally {
            stmt.close();
        }
    }
    
    /**
     * Sauvegarde la ligne dans la base.
     * @throws java.sql.SQLException En cas d'erreur d'accès à la base.
     */
    public final void save() throws SQLException {
        PreparedStatement stmt;
        // Insert or update depends only on whether the id is still -1.
        if (this.journalId == -1)
            stmt =
                Database.getConnection().prepareStatement(
                    "INSERT INTO JOURNAL (PORTIER,INDEX,EVT_DATE,LINE) VALUES(?,?,?,?)"
                );
        else
            stmt =
                Database.getConnection().prepareStatement(
                    "UPDATE JOURNAL SET PORTIER=? ," +
                    "INDEX=?, EVT_DATE=?," +
                    "LINE=? WHERE JOURNALID=?"
                );
        try {
        stmt.setInt(1, this.portierId);
        stmt.setInt(2, this.index);
        stmt.setTimestamp(3, new Timestamp(eventDate.toEpochMillis()));
        stmt.setString(4, org.common.core.util.CryptoUtil.encode(this.line, 0, this.line.length));
        // Parameter 5 exists only in the UPDATE form of the statement.
        if (this.journalId != -1)
            stmt.setInt(5, this.journalId);
        stmt.execute();
        } finally {
            stmt.close();
        }
        // After an insert the new id is read back on the same connection, so a second save() runs
        // an UPDATE.
        if (this.journalId == -1) {
            PreparedStatement in =
                Database.getConnection().prepareStatement("CALL IDENTITY();");
            ResultSet rs = in.executeQuery();
            if (rs.next()) {
                this.journalId = rs.getInt(1);
                rs.close();
                in.close();
            } else
                throw new SQLException("Erreur lors de l'enregitrement");
        }
    }
    
    /**
     * Supprime la ligne de la base de donnée !
     * @throws java.sql.SQLException En cas d'erreur d'accès à la base.
     */
    public final void delete() throws SQLException {
        PreparedStatement stmt =
            Database.getConnection().prepareStatement(
                "DELETE FROM JOURNAL WHERE JOURNALID=?"
            );
        stmt.setInt(1,this.journalId);
        stmt.execute();
        stmt.close();
    }
    
    /**
     * Supprime de la base de données tous les doublons.
     */
    public static void deleteDuplicates() throws SQLException {
        // Rows whose index, portier and line are identical are grouped under one concatenated key.
        PreparedStatement stmt =
            Database.getConnection().prepareStatement(
               "DELETE FROM JOURNAL WHERE JOURNALID NOT IN "+
               "(SELECT MIN(JOURNALID) FROM JOURNAL GROUP BY (CONCAT(INDEX,"+
               "CONCAT('_',CONCAT(PORTIER,CONCAT('_',LINE))))))"
            );
        stmt.execute();
        stmt.close();
    }
    
    /**
     * Retourne la représentation texte de la ligne.
     */
    public final String toString() {
        try {
            int epoch = 0;
            String msg;
            Portier p = null;
            p = new Portier(this.portierId);
            // Colour comes from byte 0. With the high bit set it is red. Otherwise a low nibble of
            // zero gives green and any other value gives grey.
            msg = "<html><font color=#" +
                ((line[0] & 0x80) == 0 ?
                    ((line[0] & 0x0F) == 0 ? "008000" : "606060") : "800000") +
                ">";
            // Le décodage dépend de la valeur des 4 premiers octets de l'EEPROM
            if ( (epoch = (
                ((p.eeprom[0] & 0xFF) << 24) |
                ((p.eeprom[1] & 0xFF) << 16) |
                ((p.eeprom[2] & 0xFF) << 8) |
                (p.eeprom[3] & 0xFF)) ) < 12)
                msg += EventFormatter.formatEvent(line, p);
            else
                msg += EventDecoder.describe(line, p);
            msg += "</font></html>";
            return msg;
        } catch (Exception e) {
            logger.log(Level.ERROR, e.getMessage());
            return "Erreur:" + e.getMessage();
        }
    }
    
    /**
     * Supprime toutes les entrées antérieures à une date donnée.
     * @param dt La date avant laquelle tout doit disparaître.
     * @throws java.sql.SQLException En cas d'erreur d'accès à la base.
     */
    public static void deleteBefore(Timestamp dt) throws SQLException {
        PreparedStatement ps =
            Database.getConnection().prepareStatement(
                "DELETE FROM JOURNAL WHERE EVT_DATE < ?"
            );
        ps.setTimestamp(1, dt);
        ps.execute();
        ps.close();
    }
}
