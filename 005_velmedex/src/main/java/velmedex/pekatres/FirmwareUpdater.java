/*
 * Runs a firmware update in the background: it loads the file as a FirmwareFile, opens the first
 * serial port enumerated and connects a PecsProtocol over a framed serial stream. It then sends
 * each block in order while a progress dialog shows how far it has got. A block is tried up to ten
 * times, and one that still fails aborts the update. Results and errors go to the log and to
 * message boxes, and the finally block disconnects any connection that was created.
 */
package velmedex.pekatres;

import gnu.io.CommPortIdentifier;

import java.io.File;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import velmedex.pecs.PecsProtocol;
import velmedex.serial.FramedStream;
import velmedex.serial.SerialPortStream;


final class FirmwareUpdater extends SwingWorker {

	/**
	 * The logger takes the name of the class whose static initialiser creates the Throwable, that
	 * is, this class.
	 */
	private static final Logger logger =
		AppLog.configure(
			org.apache.log4j.Logger.getLogger(new Throwable().getStackTrace()[0]
				.getClassName()));
	private File file;
	private FirmwareUpdateDialog owner;

	public FirmwareUpdater(File file, FirmwareUpdateDialog owner) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public final Object doInBackground() {
		return flashFirmware();
	}

	private Integer flashFirmware() {

		FirmwareFile firmwareFile;

		try {
			firmwareFile = FirmwareFile.load(file);
		}
		catch (Exception exc) {
			logger.log(
				Level.ERROR,
				"Le fichier est corrompu ou n'est pas un fichier firmware valide !");

			JOptionPane.showMessageDialog(
				null,
				"Le fichier est corrompu ou n'est pas un fichier firmware valide !",
				"Erreur",
				javax.swing.JOptionPane.ERROR_MESSAGE);
			// 0 is returned only here, when the file cannot be loaded; every other path returns 1,
			// failed transfers included.
			return new Integer(0);
		}

		PecsProtocol pecs = null;
		DownloadProgressDialog dialog =
			new DownloadProgressDialog(owner.parent);

		long startTime = System.currentTimeMillis();

		try {

			Enumeration currentKeys;
			if (!(currentKeys = org.common.core.util.CryptoUtil.getSerialPorts()).hasMoreElements())
				throw new Exception(
					"Impossible de trouver une clef de transfert USB infrarouge sur votre syst\u00E8me !");

			// Only the first port in the enumeration is used.
			String currentKeyPath =
				((CommPortIdentifier) currentKeys.nextElement()).getName();

			if (Portier.isConnected(currentKeyPath))
				Thread.sleep(200);

			pecs =
				new PecsProtocol(
					new FramedStream(new SerialPortStream(currentKeyPath)));
			pecs.connect(0);

			Enumeration blocks = null;
			int totalBlocCount = firmwareFile.lines.size();
			int blocCount = 0;
			blocks = firmwareFile.lines.elements();
			while (blocks.hasMoreElements()) {
				// Progress is computed before each block with integer division, so with 50 blocks
				// it runs 0, 2, … 98 and never shows 100.
				dialog.update(null, new Integer(blocCount++ * 100
					/ totalBlocCount));

				byte[] bloc = (byte[]) blocks.nextElement();

				// -1 marks a block acknowledged by the device; otherwise retry up to 10 times
				int resendCount = 0;
				// A false return and an exception from sendBlock each count as one attempt.
				while (((resendCount < 10) & (resendCount != -1))) {
					try {

						if (pecs.sendBlock(bloc, 5))
							resendCount =
								-1;
						else
							resendCount++;

					}
					catch (Exception exc) {
						resendCount++;
					}
				}
				// Throwing here skips the remaining blocks; the catch below closes the dialog and
				// shows the message.
				if (resendCount != -1)
					throw new PortierException("Erreur d'\u00E9criture en m\u00E9moire !");
				Thread.sleep(1);
			}

			long totalTime = System.currentTimeMillis() - startTime;

			dialog.setVisible(false);
			dialog.dispose();
			// Set to null so the finally block does not dispose the dialog a second time.
			dialog = null;

			logger.log(Level.DEBUG, "Mise \u00E0 jour termin\u00E9e avec succ\u00E8s !");

			JOptionPane
				.showMessageDialog(
					null,
					"<html>Mise \u00E0 jour termin\u00E9e avec succ\u00E8s !<br>("
						+ (totalTime / 1000) + "sec.)",
					"Mise \u00E0 jour",
					javax.swing.JOptionPane.PLAIN_MESSAGE);

		}
		catch (Exception exc) {

			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;

			logger.log(
				Level.ERROR,
				"Mise \u00E0 jour impossible: " + exc.getMessage());

			JOptionPane.showMessageDialog(
				null,
				"<html>Mise \u00E0 jour impossible !<br>"
					+ exc.getMessage()
					+ "</html>",
				"Erreur",
				javax.swing.JOptionPane.ERROR_MESSAGE);

		}
		finally {
			try {
				if (dialog != null) {
					dialog.setVisible(false);
					dialog.dispose();
				}
			}
			catch (Exception exc) {
			}

			try {
				// pecs is still null when no port was found or the stream could not be opened, so
				// there is nothing to disconnect.
				if (pecs != null)
					pecs.disconnect();
			}
			catch (Exception exc) {
				logger.log(Level.ERROR, "Impossible de refermer le port s\u00E9rie !");

				JOptionPane.showMessageDialog(
					null,
					"Impossible de refermer le port s\u00E9rie !",
					"Erreur",
					javax.swing.JOptionPane.ERROR_MESSAGE);
			}
		}
		return new Integer(1);
	}
}
