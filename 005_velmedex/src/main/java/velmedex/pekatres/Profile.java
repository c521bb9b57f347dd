package velmedex.pekatres;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.common.core.util.CryptoUtil;

import velmedex.codec.RadixException;
import velmedex.profile.SiteProfile;

/**
 * Classe Profile
 * Permet à Pékatres d'accèder à la table PROFIL
 */
public final class Profile {
	static {
		/* Ce block d'initialisation permet d'insérer automatiquement les profiles précalculés absents de la base */ 
		for (int i = 0; i < SiteProfile.VALUES.length; i++) {
			try {
				new Profile(SiteProfile.VALUES[i].label);
			} catch (Exception ex) {
				// Insert failures are swallowed, so one bad built-in profile does not stop the
				// others or break class loading.
				try {
					new Profile(SiteProfile.VALUES[i].label, SiteProfile.VALUES[i].code + "", CryptoUtil.decode(SiteProfile.VALUES[i].pattern)).save();
				} catch (Exception ex2) {
				}
			}
		}
	}
	
	/**
	 * Détermine si les deux profiles sont identiques
	 * @param obj Objet Profile à comparer
	 * @return TRUE si les profiles sont identiques
	 */
	@Override
	public final boolean equals(Object obj) {
		// Equality compares only the freqs bytes; name, keyId and id are ignored, yet hashCode is
		// not overridden.
		if (!(obj instanceof Profile))
			return false;
		
		if (this.freqs.length != ((Profile)obj).freqs.length)
			return false;
		
		for (int i = 0; i < this.freqs.length; i++)
			if (this.freqs[i] != ((Profile)obj).freqs[i])
				return false;
		
		return true;
	}
	
	/**
	 * Constructeur chargeant le profil de ce nom depuis la base
	 */
	private Profile(String name) throws SQLException, RadixException {
		//On recherche ce profil en base de donnée
		PreparedStatement ps = Database.getConnection().prepareStatement("SELECT * FROM PROFIL WHERE NAME=?");
		ps.setString(1, name);
		
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// Columns are read by position: 1 is id, 2 name, 3 key id, 4 encoded frequencies,
			// matching the INSERT below.
			this.profileId = rs.getInt(1);
			this.name = rs.getString(2);
			this.keyId = rs.getString(3);
			this.freqs = CryptoUtil.decode(rs.getString(4));
			
			//nettoyage
			rs.close();
			ps.close();
		} else {
			//nettoyage
			rs.close();
			ps.close();
			throw new SQLException("Nom de profil inexistant en base !");
		}
	}
	
	/**
	 * Constructeur à partir de valeurs fournies
	 * @param name Nom du profil
	 * @param keyId Identifiant de clé
	 * @param freqs Fréquences du profil
	 */
	public Profile(String name, String keyId, byte[] freqs) {
		this.name = name;
		this.keyId = keyId;
		this.freqs = freqs;
	}
	
	/**
	 * Sauvegarde un profile en base.
	 */
	public final void save() throws SQLException {
		// A profile still holding the initial id of -1 is not found, so the INSERT branch runs.
		PreparedStatement ps = Database.getConnection().prepareStatement("SELECT * FROM PROFIL WHERE PROFIL_ID=?");
		ps.setInt(1, this.profileId);
		ResultSet rs = ps.executeQuery();
		if (!rs.next()) {
			rs.close();
			ps.close();
			
			//Ce profile n'existe pas encore !
			ps = Database.getConnection().prepareStatement("INSERT INTO PROFIL (NAME,KEY_ID,FREQS) VALUES(?,?,?)");
			ps.setString(1, this.name);
			ps.setString(2, this.keyId);
			ps.setString(3, CryptoUtil.encode(this.freqs, 0, this.freqs.length));
			ps.execute();
			
			//nettoyage
			ps.close();
			
			//On récupère la dernière ID d'entré
			ps = Database.getConnection().prepareStatement("CALL IDENTITY();");
			rs = ps.executeQuery();
			if (rs.next())
				this.profileId = rs.getInt(1);
			else
				throw new SQLException("Erreur lors de l'enregitrement");
			
			//nettoyage
			rs.close();
			ps.close();
		} else {
			rs.close();
			ps.close();
			
			//Ce profile existe déjà !
			ps = Database.getConnection().prepareStatement("UPDATE PROFIL SET NAME=? ,KEY_ID=?, FREQS=? WHERE PROFIL_ID=?");
			ps.setString(1, this.name);
			ps.setString(2, this.keyId);
			// Encoding is done over the whole array in both branches, here through the
			// one-argument overload.
			ps.setString(3, CryptoUtil.encode(this.freqs, 0, this.freqs.length));
			ps.setInt(4, this.profileId);
			ps.execute();
			
			//nettoyage
			ps.close();
		}
	}
	
	/**
	 * Recherche en base de donnée le nom du profil associé à profile saisi
	 * @param profile Profil recherché
	 * @return Nom du profile, ou null si aucun
	 * @throws SQLException Exception SQL
	 */
	public static String findNameByFreqs(String profile) throws SQLException {
		// Only the first matching name is returned if several profiles share the same encoded
		// frequencies.
		PreparedStatement ps = Database.getConnection().prepareStatement("SELECT NAME FROM PROFIL WHERE FREQS=?");
		
		ps.setString(1, profile);
		
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			String ret = rs.getString(1); 

			//nettoyage
			rs.close();
			ps.close();
			
			return ret;
		} else {
			//nettoyage
			rs.close();
			ps.close();
			return null;
		}
	}
	
	private int profileId = -1;
	private String name = "";
	private String keyId = "";
	private byte[] freqs = null;
}
