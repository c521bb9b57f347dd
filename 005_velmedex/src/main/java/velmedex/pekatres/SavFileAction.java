/*
 * Builds a support zip of the database and log files. All the work happens in loadSettings: an
 * OK/Cancel prompt, then a save chooser limited to SavFileFilter with a timestamped default name.
 * It then closes Database and copies each listed file from Pekatres.getDataPath() into the zip
 * through addFileToZip. A file that fails is logged and skipped, while a failure creating or
 * closing the zip shows an error and ends the method. buildUi only logs and actionPerformed does
 * nothing.
 */
package velmedex.pekatres;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import velmedex.date.DateTime;

public final class SavFileAction extends BaseDialog {

	private static final Logger logger = AppLog.configure(org.apache.log4j.Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));


	public SavFileAction(Pekatres parent) {

		super(parent, "Fichier S.A.V.");

	}


	@Override
	protected final void buildUi() {
		logger.log(Level.DEBUG, "Affichage de la boite de dialogue de g\u00E9n\u00E9ration des fichiers S.A.V.");
	}


	@Override
	public final void actionPerformed(ActionEvent event) {
	}

	@Override
	protected final void loadSettings() {

		// Only OK goes on to the file chooser; Cancel and closing the prompt stop here.
		if (JOptionPane
				.showConfirmDialog(
						parent,
						"<html>"
								+ "Veuillez pr\u00E9ciser o\u00F9 vous voulez enregistrer le fichier destin\u00E9 au S.A.V. Examplor."
								+ "<br>"
								+ "Choisissez un emplacement qu'il vous sera facile de retrouver lorsque vous devrez envoyer ce fichier par email \u00E0 support@examplor.example"
								+ "</html>", "Fichier S.A.V.",
						JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;

		SavFileFilter filter;
		JFileChooser dialog;
		FileFilter[] NFFilter;
		dialog = new JFileChooser();
		filter = new SavFileFilter(this);

		// Every default filter, the accept-all one included, is removed so the chooser offers
		// SavFileFilter alone.
		NFFilter = dialog.getChoosableFileFilters();
		for (int i = 0; i < NFFilter.length; i++)
			dialog.removeChoosableFileFilter(NFFilter[i]);
		dialog.addChoosableFileFilter(filter);
		dialog.setFileFilter(filter);

		dialog.setDialogTitle("Fichier S.A.V.");
		// The suggested name is the current ISO timestamp, followed by a placeholder for the
		// user's name and the .zip extension.
		dialog.setSelectedFile(new File((new DateTime().toIsoString()) + "_[VotreNom].zip"));

		if (dialog.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			logger.log(Level.DEBUG, "Sauvegarde dans le fichier: " + dialog.getSelectedFile().getAbsolutePath());
			try {

				// The database is closed before its files are read; nothing in this method reopens
				// it.
				Database.close();

				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dialog.getSelectedFile()));

				// Names are relative to the data directory; the rotated logs .1 to .9 are listed
				// whether they exist or not.
				String[] filesToAdd = { "pekatresDB.script",
						"pekatresDB.properties",
						"pekatresDB.log",
						"P\u00E9katres.log",
						"P\u00E9katres.log.1",
						"P\u00E9katres.log.2",
						"P\u00E9katres.log.3",
						"P\u00E9katres.log.4",
						"P\u00E9katres.log.5",
						"P\u00E9katres.log.6",
						"P\u00E9katres.log.7",
						"P\u00E9katres.log.8",
						"P\u00E9katres.log.9",
				};
				// Each file gets its own try, so a missing or unreadable file is logged and the
				// remaining files are still added.
				for (int i = 0; i < filesToAdd.length; i++) {
					try {
						String currentFileName = filesToAdd[i];
						addFileToZip(Pekatres.getDataPath() + currentFileName, zip);
					}
					catch (Exception e) {
						logger.log(Level.ERROR, "Erreur lors de l'ajout du fichier " + filesToAdd[i] + " au zip: "
								+ e.getMessage());
					}
				}

				// The archive is complete only once close writes its central directory, and a
				// failure here also reaches the error message below.
				zip.close();

			}
			catch (Exception e) {
				logger.log(Level.ERROR, "Erreur lors de la cr\u00E9ation " + e.getMessage());
				JOptionPane.showMessageDialog(parent, "Erreur lors de la cr\u00E9ation du fichier S.A.V.: " + e.getMessage(),
						"Fichier S.A.V.", JOptionPane.ERROR_MESSAGE);
				// Returning here skips the success message.
				return;
			}

			// This success message is shown only when creating the zip did not fail.
			JOptionPane.showMessageDialog(
					parent,
					"<html>"
							+ "Fichier S.A.V. pr\u00E9par\u00E9 avec succ\u00E8s et sauvegard\u00E9 en"
							+ "<br>"
							+ dialog.getSelectedFile().getAbsolutePath()
							+ "."
							+ "<br>"
							+ "Veuillez maintenant l'envoyer par email<br>\u00E0 <a href=\"support@examplor.example\">support@examplor.example</a>"
							+ "</html>", "Succ\u00E8s", JOptionPane.INFORMATION_MESSAGE);

		}
		else
			logger.log(Level.DEBUG, "Op\u00E9ration annul\u00E9e par l'op\u00E9rateur: Aucun fichier S.A.V. g\u00E9n\u00E9r\u00E9.");
	}


	/**
	 * Stores the file under its base name, without the data path, copying it in 512-byte chunks.
	 * An open or read error propagates to the caller, and once the file is open the finally block
	 * closes the input stream first.
	 */
	private static final void addFileToZip(String fileName, ZipOutputStream zipOutputStream) throws IOException {
		final int BUFFER_SIZE = 512;
		final byte data[] = new byte[BUFFER_SIZE];

		FileInputStream fis;
		int count;
		File entryFile = new File(fileName);

		ZipEntry zipEntry = new ZipEntry(entryFile.getName());
		zipOutputStream.putNextEntry(zipEntry);

		fis = new FileInputStream(entryFile);
		try {
			while ((count = fis.read(data)) != -1)
				zipOutputStream.write(data, 0, count);
		}
		finally {
			fis.close();
		}

		System.gc();

		zipOutputStream.closeEntry();
	}

}
