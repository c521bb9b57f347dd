/*
 * Sends pending portier changes over an infrared serial link, running the whole export from
 * loadSettings with no window content of its own. It stops early with a message when no portier is
 * loaded, when hasChanged is false or when no serial port is found, and it also stops if the user
 * does not confirm the prompt. Otherwise it advances the portier clock by the time since its last
 * clock change, then sends the data through the first serial port found and saves it. It reports
 * success or failure in a popup.
 */
package velmedex.pekatres;

import gnu.io.CommPortIdentifier;

import java.awt.event.ActionEvent;
import java.sql.Timestamp;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.common.core.util.CryptoUtil;

/**
 * Boite de dialogue d'exportation des donn&eacute;es via infrarouge
 */

public final class ExportDialog extends BaseDialog {

	/** Journal de la classe */
    private static final Logger log = AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));

	/**
	 * Constructeur
	 * 
	 * @param parent
	 *            R&eacute;f&eacute;rence de la fen&ecirc;tre principale de l'application
	 */
	public ExportDialog(Pekatres parent) {
		// No title is passed and buildUi adds nothing, so the user only sees the popups raised in
		// loadSettings.
		super(parent, null);
	}

	/**
	 * Construction de l'interface
	 */
	@Override
	protected final void buildUi() {
		log.log(Level.INFO, "Affichage de la boite de dialogue d'exportation des données.");
	}

	/**
	 * Lance l'export des donn&eacute;es
	 */
	@Override
	protected final void loadSettings() {

		// Portier courant?
		if (parent.portier == null) {
			log.log(Level.ERROR, "Aucun portier courant !");
			JOptionPane.showMessageDialog(parent, "Aucun portier courant !", "Erreur", JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}

		// Aucune modification?
		if (!parent.portier.hasChanged) {
			// hasChanged is set by edit dialogs such as EnergyDialog, so false means there is
			// nothing to send.
			log.log(Level.ERROR, "Aucune donnée n'a besoin d'être exportée !");
			JOptionPane.showMessageDialog(
					parent,
					"Aucune donnée n'a besoin d"+'\''+"être exportée !",
					"Aucune modification", JOptionPane.INFORMATION_MESSAGE);
			dispose();
			return;
		}

		// Rechercher une clef
		final String clef;
		try {
			final Enumeration scan;
			if (!(scan = CryptoUtil.getSerialPorts()).hasMoreElements()) {
				throw new Exception(
						"Impossible de trouver une clef de transfert USB infrarouge sur votre système !");
			}
			// Only the first enumerated port is used as the transfer key, even if several exist.
			clef = ((CommPortIdentifier) scan.nextElement()).getName();

		} catch (Exception ex) {
			log.log(Level.ERROR, "Erreur lors de la recherche d'une clef de transfert: " + ex.getMessage());
            JOptionPane.showMessageDialog(parent, "<html>"
					+ ex.getMessage() + "<br><br>"
					+ "Export annulé</html>", "Erreur", JOptionPane.ERROR_MESSAGE);
			dispose();
			return;
		}

		// Notification pour réveiller le portier
		if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(parent, "<html><ul>"
				+ "<li>Activez le port infrarouge du portier en appuyant sur <font color=#FF0000>COR</font></li>"
				+ "<li>Dirigez la clef de transfert USB infrarouge vers le portier</li>"
				+ "<li>Pressez OK</li>" + "<li>Ne bougez plus jusqu'à apparition du message de confirmation</li>"
				+ "</ul></html>", "Import infrarouge", JOptionPane.OK_CANCEL_OPTION)) {
			// Any answer other than OK ends the export before anything is sent.
			return;
		}

		// Update en infra
		try {
			// Calibration horloge
			try {
				// Seconds elapsed since lastRtcChangeDate, truncated by integer division. If that
				// date lies 90 500 ms in the past, delta is 90 and the portier clock moves forward
				// 90 s.
				final long delta = (new Timestamp(System.currentTimeMillis()).getTime() - parent.portier.lastRtcChangeDate
						.getTime()) / 1000;
				parent.portier.setClock(parent.portier.getClock().plusSeconds((int) delta));
			} catch (Exception ex2) {
				// A failed calibration is only logged, and the export continues with the clock
				// unchanged.
				log.log(Level.ERROR, "Erreur lors de la calibration de l'horloge: " + ex2.getMessage());
			}
			
			// Export des infos
			parent.portier.refresh(clef);
			// save runs only after refresh succeeds; a failing refresh skips it and goes to the
			// error popup.
			parent.portier.save();
			log.log(Level.ERROR, "Export infrarouge terminé avec succès !");
			JOptionPane.showMessageDialog(parent, "Export infrarouge terminé avec succès !", "Terminé",
					JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception ex) {
			log.log(Level.ERROR, "L'export infrarouge a échoué avec le message: "
					+ ex.getMessage());
            JOptionPane
					.showMessageDialog(
							parent,
							"<html><center>L'export infrarouge a échoué avec le message:<br><br>"
									+ "<i><font color=#800000>"
									+ ex.getMessage()
									+ "</font></i><br><br>"
									+ "Vérifiez les paramètres, et recommencez</html>",
							"Erreur", JOptionPane.ERROR_MESSAGE);
		}
		// Reached after both success and failure, closing the dialog.
		dispose();
	}

	/**
	 * Gestionnaire des actions, invoqu&eacute; par les composants graphiques de la boite de dialogue
	 * 
	 * @param e
	 *            Evenement d&eacute;clench&eacute; par l'utilisateur
	 */
	@Override
	public final void actionPerformed(@SuppressWarnings(value = "unused") ActionEvent e) {
	}
}
