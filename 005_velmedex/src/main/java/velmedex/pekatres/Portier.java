/*
 * Keeps a local copy of one device's memory (a 1024-byte EEPROM image, the RTC bytes, the
 * opposition and personalisation tables and a battery voltage index) in a row of the PORTIERS
 * table, and moves that copy to and from the device over a serial port through PecsProtocol. open
 * reads a device into a new object, refresh writes the stored image back, and readJournal, reset,
 * closePort, readStatus and isConnected each run one operation on the device. Every device method
 * follows the same sequence: open a fresh PecsProtocol on the port, connect with a time-based
 * value, read the serial, send a code looked up per serial through CryptoUtil, and on refusal ask
 * the user for another code in a dialog and reconnect. The session is disconnected in finally. The
 * getters and setters read and patch fixed offsets of the eeprom array, and most setters mark
 * hasChanged and save the whole row, so the database holds each edit until refresh sends it.
 */
package velmedex.pekatres;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JOptionPane;

import velmedex.pecs.PecsProtocol;
import velmedex.serial.FramedStream;
import velmedex.serial.SerialPortStream;
import velmedex.serial.StreamException;
import velmedex.codec.RadixConverter;
import velmedex.codec.RadixException;
import velmedex.date.DateException;
import velmedex.date.DateTime;

/**
 * Sizes, region starts, the voltages table, applyMode, detectMemoryLayout and binaryToBcd are not
 * declared here and are reached through DeviceSettings. Equality and hash rest on serial alone, so
 * two objects loaded for the same serial are equal even when their bytes differ.
 */
public final class Portier extends DeviceSettings {

    /**
     * The logger is named after the class, taken from the first stack frame of a Throwable created
     * while the class is being initialised.
     */
    private static final org.apache.log4j.Logger log = AppLog.configure(
            org.apache.log4j.Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
    /**
     * -1 until the constructor loads a row or open reads the serial from the device. It is the
     * WHERE key in save, so it must be set before saving.
     */
    public int serial = -1;
    public String name = null;
    /**
     * Set by open to the moment the device was read. It is not set anywhere else in this class.
     */
    private Timestamp lastImportDate = null;
    /**
     * Set only by a completed refresh, and then only in memory; save() is what stores it.
     */
    private Timestamp lastExportDate = null;
    /**
     * Stamped by open and by setClock, so it records when the rtc bytes were last read or edited.
     */
    public Timestamp lastRtcChangeDate = null;
    /**
     * Becomes true after a local edit and false after a completed refresh, so it tells whether the
     * stored image differs from what was last sent.
     */
    public boolean hasChanged = false;
    /**
     * The 1024 bytes read from memory area 1 by open. Every getByteN and setByteN method indexes
     * this array directly, so it must not be null when they are called.
     */
    public byte[] eeprom = null;
    /**
     * Personalisation records: eeprom[96] records of personalSize bytes each, read from and
     * written to memory area 2 at secondRegionStart.
     */
    private byte[] persos = null;
    /**
     * Opposition records: eeprom[94] records of oppositionSize bytes each, stored at offset 0 of
     * memory area 2.
     */
    private byte[] opposes = null;
    /**
     * 19 bytes from memory area 3. getClock decodes bytes 0 to 6 as BCD, and refresh writes the
     * whole array back.
     */
    public byte[] rtc = null;
    /**
     * The first byte of memory area 4. Only its low four bits are used, as an index into voltages.
     */
    private int voltageIndex = -1;
    /**
     * True when the accepted code returned state 1, which is the state that stores it as the
     * manager code.
     */
    public boolean modeGest = false;
    /**
     * -1 means no maximum has been chosen yet; getMaxVoltage then works out a default and saves
     * it.
     */
    private float maxVoltage = -1;

    /**
     * Créer un nouvel objet portier
     *
     * @param	aSerial	 numéro d'usine
     * @exception SQLException
     * @exception RadixException
     */
    public Portier(int aSerial) throws SQLException, RadixException {
        // The row is found by serial, and the columns are then read by position, so the code
        // depends on the column order of PORTIERS matching columns 1 to 13 below.
        PreparedStatement req = Database.getConnection().prepareStatement("SELECT * FROM PORTIERS WHERE SERIAL=?");
        req.setInt(1, aSerial);
        ResultSet rs = req.executeQuery();
        try {
            // When no row exists, an SQLException is thrown and the finally block still closes
            // both the result set and the statement.
            if (!rs.next()) {
                throw new SQLException("Numéro de portier inexistant en base !");
            } else {
                // Columns 1 to 13 follow the same order as the parameters of save(), except that
                // save binds SERIAL last.
                serial = rs.getInt(1);
                name = rs.getString(2);
                lastImportDate = rs.getTimestamp(3);
                lastExportDate = rs.getTimestamp(4);
                lastRtcChangeDate = rs.getTimestamp(5);
                hasChanged = rs.getBoolean(6);
                // The four byte arrays are stored as strings made by CryptoUtil.encode in save(),
                // and decode turns them back into bytes.
                eeprom = org.common.core.util.CryptoUtil.decode(rs.getString(7));
                persos = org.common.core.util.CryptoUtil.decode(rs.getString(8));
                opposes = org.common.core.util.CryptoUtil.decode(rs.getString(9));
                rtc = org.common.core.util.CryptoUtil.decode(rs.getString(10));
                // getInt and getBoolean return 0 and false for SQL NULL, so a NULL voltage index
                // reads as index 0.
                voltageIndex = rs.getInt(11);
                modeGest = rs.getBoolean(12);
                // getFloat returns 0 for SQL NULL, not -1, so a NULL column does not trigger the
                // default in getMaxVoltage.
                maxVoltage = rs.getFloat(13);
            }
        } finally {
            // The result set is closed before the statement that produced it.
            rs.close();
            req.close();
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Portier)) {
            return false;
        }
        // Two objects are equal when their serials match, and this agrees with hashCode.
        return serial == ((Portier) other).serial ? true : false;
    }

    @Override
    public final int hashCode() {
        // The serial is used directly as the hash, so it matches equals.
        return serial;
    }

    /**
     * Sauvegarde en base le portier
     *
     * @exception SQLException
     */
    public final void save() throws SQLException {
        // Le portier est-il présent en base ?
        PreparedStatement req = Database.getConnection().prepareStatement("SELECT * FROM PORTIERS WHERE SERIAL=?");
        // The SELECT only checks whether the row exists; no values are read from it before the
        // statement is closed and replaced.
        req.setInt(1, serial);
        ResultSet rs = req.executeQuery();
        if (!rs.next()) {
            rs.close();
            req.close();
            // An INSERT is used when no row has this serial. SERIAL is the last placeholder in
            // both the INSERT and the UPDATE, so the same 13 bindings below fit either statement.
            req = Database.getConnection().prepareStatement(
                    "INSERT INTO PORTIERS (NAME,LAST_IMPORT_DATE, LAST_EXPORT_DATE,LAST_RTC_CHANGE_DATE,HAS_CHANGED,EEPROM,PERSOS,OPPOSES,RTC,VOLTAGE,MODE_GEST,MAX_VOLTAGE,SERIAL) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
        } else {
            // Le portier existe, faire un update
            rs.close();
            req.close();
            // The UPDATE sets every column at once, so each save writes the whole object, not just
            // the field that changed.
            req = Database.getConnection().prepareStatement(
                    "UPDATE PORTIERS SET NAME=? ,LAST_IMPORT_DATE=?, LAST_EXPORT_DATE=?,LAST_RTC_CHANGE_DATE=?,HAS_CHANGED=?,EEPROM=?,PERSOS=?,OPPOSES=?,RTC=?,VOLTAGE=?,MODE_GEST=?, MAX_VOLTAGE=? WHERE SERIAL=?");
        }
        // Préparation de la requête
        if (name == null) {
            // Each nullable field is bound with setNull and its SQL type, so a missing value is
            // stored as NULL rather than an empty string.
            req.setNull(1, java.sql.Types.VARCHAR);
        } else {
            req.setString(1, name);
        }
        if (lastImportDate == null) {
            req.setNull(2, java.sql.Types.TIMESTAMP);
        } else {
            req.setTimestamp(2, lastImportDate);
        }
        if (lastExportDate == null) {
            req.setNull(3, java.sql.Types.TIMESTAMP);
        } else {
            req.setTimestamp(3, lastExportDate);
        }
        if (lastRtcChangeDate == null) {
            req.setNull(4, java.sql.Types.TIMESTAMP);
        } else {
            req.setTimestamp(4, lastRtcChangeDate);
        }
        // Booleans and numbers are bound directly; -1 for voltageIndex or maxVoltage is stored as
        // it is.
        req.setBoolean(5, hasChanged);
        if (eeprom == null) {
            req.setNull(6, java.sql.Types.VARCHAR);
        } else {
            // Each array is encoded in full, from offset 0 to its length, into the string form
            // that the constructor decodes.
            req.setString(6, org.common.core.util.CryptoUtil.encode(eeprom, 0, eeprom.length));
        }
        if (persos == null) {
            req.setNull(7, java.sql.Types.VARCHAR);
        } else {
            req.setString(7, org.common.core.util.CryptoUtil.encode(persos, 0, persos.length));
        }
        if (opposes == null) {
            req.setNull(8, java.sql.Types.VARCHAR);
        } else {
            req.setString(8, org.common.core.util.CryptoUtil.encode(opposes, 0, opposes.length));
        }
        if (rtc == null) {
            req.setNull(9, java.sql.Types.VARCHAR);
        } else {
            req.setString(9, org.common.core.util.CryptoUtil.encode(rtc, 0, rtc.length));
        }
        req.setInt(10, voltageIndex);
        req.setBoolean(11, modeGest);
        req.setFloat(12, maxVoltage);
        // Parameter 13 is the new row's SERIAL for the INSERT and the WHERE key for the UPDATE.
        req.setInt(13, serial);
        // Both statements affect at most one row, because existence was checked first by the same
        // serial.
        req.execute();
        req.close();
    }

    /**
     * Constructeur vide (usage interne)
     */
    protected Portier() {
        // Leaves every field at its default. open uses it and then fills in the fields from the
        // device.
        super();
    }

    /**
     * Création d'un nouveau portier
     *
     * @param 	portName nom du port (COM1, COM2, etc...)
     * @exception PortierException Exception lancée dans un format compréhensible par le programme appelant
     */
    public static Portier open(java.lang.String portName) throws PortierException {
        // Returns null, not an exception, when the user cancels the code dialog; any other failure
        // comes back as a PortierException carrying only the message.
        PecsProtocol pecs = null;
        Portier currentPortier = null;
        try {
            pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
            // Only the low 16 bits of the clock are kept; for example 0x18F3A2B7C5D milliseconds
            // gives 0x7C5D.
            int rnd = 0xffff & (int) System.currentTimeMillis();
            pecs.connect(rnd);
            String code = null;
            // The same constant is passed to readSerial in every device method of this class.
            int serial = pecs.readSerial(0x5370504B);
            // A code for this serial is looked up first by getInstallerCode, then by getManagerCode.
            // The fixed seven-digit fallback is tried only when neither gives one.
            code = org.common.core.util.CryptoUtil.getInstallerCode(serial);
            if (code == null) {
                code = org.common.core.util.CryptoUtil.getManagerCode(serial);
            }
            if (code == null) {
                code = "0000000";
            }
            // sendCode returns 0 when the code is refused; any other value means it was accepted.
            int state = 0;
            while (true) {
                state = pecs.sendCode(code);
                if (state != 0) {
                    // The accepted code is remembered for this serial, so the next connection
                    // tries it first: state 1 stores it as the manager code, and any other nonzero
                    // state as the installer code.
                    if (state == 1) {
                        org.common.core.util.CryptoUtil.setManagerCode(serial, code);
                    } else {
                        org.common.core.util.CryptoUtil.setInstallerCode(serial, code);
                    }
                    // The object exists only in memory; nothing here calls save(), so storing the
                    // device in the database is up to the caller.
                    currentPortier = new Portier();
                    currentPortier.modeGest = (state == 1 ? true : false);
                    currentPortier.serial = serial;
                    // Both timestamps start at the moment of import, because the rtc bytes read
                    // just below are the device's current clock.
                    currentPortier.lastImportDate = new Timestamp(System.currentTimeMillis());
                    currentPortier.lastRtcChangeDate = new Timestamp(System.currentTimeMillis());
                    currentPortier.hasChanged = false;
                    // The reads take a memory area number, a start offset and a length: 19 bytes
                    // of area 3 and 1024 of area 1.
                    currentPortier.rtc = pecs.readMemory(3, 0, 19);
                    currentPortier.eeprom = pecs.readMemory(1, 0, 1024);
                    // Lecture du voltage de batterie
                    currentPortier.voltageIndex = pecs.readMemory(4, 0, 1)[0];
                    // Lancer la configuration dynamique
                    int config = (currentPortier.eeprom[0] & 0xff) << 24;
                    // Bytes 0 to 3 form a big-endian configuration word, so bytes 0x01 0x02 0x03
                    // 0x04 give 0x01020304.
                    config |= (currentPortier.eeprom[1] & 0xff) << 16;
                    config |= (currentPortier.eeprom[2] & 0xff) << 8;
                    config |= (currentPortier.eeprom[3] & 0xff);
                    // applyMode receives the configuration word before the two area-2 reads, and
                    // those reads take their lengths from the record counts in eeprom[94] and
                    // eeprom[96]. For example, a count of 3 reads 3 * oppositionSize bytes.
                    applyMode(config);
                    // Les oppositions
                    currentPortier.opposes = pecs.readMemory(2, 0, (currentPortier.eeprom[94] & 0xff) * Portier.oppositionSize);
                    // Les personnalisations
                    currentPortier.persos = pecs.readMemory(2, Portier.secondRegionStart,
                            (currentPortier.eeprom[96] & 0xff) * Portier.personalSize);
                    // Sortir du while
                    break;
                }
                // Code refusé : demander un autre code et se reconnecter
                pecs.disconnect();
                // The dialog returns null when cancelled, and otherwise the typed text, which
                // becomes the next code sent.
                code = JOptionPane.showInputDialog(null,
                        "<html><center><h3>Veuillez saisir le code Gestionnaire ou Installateur du portier N°" + serial
                        + ".</h3>(Ré-activer si besoin l'infrarouge du portier avant de valider)</center><br>",
                        "Code Gestionnaire/Installateur", JOptionPane.QUESTION_MESSAGE);
                // Cancelling leaves currentPortier null, so open returns null.
                if (code == null) {
                    // Saisie annulée
                    pecs.disconnect();
                    break;
                }
                // A refused code needs a new session: the old one was disconnected above, and a
                // fresh PecsProtocol connects before sendCode is tried again.
                pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
                rnd = 0xffff & (int) System.currentTimeMillis();
                pecs.connect(rnd);
            }
        } catch (Exception ex) {
            // Every exception, including the ones raised inside the loop, is turned into a
            // PortierException that keeps only the message.
            throw new PortierException(ex.getMessage());
        } finally {
            try {
                // Il faut refermer en finally, c'est plus pratique
                if (pecs != null) {
                    // After a cancel, disconnect runs a second time here. An exception from it is
                    // only logged, so it does not hide the result or an earlier error.
                    pecs.disconnect();
                    pecs = null;
                }
            } catch (Exception ex2) {
                // Client PECS inexistant ou fermé !
                log.log(org.apache.log4j.Level.ERROR, ex2.getMessage());
            }
        }
        // Holds the object read from the device, or null if the user cancelled.
        return currentPortier;
    }

    /**
     * Transférer manager => portier
     *
     * @param 	portName nom du port (COM1, COM2, etc...)
     * @exception PortierException Exception lancée dans un format compréhensible par le programme appelant
     */
    public final void refresh(java.lang.String portName) throws PortierException {
        // Sends the stored image to the device whose serial matches this object. On cancel it
        // returns normally without sending anything.
        PecsProtocol pecs = null;
        try {
            pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
            int rnd = 0xffff & (int) System.currentTimeMillis();
            pecs.connect(rnd);
            int serial = pecs.readSerial(0x5370504B);
            // Writing to a device with another serial is refused before any code is sent.
            if (serial != this.serial) {
                throw new PortierException("Mauvais portier (" + serial + " / " + this.serial + ")!");
            }
            String code = null;
            code = org.common.core.util.CryptoUtil.getInstallerCode(serial);
            if (code == null) {
                code = org.common.core.util.CryptoUtil.getManagerCode(serial);
            }
            if (code == null) {
                code = "0000000";
            }
            int state = 0;
            while (true) {
                state = pecs.sendCode(code);
                if (state != 0) {
                    if (state == 1) {
                        org.common.core.util.CryptoUtil.setManagerCode(serial, code);
                    } else {
                        org.common.core.util.CryptoUtil.setInstallerCode(serial, code);
                    }
                    // Appliquer la configuration lue en EEPROM
                    int config = (eeprom[0] & 0xff) << 24;
                    // The configuration word is rebuilt from the stored eeprom bytes 0 to 3 in
                    // big-endian order, the same way as in open.
                    config |= (eeprom[1] & 0xff) << 16;
                    config |= (eeprom[2] & 0xff) << 8;
                    config |= (eeprom[3] & 0xff);
                    applyMode(config);
                    // Découper l'EEPROM en deux parties (octets 98 à 101 exclus)
                    byte[] eePart1 = new byte[98];
                    // Bytes 0 to 97 go to address 0. Bytes 98 to 101 are skipped, so the journal
                    // count (98, 99) and index (100, 101) that readJournal and reset use stay as
                    // they are on the device.
                    System.arraycopy(eeprom, 0, eePart1, 0, eePart1.length);
                    byte[] eePart2 = new byte[922];
                    // Bytes 102 to 1023 give 922 bytes, because 98 + 4 + 922 = 1024. This part
                    // includes the stored control date at 102 and 103.
                    System.arraycopy(eeprom, 102, eePart2, 0, eePart2.length);
                    // Envoyer RTC>PORTIER, puis EEPROM>PORTIER + OPPOSES + PERSOS
                    pecs.writeMemory(3, 0, rtc);
                    pecs.writeMemory(1, 0, eePart1);
                    pecs.writeMemory(1, 102, eePart2);
                    pecs.writeMemory(2, 0, opposes);
                    // The persos array is written at secondRegionStart, the same address open
                    // reads it from.
                    pecs.writeMemory(2, Portier.secondRegionStart, persos);
                    // Eteindre
                    pecs.shutdown();
                    // Transfert terminé
                    this.hasChanged = false;
                    // These two fields change only in memory; call save() afterwards to keep
                    // hasChanged false and the export date in the database.
                    this.lastExportDate = new Timestamp(System.currentTimeMillis());
                    break;
                }
                // Code refusé : demander un autre code et se reconnecter
                pecs.disconnect();
                code = JOptionPane.showInputDialog(null,
                        "<html><center><h3>Veuillez saisir le code Gestionnaire ou Installateur du portier N°" + serial
                        + ".</h3>(Ré-activer si besoin l'infrarouge du portier avant de valider)</center><br>",
                        "Code Gestionnaire/Installateur", JOptionPane.QUESTION_MESSAGE);
                if (code == null) {
                    // Saisie annulée
                    pecs.disconnect();
                    // Cancelling leaves the method without an error and without clearing
                    // hasChanged.
                    break;
                }
                pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
                rnd = 0xffff & (int) System.currentTimeMillis();
                pecs.connect(rnd);
            }
        } catch (Exception ex) {
            // The wrong-serial PortierException is also caught here and rethrown with its message
            // only.
            throw new PortierException(ex.getMessage());
        } finally {
            try {
                // Il faut refermer en finally, c'est plus pratique
                if (pecs != null) {
                    pecs.disconnect();
                    pecs = null;
                }
            } catch (Exception ex2) {
                // Client PECS inexistant ou fermé !
                log.log(org.apache.log4j.Level.ERROR, ex2.getMessage());
            }
        }
    }

    /**
     * Teste une connexion RS-232
     *
     * @param 	portName nom du port (COM1, COM2, etc...)
     */
    public static boolean isConnected(java.lang.String portName) {
        // Returns true only if a known or default code is accepted and ping succeeds. A refused
        // code gives false with no dialog, and any exception also gives false.
        PecsProtocol pecs = null;
        try {
            pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
            int rnd = 0xffff & (int) System.currentTimeMillis();
            pecs.connect(rnd);
            String code = null;
            int serial = pecs.readSerial(0x5370504B);
            code = org.common.core.util.CryptoUtil.getInstallerCode(serial);
            if (code == null) {
                code = org.common.core.util.CryptoUtil.getManagerCode(serial);
            }
            if (code == null) {
                code = "0000000";
            }
            int state = pecs.sendCode(code);
            // Unlike the other device methods, a refused code is not retried.
            if (state == 0) {
                // Code refusé
                pecs.disconnect();
                return false;
            }
            return pecs.ping();
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                // Il faut refermer en finally, c'est plus pratique
                if (pecs != null) {
                    pecs.disconnect();
                    pecs = null;
                }
            } catch (Exception ex2) {
                // Client PECS inexistant ou fermé !
                log.log(org.apache.log4j.Level.ERROR, ex2.getMessage());
            }
        }
    }

    /**
     * Copies the device's journal pages into Journal rows and reports progress to the observer as
     * a percentage. It returns the device serial, or -1 when the user cancels.
     */
    public final int readJournal(java.lang.String portName, Observer observer)
            throws StreamException, PortierException {
        PecsProtocol pecs = null;
        int serial = -1;
        try {
            pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
            int rnd = 0xffff & (int) System.currentTimeMillis();
            pecs.connect(rnd);
            serial = pecs.readSerial(0x5370504B);
            // serial is set before this check, so a later failure message can still name the
            // device.
            if (serial != this.serial) {
                throw new PortierException("Mauvais portier (" + serial + " / " + this.serial + ")!");
            }
            String code = null;
            code = org.common.core.util.CryptoUtil.getInstallerCode(serial);
            if (code == null) {
                code = org.common.core.util.CryptoUtil.getManagerCode(serial);
            }
            if (code == null) {
                code = "0000000";
            }
            int state = 0;
            while (true) {
                state = pecs.sendCode(code);
                if (state != 0) {
                    if (state == 1) {
                        org.common.core.util.CryptoUtil.setManagerCode(serial, code);
                    } else {
                        org.common.core.util.CryptoUtil.setInstallerCode(serial, code);
                    }
                    byte[] countBytes = pecs.readMemory(1, 98, 2);
                    // The journal count and index are 16-bit little-endian values at 98 and 100;
                    // for example bytes 0x2C 0x01 give 0x012C = 300.
                    int count = (countBytes[0] & 0xff) | (countBytes[1] & 0xff) << 8;
                    byte[] indexBytes = pecs.readMemory(1, 100, 2);
                    int index = (indexBytes[0] & 0xff) | (indexBytes[1] & 0xff) << 8;
                    byte[] typeBytes = pecs.readMemory(1, 0, 4);
                    // The configuration word read here is taken fresh from the device's bytes 0 to
                    // 3, not from the stored eeprom copy.
                    int type = (typeBytes[0] & 0xff) << 24
                            | (typeBytes[1] & 0xff) << 16
                            | (typeBytes[2] & 0xff) << 8
                            | (typeBytes[3] & 0xff);
                    // detectMemoryLayout runs after applyMode and before the addresses below are
                    // computed from thirdRegionStart, pageOffset and pageSize.
                    applyMode(type);
                    detectMemoryLayout(pecs);
                    // Calculer l'adresse physique du premier octet, en considérant un débordement
                    // éventuel à partir de la fin de la zone
                    int address = index - count * Portier.pageSize;
                    // The index is an offset inside the journal zone, and the oldest entry lies
                    // count pages before it. If that goes below 0, it wraps from the end of the
                    // zone. For example, with pageSize 16 and a 1024-byte zone, index 32 and count
                    // 5 give 32 - 80 = -48, then -48 + 1024 = 976.
                    if (address < 0) {
                        address += ((Portier.pageOffset - Portier.thirdRegionStart) / Portier.pageSize)
                                * Portier.pageSize;
                    }
                    // The offset inside the zone becomes a physical address in area 2.
                    address += Portier.thirdRegionStart;
                    // Enregistrer les nouveaux journaux
                    int done = 0, bytesToRead, pageCount = 1;
                    DateTime last = null;
                    byte[] buffer = null;
                    System.err.println("Nombre de lignes de journal à lire: " + count);
                    // With count 0 the loop does not run, so the progress division by count never
                    // happens.
                    while (done < count) {
                        // bytesToRead starts as the bytes still to read and is then limited to the
                        // whole pages left before the zone end, and to 200 bytes per request.
                        bytesToRead = count * Portier.pageSize - done * Portier.pageSize;
                        // Lire de 'address' à la fin de la zone
                        bytesToRead = Math.min(bytesToRead,
                                ((Portier.pageOffset - address)
                                / Portier.pageSize) * Portier.pageSize);
                        // For example, with pageSize 16, 40 pages left and 320 bytes before the
                        // zone end, 640 is cut to 320 and then to 200.
                        bytesToRead = Math.min(bytesToRead, 200);
                        // Lire pour de bon
                        buffer = pecs.readMemory(2, address, bytesToRead);
                        // Each pageSize slice of the buffer becomes one Journal, whose address is
                        // the physical address of that page.
                        for (int i = 0; i < bytesToRead; i += Portier.pageSize) {
                            byte[] page = new byte[Portier.pageSize];
                            System.arraycopy(buffer, i, page, 0, Portier.pageSize);
                            Journal entry = new Journal(serial, address + i, page);
                            // Décaler d'une seconde les événements de même date
                            if (entry.eventDate.isEqualTo(last)) {
                                // Entries that repeat the previous distinct timestamp T are moved
                                // forward one second at a time, so three entries at T are saved as
                                // T, T+1 and T+2.
                                entry.eventDate = last.plusSeconds(pageCount++);
                            } else {
                                // A new timestamp becomes the reference for the next entries and
                                // resets the shift.
                                last = entry.eventDate;
                                pageCount = 1;
                            }
                            // Each entry is saved as soon as it is built, so a failure part-way
                            // through leaves the pages already saved in the database.
                            entry.save();
                        }
                        // Revenir au début de la zone si la fin est atteinte
                        address = (bytesToRead == ((Portier.pageOffset - address) / Portier.pageSize) * Portier.pageSize
                                ? Portier.thirdRegionStart : address + bytesToRead);
                        // When the read reached the zone end, the next read starts again at
                        // thirdRegionStart; otherwise it continues right after this chunk.
                        done += (bytesToRead / Portier.pageSize);
                        // Progress is an integer percentage; for example 25 of 300 pages gives
                        // 2500 / 300 = 8.
                        observer.update(null, new Integer((done * 100) / count));
                    }
                    // Sortir du while
                    break;
                }
                // Code refusé : demander un autre code et se reconnecter
                pecs.disconnect();
                code = JOptionPane.showInputDialog(null,
                        "<html><center><h3>Veuillez saisir le code Gestionnaire ou Installateur du portier N°" + serial
                        + ".</h3>(Ré-activer si besoin l'infrarouge du portier avant de valider)</center><br>",
                        "Code Gestionnaire/Installateur", JOptionPane.QUESTION_MESSAGE);
                if (code == null) {
                    // Saisie annulée
                    pecs.disconnect();
                    // Cancelling returns -1 right away; the finally block still disconnects a
                    // second time.
                    return -1;
                }
                pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
                rnd = 0xffff & (int) System.currentTimeMillis();
                pecs.connect(rnd);
            }
        } catch (Exception ex) {
            // The error is logged before it is rethrown as a PortierException with the same
            // message.
            log.log(org.apache.log4j.Level.ERROR, ex.getMessage());
            throw new PortierException(ex.getMessage());
        } finally {
            // Il faut refermer en finally, c'est plus pratique
            if (pecs != null) {
                // disconnect is not inside a try here, so an exception from it leaves the method,
                // unlike the other device methods.
                pecs.disconnect();
                pecs = null;
            }
        }
        // After a completed read this is the device serial, which equals this.serial.
        return serial;
    }

    /**
     * Charge la liste des portiers
     *
     * @exception SQLException
     * @exception RadixException
     */
    public static Portier[] loadAll() throws SQLException, RadixException {
        // Loads every row with one query for the serials and then one more query per serial
        // through the constructor. An empty table gives an empty array.
        PreparedStatement req = Database.getConnection().prepareStatement("SELECT SERIAL FROM PORTIERS;");
        ResultSet rs = req.executeQuery();
        Vector list = new Vector();
        try {
            while (rs.next()) {
                // The outer result set stays open while each constructor runs its own query on the
                // same connection.
                list.add(new Portier(rs.getInt(1)));
            }
        } finally {
            rs.close();
            req.close();
        }
        // Objects come out in the order the database returns the serials, which this query does
        // not fix.
        return (Portier[]) list.toArray(new Portier[0]);
    }

    /**
     * Nom du portier en texte
     */
    @Override
    public final String toString() {
        // Returns null when no name has been loaded or set.
        return this.name;
    }

    /**
     * Lire l'octet 164 de la mémoire EEPROM
     */
    public final byte getByte164() {
        // The byte is returned raw, so values above 127 come back negative.
        return this.eeprom[164];
    }

    /**
     * Lire 62 octets à partir de l'index 28 de la mémoire EEPROM
     */
    public final byte[] getBytes28() {
        // Copies bytes 28 to 89 into a new array, so changing the result does not touch eeprom.
        byte[] buffer = new byte[62];
        System.arraycopy(this.eeprom, 28, buffer, 0, 62);
        return buffer;
    }

    /**
     * Lire le code gestionnaire
     */
    public final java.lang.String getCode() {
        String code = "";
        // Bytes 157 to 160 form a 32-bit little-endian value; for example 0xD2 0x04 0x00 0x00
        // gives 1234.
        int code32 = (this.eeprom[157] & 0xff)
                | ((this.eeprom[158] & 0xff) << 8)
                | ((this.eeprom[159] & 0xff) << 16)
                | ((this.eeprom[160] & 0xff) << 24);
        // A zero value means no code is stored, and it gives an empty string instead of padded
        // zeros.
        if (code32 == 0) // Pas de code gestionnaire
        {
            return "";
        }
        // Byte 27 is passed as the second argument of formatUnsigned, and getLocks and getCards
        // use the same byte.
        code = RadixConverter.formatUnsigned(code32, getByte27());
        // The text is left-padded with zeros to seven characters, so 1234 formatted in base 10
        // becomes "0001234". Longer text is left as it is.
        while (code.length() < 7) {
            code = "0" + code;
        }
        return code;
    }

    /**
     * Lire l'octet 163
     */
    public final int getByte163() {
        // Masking with 0xff gives 0 to 255 instead of a signed byte.
        return (this.eeprom[163] & 0xff);
    }

    /**
     * Modifier l'octet 163
     *
     * @param by
     * @throws ProfileException
     */
    public final void setByte163(int by) throws ProfileException {
        try {
            // Casting to byte keeps the low 8 bits, so 300 is stored as 44.
            this.eeprom[163] = (byte) by;
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Modifier un octet de la EEPROM, l'enregistrer et marquer le portier modifié
     *
     * @throws ProfileException
     */
    private void setEepromByte(int index, int by) throws ProfileException {
        try {
            // The byte is changed in memory first; if save() then fails, the change stays in
            // eeprom but the failure is rethrown as a ProfileException.
            this.eeprom[index] = (byte) by;
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /** Modifier l'octet 7 (type de porte) */
    public final void setByte7(int by) throws ProfileException {
        // setByte7 and the setters below share setEepromByte, so each one saves the whole row.
        setEepromByte(7, by);
    }

    /** Modifier l'octet 27 (base de numération des codes) */
    public final void setByte27(int by) throws ProfileException {
        setEepromByte(27, by);
    }

    /** Modifier l'octet 90 (codes erronés avant blocage) */
    public final void setByte90(int by) throws ProfileException {
        setEepromByte(90, by);
    }

    /** Modifier l'octet 92 (durée du blocage) */
    public final void setByte92(int by) throws ProfileException {
        setEepromByte(92, by);
    }

    /** Modifier l'octet 148 (mode de fonctionnement) */
    public final void setByte148(int by) throws ProfileException {
        setEepromByte(148, by);
    }

    /** Modifier l'octet 154 (alarme blocage clavier) */
    public final void setByte154(boolean set) throws ProfileException {
        // true is stored as 1 and false as 0; isByte154Set reads back any nonzero value as true.
        setEepromByte(154, set ? 1 : 0);
    }

    /**
     * Lire l'octet 165 (heure d'été)
     */
    public final int getByte165() {
        return (this.eeprom[165] & 0xff);
    }

    /** Modifier l'octet 165 (heure d'été) */
    public final void setByte165(int by) throws ProfileException {
        setEepromByte(165, by);
    }

    /**
     * Lire l'octet 161
     */
    public final int getByte161() {
        return (this.eeprom[161] & 0xff);
    }

    /**
     * Lire l'octet 162
     */
    public final int getByte162() {
        return (this.eeprom[162] & 0xff);
    }

    /**
     * Lire l'octet 104
     */
    public final int getByte104() {
        return (this.eeprom[104] & 0xff);
    }

    /**
     * Lire l'octet 252 (1 si la valeur est 0 ou 255)
     */
    public final int getByte252() {
        // 0 and 255 are both read as 1, so for example 0 gives 1, 255 gives 1 and 7 gives 7.
        return ((this.eeprom[252] & 0xff) > 0 && (this.eeprom[252] & 0xff) < 255 ? (this.eeprom[252] & 0xff) : 1);
    }

    /**
     * Lire 16 octets à partir de l'index 8
     */
    public final byte[] getBytes8() {
        // Copies 2 * 8 = 16 bytes, offsets 8 to 23.
        byte[] buffer = new byte[2 * 8];
        System.arraycopy(this.eeprom, 8, buffer, 0, buffer.length);
        return buffer;
    }

    /**
     * Lire les octets 24 à 26
     */
    public final int getInt24() {
        // Bytes 24 to 26 form a 24-bit big-endian value; for example 0x01 0x02 0x03 gives 0x010203
        // = 66051.
        return ((this.eeprom[24] & 0xff) << 16)
                | ((this.eeprom[25] & 0xff) << 8)
                | (this.eeprom[26] & 0xff);
    }

    /**
     * Lire le tableau des oppositions
     */
    public final OppositionRecord[] getLocks() {
        // The record count comes from eeprom[94] and the record type from byte 27, so a count of 0
        // gives an empty array.
        int count = (this.eeprom[94] & 0xff), type = getByte27();
        OppositionRecord[] opposes = new OppositionRecord[count];
        for (int i = 0; i < count; i++) {
            byte[] buffer = new byte[Portier.oppositionSize];
            // Record i is the slice starting at i * oppositionSize, so opposes must hold at least
            // count * oppositionSize bytes. open and setLocks size it that way.
            System.arraycopy(this.opposes, i * Portier.oppositionSize, buffer, 0, buffer.length);
            opposes[i] = new OppositionRecord(buffer, type);
        }
        return opposes;
    }

    /**
     * Modifier le tableau d'oppositions
     *
     * @param opposes
     * @throws ProfileException
     */
    public final void setLocks(OppositionRecord[] opposes) throws ProfileException {
        // Replaces the opposition table and its count in eeprom[94], keeping at most
        // maxOppositions entries. Any failure comes back as a ProfileException.
        try {
            int count = 0;
            try {
                // The count is capped at Portier.maxOppositions. A null array makes count 0, so the
                // table is emptied.
                count = Math.min(opposes.length, Portier.maxOppositions);
            } catch (Exception ex3) {
            }
            try {
                // The count is saved with the old records, and the rebuilt array is saved again
                // below.
                this.eeprom[94] = (byte) count;
                this.save();
                this.hasChanged = true;
            } catch (Exception ex) {
                throw new ProfileException(ex.getMessage());
            }
            // The array is rebuilt to exactly count records, so getLocks and refresh see the same
            // number of entries.
            this.opposes = new byte[Portier.oppositionSize * count];
            for (int i = 0; i < count; i++) {
                // Each record contributes its first oppositionSize bytes; entries beyond the cap
                // are dropped.
                System.arraycopy(opposes[i].data, 0, this.opposes, i * Portier.oppositionSize, Portier.oppositionSize);
            }
            this.save();
            this.hasChanged = true;
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Lire le tableau des personnalisations
     */
    public final CodeRecord[] getCards() {
        // This mirrors getLocks, with the count in eeprom[96], records of personalSize bytes, and
        // the type from byte 27.
        int count = (this.eeprom[96] & 0xff), type = getByte27();
        CodeRecord[] cards = new CodeRecord[count];
        for (int i = 0; i < count; i++) {
            byte[] buffer = new byte[Portier.personalSize];
            // Card i starts at i * personalSize in persos.
            System.arraycopy(this.persos, i * Portier.personalSize, buffer, 0, buffer.length);
            cards[i] = new CodeRecord(buffer, type);
        }
        return cards;
    }

    /**
     * Modifier le tableau des personnalisations
     *
     * @param cards
     * @throws ProfileException
     */
    public final void setCards(CodeRecord[] cards) throws ProfileException {
        // Replaces the personalisation table and its count in eeprom[96], keeping at most
        // maxPersonals entries.
        try {
            int count = 0;
            try {
                // The count is capped at Portier.maxPersonals. A null array gives 0 entries.
                count = Math.min(cards.length, Portier.maxPersonals);
            } catch (Exception ex3) {
            }
            try {
                // The count is saved before the records are rebuilt, and the row is saved a second
                // time with the new persos array.
                this.eeprom[96] = (byte) count;
                this.save();
                this.hasChanged = true;
            } catch (Exception ex) {
                throw new ProfileException(ex.getMessage());
            }
            this.persos = new byte[Portier.personalSize * count];
            for (int i = 0; i < count; i++) {
                // Each card contributes its first personalSize bytes, packed one after another
                // from offset 0.
                System.arraycopy(cards[i].data, 0, this.persos, i * Portier.personalSize, Portier.personalSize);
            }
            this.save();
            this.hasChanged = true;
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Tester un indicateur
     *
     * @param pos
     */
    public final boolean isFlagSet(int pos) // 0 = poids faible
    {
        // Tests bit pos of byte 152; for example pos 3 tests mask 0x08.
        if ((this.eeprom[152] & (1 << pos)) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Modifier un indicateur
     *
     * @param bool
     * @param pos
     * @throws ProfileException
     */
    public final void setFlag(boolean bool, int pos) throws ProfileException {
        try {
            byte by = this.eeprom[152];
            // For example, byte 0x05 with bool true and pos 1 becomes 0x07, and 0x05 with bool
            // false and pos 0 becomes 0x04.
            byte w = (byte) (1 << pos);
            by = (bool ? (byte) (by | w) : (byte) (by & ~w));
            this.eeprom[152] = by;
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Lire l'octet 93
     */
    public final int getByte93() {
        return (this.eeprom[93] & 0xff);
    }

    /**
     * Obtenir un octet
     */
    public final int getByteAt(int index) {
        // The index is relative to byte 149, so 0 reads byte 149 and 1 reads byte 150.
        return (this.eeprom[index + 149] & 0xff);
    }

    /**
     * Modifier un octet de la EEPROM
     * @param index 0=149, 1=150
     * @param by
     * @throws ProfileException
     */
    public final void setByteAt(int index, int by) throws ProfileException {
        try {
            // Uses the same 149 offset as getByteAt, so reading and writing the same index touch
            // the same byte.
            this.eeprom[index + 149] = (byte) by;
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Lire l'octet 148
     */
    public final int getByte148() {
        return (this.eeprom[148] & 0xff);
    }

    /**
     * Lire l'octet 7
     */
    public final int getByte7() {
        return (this.eeprom[7] & 0xff);
    }

    /**
     * Tester l'octet 153
     */
    public final boolean isByte153Set() {
        if (this.eeprom[153] != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Obtenir la calibration, en volts
     */
    public final float getScale() {
        // Only the low four bits of byte 91 are used, so the index stays between 0 and 15.
        return voltages[0x0f & this.eeprom[91]];
    }

    /**
     * Modifier la calibration
     *
     * @throws ProfileException
     */
    public final void setScale(float scale) throws ProfileException {
        try {
            int calibrationValue;
            // Prendre l'intervalle qui encadre la valeur, 0 à défaut
            for (calibrationValue = 15; calibrationValue > 0; calibrationValue--) {
                // The search runs from index 15 down and stops at the first i where voltages[i-1]
                // <= scale <= voltages[i]; index 0 is used when no pair qualifies. A value equal
                // to a table entry therefore takes the higher of the two indices, for example
                // voltages[7] rather than voltages[6] when scale equals voltages[6].
                if ((voltages[calibrationValue] >= scale) & (voltages[calibrationValue - 1] <= scale)) {
                    break;
                }
            }
            // The stored value is the index into voltages, not the voltage itself.
            this.eeprom[91] = (byte) calibrationValue;
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Obtenir la tension maximale, en volts
     */
    public final float getMaxVoltage() throws ProfileException {
        // -1 marks no stored maximum; any other value, including 0, is returned as it is.
        if (this.maxVoltage != -1) {
            return this.maxVoltage;
        }
        // The default depends on the measured battery voltage: 4.5 V if it is above 3.5 V, else
        // 3.0 V. setMaxVoltage saves it, so the default is computed only once.
        float defaultMaxVoltage = (getBatteryVoltage() > 3.5F ? 4.5f : 3.0f);
        // Saving the default means later calls return it directly instead of working it out again.
        this.setMaxVoltage(defaultMaxVoltage);
        return defaultMaxVoltage;
    }

    /**
     * Modifier la tension maximale
     *
     * @throws ProfileException
     */
    public final void setMaxVoltage(float maxVoltage) throws ProfileException {
        try {
            // hasChanged is left as it is: maxVoltage is kept only in the database row and is not
            // among what refresh writes to the device.
            this.maxVoltage = maxVoltage;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Tester l'octet 154
     */
    public final boolean isByte154Set() {
        if (this.eeprom[154] != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lire l'octet 27
     */
    public final int getByte27() {
        // Byte 27 is the type argument that getCode, getLocks and getCards pass to their formatter
        // and record constructors.
        return (this.eeprom[27] & 0xff);
    }

    /**
     * Lire l'octet 92
     */
    public final int getByte92() {
        return (this.eeprom[92] & 0xff);
    }

    /**
     * Lire l'octet 90
     */
    public final int getByte90() {
        return (this.eeprom[90] & 0xff);
    }

    /**
     * Lire 42 octets à partir de l'index 106
     */
    public final byte[] getBytes106() {
        // Copies 3 * 14 = 42 bytes, offsets 106 to 147.
        byte[] buffer = new byte[3 * 14];
        System.arraycopy(this.eeprom, 106, buffer, 0, buffer.length);
        return buffer;
    }

    /**
     * Tester l'octet 97
     */
    public final boolean isByte97Set() {
        if (this.eeprom[97] != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tester l'octet 105
     */
    public final boolean isByte105Set() {
        if (this.eeprom[105] != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lire l'octet 250
     */
    public final int getByte250() {
        // The byte is widened without masking, so values above 127 come back negative.
        return this.eeprom[250];
    }

    /**
     * Lire l'octet 251
     */
    public final int getByte251() {
        return this.eeprom[251];
    }

    /**
     * Obtenir la tension de la batterie, en volts, à partir de l'index de tension lu sur le portier
     */
    public final float getBatteryVoltage() {
        // Uses the same low-four-bit index into voltages as getScale, but takes it from the index
        // read from memory area 4.
        return voltages[0x0f & this.voltageIndex];
    }

    /**
     * Obtenir l'heure à partir du RTC
     */
    public final DateTime getClock() throws DateException {
        // Decodes BCD fields: the high nibble holds the tens and the low nibble the units. Byte 3
        // is skipped here, and setClock writes the day of week there.
        DateTime clock = new DateTime();
        // For example 0x47 gives 4 * 10 + 7 = 47 seconds.
        clock.setSecond(((this.rtc[0] >> 4) & 0x07) * 10 + (this.rtc[0] & 0x0f));
        clock.setMinute(((this.rtc[1] >> 4) & 0x07) * 10 + (this.rtc[1] & 0x0f));
        // Only two tens bits are kept for the hour, so 0x23 gives 23.
        clock.setHour(((this.rtc[2] >> 4) & 0x03) * 10 + (this.rtc[2] & 0x0f));
        clock.setDay(((this.rtc[4] >> 4) & 0x07) * 10 + (this.rtc[4] & 0x0f));
        // Only one tens bit is kept for the month, so 0x12 gives 12.
        clock.setMonth(((this.rtc[5] >> 4) & 0x01) * 10 + (this.rtc[5] & 0x0f));
        // The year byte holds two BCD digits, which are added to 2000.
        clock.setYear(2000 + ((this.rtc[6] >> 4) & 0x0f) * 10 + (this.rtc[6] & 0x0f));
        return clock;
    }

    /**
     * Modifier le RTC du portier en local et exporter en base manager
     *
     * @throws ProfileException
     */
    public final void setClock(final DateTime dateTime) throws ProfileException {
        try {
            DateTime reference = null;
            // The old clock is read before the rtc bytes are overwritten; if decoding fails,
            // reference stays null.
            try {
                reference = this.getClock();
            } catch (Exception ignore) {
            }
            // Seconds
            this.rtc[0] = binaryToBcd(dateTime.getSecond());
            // The fields are written in the same byte order that getClock reads, with binaryToBcd
            // turning each binary value into BCD.
            this.rtc[1] = binaryToBcd(dateTime.getMinute());
            this.rtc[2] = binaryToBcd(dateTime.getHour());
            // Byte 3 holds the day of week, which only setClock writes.
            this.rtc[3] = binaryToBcd(dateTime.dayOfWeek());
            this.rtc[4] = binaryToBcd(dateTime.getDay());
            this.rtc[5] = binaryToBcd(dateTime.getMonth());
            // Only the last two digits of the year are stored, matching the 2000 base that
            // getClock adds back.
            this.rtc[6] = binaryToBcd(dateTime.getYear() % 100);
            // Marks when the clock was last edited locally; save() below stores it.
            this.lastRtcChangeDate = new Timestamp(System.currentTimeMillis());
            // Vérifier si la date en EEPROM est déjà là, si non la créer
            // Vérifier pour éviter une mauvaise correction de date
            DateTime stored = this.getStoredClock();
            // A null result from getStoredClock means no control date is stored, so one is created
            // from the new time.
            if (stored == null) {
                this.setStoredClock(dateTime);
            } else if ((reference != null)
                    && stored.getDay() == reference.getDay()
                    && stored.getMonth() == reference.getMonth()
                    && stored.getYear() == reference.getYear()) {
                // The control date follows the new clock only when it had the same day, month and
                // year as the old clock. A control date that already differed is left alone.
                this.setStoredClock(dateTime);
            }
            this.hasChanged = true;
            // hasChanged is set so that refresh sends the new rtc bytes and the control date at
            // 102 and 103.
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Lire la date de la EEPROM (pour contrôler l'intégrité)
     */
    public final DateTime getStoredClock() {
        // Bytes 102 and 103 form a big-endian 16-bit value that DateTime.fromShort decodes.
        return DateTime.fromShort(
                (short) (((this.eeprom[102] & 0xff) << 8) | (this.eeprom[103] & 0xff)));
    }

    /**
     * Ecrire la date de contrôle
     *
     * @throws ProfileException
     */
    public final void setStoredClock(final DateTime clock) throws ProfileException {
        try {
            // Enregistrer la date de modif du portier en EEPROM
            short expires = clock.toShort();
            // The high byte goes to 102 and the low byte to 103; for example 0x1A2B stores 0x1A
            // then 0x2B, which getStoredClock reads back the same way.
            this.eeprom[102] = (byte) (expires >> 8);
            this.eeprom[103] = (byte) expires;
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Réinitialiser les journaux
     *
     * @param 	portName nom du port (COM1, COM2, etc...)
     * @exception PortierException Exception lancée dans un format compréhensible par le programme appelant
     */
    public final void reset(java.lang.String portName) throws PortierException {
        // Clears the device's journal count and index so that readJournal later finds no pages. On
        // cancel it returns without an error.
        PecsProtocol pecs = null;
        try {
            pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
            int rnd = 0xffff & (int) System.currentTimeMillis();
            pecs.connect(rnd);
            int serial = pecs.readSerial(0x5370504B);
            if (serial != this.serial) {
                throw new PortierException("Mauvais portier (" + serial + " / " + this.serial + ")!");
            }
            String code = null;
            code = org.common.core.util.CryptoUtil.getInstallerCode(serial);
            if (code == null) {
                code = org.common.core.util.CryptoUtil.getManagerCode(serial);
            }
            if (code == null) {
                code = "0000000";
            }
            int state = 0;
            while (true) {
                state = pecs.sendCode(code);
                if (state != 0) {
                    if (state == 1) {
                        org.common.core.util.CryptoUtil.setManagerCode(serial, code);
                    } else {
                        org.common.core.util.CryptoUtil.setInstallerCode(serial, code);
                    }
                    // Appliquer la configuration lue en EEPROM
                    int config = (eeprom[0] & 0xff) << 24;
                    config |= (eeprom[1] & 0xff) << 16;
                    config |= (eeprom[2] & 0xff) << 8;
                    config |= (eeprom[3] & 0xff);
                    applyMode(config);
                    // Remettre les compteurs journaux à zéro
                    pecs.writeMemory(1, 98, new byte[2]);
                    // Two zero bytes at 98 and two at 100 set both 16-bit little-endian counters
                    // to 0.
                    pecs.writeMemory(1, 100, new byte[2]);
                    // Sortir du while
                    break;
                }
                // Code refusé : demander un autre code et se reconnecter
                pecs.disconnect();
                code = JOptionPane.showInputDialog(null,
                        "<html><center><h3>Veuillez saisir le code Gestionnaire ou Installateur du portier N°" + serial
                        + ".</h3>(Ré-activer si besoin l'infrarouge du portier avant de valider)</center><br>",
                        "Code Gestionnaire/Installateur", JOptionPane.QUESTION_MESSAGE);
                if (code == null) {
                    // Saisie annulée
                    pecs.disconnect();
                    break;
                }
                pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
                rnd = 0xffff & (int) System.currentTimeMillis();
                pecs.connect(rnd);
            }
        } catch (Exception ex) {
            throw new PortierException(ex.getMessage());
        } finally {
            // Il faut refermer en finally, c'est plus pratique
            try {
                if (pecs != null) {
                    pecs.disconnect();
                    pecs = null;
                }
            } catch (Exception ex2) {
                // Client PECS inexistant ou fermé !
                log.log(org.apache.log4j.Level.ERROR, ex2.getMessage());
            }
        }
    }

    /**
     * Fermer toutes les portes
     *
     * @param 	portName nom du port (COM1, COM2, etc...)
     * @exception ProfileException Exception lancée dans un format compréhensible par le programme appelant
     */
    public static void closePort(java.lang.String portName) throws ProfileException {
        // Unlike the instance methods, errors here are collected into message and thrown as a
        // ProfileException only after the session is closed.
        PecsProtocol pecs = null;
        java.lang.String message = null;
        // cancelled is used only in the finally block, so that the second disconnect after a
        // cancel cannot turn into an error.
        boolean cancelled = false;
        try {
            pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
            int rnd = 0xffff & (int) System.currentTimeMillis();
            pecs.connect(rnd);
            String code = null;
            int serial = pecs.readSerial(0x5370504B);
            code = org.common.core.util.CryptoUtil.getInstallerCode(serial);
            if (code == null) {
                code = org.common.core.util.CryptoUtil.getManagerCode(serial);
            }
            if (code == null) {
                code = "0000000";
            }
            int state = 0;
            while (true) {
                state = pecs.sendCode(code);
                // After the code is accepted, one zero byte is written to area 6; the fourth
                // argument of that writeMemory call is passed through as it is.
                if (state != 0) {
                    if (state == 1) {
                        org.common.core.util.CryptoUtil.setManagerCode(serial, code);
                    } else {
                        org.common.core.util.CryptoUtil.setInstallerCode(serial, code);
                    }
                    // Fermer tous les vantaux
                    pecs.writeMemory(6, 0, new byte[1], 15000);
                    // Sortir du while
                    break;
                }
                // Code refusé : demander un autre code et se reconnecter
                pecs.disconnect();
                code = JOptionPane.showInputDialog(null,
                        "<html><center><h3>Veuillez saisir le code Gestionnaire ou Installateur du portier N°" + serial
                        + ".</h3>(Ré-activer si besoin l'infrarouge du portier avant de valider)</center><br>",
                        "Code Gestionnaire/Installateur", JOptionPane.QUESTION_MESSAGE);
                if (code == null) {
                    // Saisie annulée : sortir sans erreur
                    pecs.disconnect();
                    // The dialog loop is left with cancelled set, so a failure of the disconnect
                    // in finally is not reported.
                    cancelled = true;
                    break;
                }
                pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
                rnd = 0xffff & (int) System.currentTimeMillis();
                pecs.connect(rnd);
            }
        } catch (java.lang.Exception ex) {
            // Only the message is kept, and it is thrown after the finally block has run.
            message = ex.getMessage();
        } finally {
            // Il faut refermer en finally, c'est plus pratique
            try {
                if (pecs != null) {
                    pecs.disconnect();
                    pecs = null;
                }
            } catch (java.lang.Exception ex2) {
                // Client PECS inexistant ou fermé !
                if (!cancelled) {
                    // When a disconnect fails without a cancel, this message replaces any earlier
                    // one.
                    message = "Impossible de refermer le port série !";
                }
            }
        }
        // No message means success or a cancel.
        if (message != null) {
            throw new ProfileException(message);
        }
    }

    /**
     * Lecture rapide des statuts
     *
     * @param 	portName nom du port (COM1, COM2, etc...)
     * @exception ProfileException Exception lancée dans un format compréhensible par le programme appelant
     */
    public static int readStatus(java.lang.String portName) throws ProfileException {
        // Returns one status byte read from area 5, or -1 when the user cancels.
        PecsProtocol pecs = null;
        java.lang.String message = null;
        boolean cancelled = false;
        int status = -1;
        try {
            pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
            int rnd = 0xffff & (int) System.currentTimeMillis();
            pecs.connect(rnd);
            String code = null;
            int serial = pecs.readSerial(0x5370504B);
            code = org.common.core.util.CryptoUtil.getInstallerCode(serial);
            if (code == null) {
                code = org.common.core.util.CryptoUtil.getManagerCode(serial);
            }
            if (code == null) {
                code = "0000000";
            }
            int state = 0;
            while (true) {
                state = pecs.sendCode(code);
                // The accepted code is stored the same way as in the other device methods before
                // the single status byte is read.
                if (state != 0) {
                    if (state == 1) {
                        org.common.core.util.CryptoUtil.setManagerCode(serial, code);
                    } else {
                        org.common.core.util.CryptoUtil.setInstallerCode(serial, code);
                    }
                    // Lire juste l'octet
                    status = pecs.readMemory(5, 0, 1)[0];
                    // Sortir du while
                    break;
                }
                // Code refusé : demander un autre code et se reconnecter
                pecs.disconnect();
                code = JOptionPane.showInputDialog(null,
                        "<html><center><h3>Veuillez saisir le code Gestionnaire ou Installateur du portier N°" + serial
                        + ".</h3>(Ré-activer si besoin l'infrarouge du portier avant de valider)</center><br>",
                        "Code Gestionnaire/Installateur", JOptionPane.QUESTION_MESSAGE);
                if (code == null) {
                    // Saisie annulée : sortir sans erreur
                    pecs.disconnect();
                    cancelled = true;
                    break;
                }
                pecs = new PecsProtocol(new FramedStream(new SerialPortStream(portName)));
                rnd = 0xffff & (int) System.currentTimeMillis();
                pecs.connect(rnd);
            }
        } catch (java.lang.Exception ex) {
            // Errors follow the same collect-then-throw pattern as closePort.
            message = ex.getMessage();
        } finally {
            // Il faut refermer en finally, c'est plus pratique
            try {
                if (pecs != null) {
                    pecs.disconnect();
                    pecs = null;
                }
            } catch (java.lang.Exception ex2) {
                // Client PECS inexistant ou fermé !
                if (!cancelled) {
                    message = "Impossible de refermer le port série !";
                }
            }
        }
        if (message != null) {
            throw new ProfileException(message);
        }
        // The status byte is returned as a signed int, as read.
        return status;
    }

    /**
     * Modifier l'octet 249
     *
     * @throws ProfileException
     */
    public final void setByte249(byte by) throws ProfileException {
        try {
            // Takes a byte, not an int, so no narrowing cast is needed.
            this.eeprom[249] = by;
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Modifier 30 octets à partir de l'index 167
     * @param  buffer
     * @throws ProfileException
     */
    public final void setBytes167(byte buffer[]) throws ProfileException {
        try {
            // Exactly 30 bytes are copied to offsets 167 to 196; a shorter buffer makes arraycopy
            // throw, which becomes a ProfileException.
            System.arraycopy(buffer, 0, this.eeprom, 167, 30);
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Modifier 40 octets à partir index 197
     * @param  buffer
     * @throws ProfileException
     */
    public final void setBytes197(byte buffer[]) throws ProfileException {
        try {
            // Exactly 40 bytes are copied to offsets 197 to 236, right after the block written by
            // setBytes167.
            System.arraycopy(buffer, 0, this.eeprom, 197, 40);
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Modifier 12 octets à partir index 237
     * @param  buffer
     * @throws ProfileException
     */
    public final void setBytes237(byte buffer[]) throws ProfileException {
        try {
            // Exactly 12 bytes are copied to offsets 237 to 248, which ends just before byte 249.
            System.arraycopy(buffer, 0, this.eeprom, 237, 12);
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Modifier les octets à partir index 383 (buffer1 puis buffer2)
     * @param  buffer1
     * @param  buffer2
     * @throws ProfileException
     */
    public final void setBytes383(byte buffer1[], byte buffer2[]) throws ProfileException {
        try {
            // buffer1 starts at 383 and buffer2 follows right after it; for example lengths 10 and
            // 6 fill 383 to 392 and then 393 to 398.
            System.arraycopy(buffer1, 0, this.eeprom, 383, buffer1.length);
            // Both copies must fit in the 1024-byte image, or arraycopy throws and the error is
            // rethrown as a ProfileException.
            System.arraycopy(buffer2, 0, this.eeprom, 383 + buffer1.length, buffer2.length);
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Modifier l'octet 166
     *
     * @throws ProfileException
     */
    public final void setByte166(byte by) throws ProfileException {
        try {
            // Byte 166 sits between the daylight-saving byte 165 and the block that starts at 167.
            this.eeprom[166] = by;
            this.hasChanged = true;
            this.save();
        } catch (Exception ex) {
            throw new ProfileException(ex.getMessage());
        }
    }

    /**
     * Bits de poids fort, impulsion1
     */
    public final int getHighNibble253() {
        // The upper five bits of byte 253; the 0x1f mask removes the sign extension of the shift,
        // so 0xAB gives 21.
        int nibble = (this.eeprom[253] >> 3) & 0x1f;
        return nibble;
    }

    /**
     * Bits de poids faible, impulsion1
     */
    public final int getLowNibble253() {
        // The lower three bits of byte 253 multiplied by 15, so 0xAB gives 3 * 15 = 45.
        int nibble = (this.eeprom[253] & 0x07) * 15;
        return nibble;
    }

    /**
     * Bits de poids fort, impulsion2
     */
    public final int getHighNibble254() {
        // Same split as getHighNibble253, applied to byte 254.
        int nibble = (this.eeprom[254] >> 3) & 0x1f;
        return nibble;
    }

    /**
     * Bits de poids faible, impulsion2
     */
    public final int getLowNibble254() {
        // Same as getLowNibble253 for byte 254; the result is between 0 and 105.
        int nibble = (this.eeprom[254] & 0x07) * 15;
        return nibble;
    }
}
