package velmedex.pekatres;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.common.core.util.CryptoUtil;

import velmedex.codec.RadixException;
import velmedex.rng.cipher.ChannelCipher;

/**
 * Structure et op&eacute;rations relatives aux fichiers de firmware
 */
public final class FirmwareFile {

	/** Journal de la classe */
    private static final Logger log = AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));

	/** Mot de passe et &quot;sel&quot; d'encryption du fichier */
	private static ChannelCipher cipher;

	static {
		try {
			cipher = new ChannelCipher(new byte[] { }, new byte[] { });
		} catch (Exception ex) {
			log.log(Level.ERROR, ex.getMessage());
		}
	}

	/** Lignes de donn&eacute;es d&eacute;cod&eacute;es du fichier */
	public Vector lines;

	/**
	 * Constructeur
	 */
	private FirmwareFile() {
		lines = new Vector();
	}

	/**
	 * Chargement d'un fichier de firmware
	 * 
	 * @param fichier
	 *            Fichier &agrave; charger
	 * 
	 * @throws IOException
	 *             Erreur de lecture
	 * @throws RadixException
	 *             Corruption des donn&eacute;es du fichier
	 * @throws PortierException
	 *             Fichier non reconnu
	 * 
	 * @return Un nouveau firmware
	 */
	public static FirmwareFile load(File fichier) throws IOException, RadixException, PortierException {

		final FirmwareFile version = new FirmwareFile();
		final BufferedReader reader = new BufferedReader(new FileReader(fichier));

		// Lecture header
		final String header = new String(decodeLine(reader.readLine())).toString();
		if (!"Velmedex Encoded Firmware File V1.0".equals(header)) {
			reader.close();
			throw new PortierException("Ce fichier n'est pas un fichier .spef valide !");
		}

		// Lecture datas
		String ligne;
		while ((ligne = reader.readLine()) != null) {
			version.lines.add(decodeLine(ligne));
		}

		reader.close();
		return version;
	}

	/**
	 * D&eacute;codage d'une ligne de donn&eacute;es d'un fichier SPEF
	 * 
	 * @param ligne
	 *            Ligne hexad&eacute;cimale du fichier
	 * 
	 * @return Les octets d&eacute;cod&eacute;s
	 * 
	 * @throws RadixException
	 *             Donn&eacute;es corrompues
	 */
	private static byte[] decodeLine(String ligne) throws RadixException {
		return cipher.encryptBytes(CryptoUtil.decode(ligne));
	}
}
