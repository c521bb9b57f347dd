package org.common.core.util;

import gnu.io.CommPortIdentifier;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import velmedex.codec.RadixConverter;
import velmedex.codec.RadixException;
import velmedex.date.DateTime;
import velmedex.pekatres.Database;

/**
 * Outils communs de Pékatres : conversions hexadécimales, paramètres de la table PARAMETRES,
 * liste des ports série, codes d'accès retenus par portier (table CODES) et propriétaires des
 * codes distribués (table HISTORIQUE).
 */
public final class CryptoUtil {

	private CryptoUtil() {
	}

	/**
	 * Octets vers texte hexadécimal, deux chiffres majuscules par octet.
	 */
	public static String encode(byte[] bytes, int offset, int length) {
		StringBuilder sb = new StringBuilder(2 * length);
		for (int i = offset; i < offset + length; i++) {
			sb.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 0x0F, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(bytes[i] & 0x0F, 16)));
		}
		return sb.toString();
	}

	/**
	 * Texte hexadécimal vers octets ; null donne null.
	 * @throws RadixException si le texte n'est pas de l'hexadécimal par paires.
	 */
	public static byte[] decode(String hex) throws RadixException {
		if (hex == null)
			return null;
		if (hex.length() % 2 != 0)
			throw new RadixException("Longueur hexadécimale impaire: " + hex.length());
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) RadixConverter.parseLong(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	/**
	 * Octets en hexadécimal séparés par des espaces, pour les messages.
	 */
	public static String dump(byte[] bytes, int offset, int length) {
		StringBuilder sb = new StringBuilder(3 * length);
		for (int i = offset; i < offset + length; i++) {
			if (i > offset)
				sb.append(' ');
			sb.append(encode(bytes, i, 1));
		}
		return sb.toString();
	}

	/**
	 * Lit un paramètre entier de la table PARAMETRES.
	 * @throws SQLException si le paramètre n'existe pas.
	 */
	public static int getParameter(String name) throws SQLException {
		PreparedStatement ps = Database.getConnection().prepareStatement("SELECT VALUE_I FROM PARAMETRES WHERE LIBELLE=?");
		try {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				throw new SQLException("Paramètre inexistant: " + name);
			return rs.getInt(1);
		} finally {
			ps.close();
		}
	}

	/**
	 * Ecrit un paramètre entier, en le créant s'il n'existe pas.
	 */
	public static void setParameter(String name, int value) throws SQLException {
		PreparedStatement ps = Database.getConnection().prepareStatement("UPDATE PARAMETRES SET VALUE_I=? WHERE LIBELLE=?");
		int rows;
		try {
			ps.setInt(1, value);
			ps.setString(2, name);
			rows = ps.executeUpdate();
		} finally {
			ps.close();
		}
		if (rows == 0) {
			ps = Database.getConnection().prepareStatement("INSERT INTO PARAMETRES (LIBELLE,VALUE_I) VALUES(?,?)");
			try {
				ps.setString(1, name);
				ps.setInt(2, value);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
	}

	/**
	 * Les ports série du système (CommPortIdentifier), dans l'ordre du pilote.
	 */
	public static Enumeration getSerialPorts() {
		Vector ports = new Vector();
		Enumeration all = CommPortIdentifier.getPortIdentifiers();
		while (all.hasMoreElements()) {
			CommPortIdentifier id = (CommPortIdentifier) all.nextElement();
			if (id.getPortType() == CommPortIdentifier.PORT_SERIAL)
				ports.add(id);
		}
		return ports.elements();
	}

	/**
	 * Code gestionnaire retenu pour ce portier, ou null.
	 */
	public static String getManagerCode(int serial) throws SQLException {
		return readCode("SELECT GESTIONNAIRE FROM CODES WHERE PORTIER=?", serial);
	}

	/**
	 * Code installateur retenu pour ce portier, ou null.
	 */
	public static String getInstallerCode(int serial) throws SQLException {
		return readCode("SELECT INSTALLATEUR FROM CODES WHERE PORTIER=?", serial);
	}

	/**
	 * Retient le code gestionnaire accepté par ce portier.
	 */
	public static void setManagerCode(int serial, String code) throws SQLException {
		writeCode("UPDATE CODES SET GESTIONNAIRE=? WHERE PORTIER=?", "INSERT INTO CODES (GESTIONNAIRE,PORTIER) VALUES(?,?)", serial, code);
	}

	/**
	 * Retient le code installateur accepté par ce portier.
	 */
	public static void setInstallerCode(int serial, String code) throws SQLException {
		writeCode("UPDATE CODES SET INSTALLATEUR=? WHERE PORTIER=?", "INSERT INTO CODES (INSTALLATEUR,PORTIER) VALUES(?,?)", serial, code);
	}

	private static String readCode(String select, int serial) throws SQLException {
		PreparedStatement ps = Database.getConnection().prepareStatement(select);
		try {
			ps.setInt(1, serial);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	private static void writeCode(String update, String insert, int serial, String code) throws SQLException {
		PreparedStatement ps = Database.getConnection().prepareStatement(update);
		int rows;
		try {
			ps.setString(1, code);
			ps.setInt(2, serial);
			rows = ps.executeUpdate();
		} finally {
			ps.close();
		}
		if (rows == 0) {
			ps = Database.getConnection().prepareStatement(insert);
			try {
				ps.setString(1, code);
				ps.setInt(2, serial);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
	}

	/**
	 * Utilisateur à qui ce code a été distribué pour ce portier, valable à cette date (table
	 * HISTORIQUE), ou null.
	 */
	public static String lookup(int serial, String code, DateTime date) throws SQLException {
		Timestamp when = new Timestamp(new GregorianCalendar(date.getYear(), date.getMonth() - 1, date.getDay(),
				date.getHour(), date.getMinute(), date.getSecond()).getTimeInMillis());
		PreparedStatement ps = Database.getConnection().prepareStatement(
				"SELECT USER FROM HISTORIQUE WHERE PORTIER=? AND CODE=? AND DEBUT<=? AND FIN>=?");
		try {
			ps.setInt(1, serial);
			ps.setString(2, code);
			ps.setTimestamp(3, when);
			ps.setTimestamp(4, when);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}
}
