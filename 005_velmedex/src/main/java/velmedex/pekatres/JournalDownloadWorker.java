/*
 * Downloads the device journal on a background thread. doInBackground calls downloadJournal, which
 * reads the journal through the owner's portier object and may clear device memory when configured
 * to. It then deletes duplicate and expired events and queues on the event thread a panel refresh,
 * the closing of the progress dialog and a result box.
 */
package velmedex.pekatres;

import java.sql.SQLException;
import java.sql.Timestamp;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Level;
import org.common.core.util.CryptoUtil;

import velmedex.date.DateTime;

final class JournalDownloadWorker
extends SwingWorker
{
	/**
	 * Gives access to the portier object, the shared log and the journal panel to refresh.
	 */
	private JournalDialog owner;
	private final String portName;
	// Made here, on the event thread, like every Swing part this worker shows or changes.
	private final DownloadProgressDialog progress;


	JournalDownloadWorker( final JournalDialog o, final String n )
	{
		super();
		this.owner = o;
		this.portName = n;
		this.progress = new DownloadProgressDialog( o.parent );
	}


	/**
	 * Runs on the worker thread, and hands the Swing parts to the event thread. It always returns
	 * null; outcomes are reported only through the log and message boxes.
	 */
	private Integer downloadJournal()
	{
		try {
			this.owner.parent.portier.readJournal( this.portName, progress );
			JournalDialog.log.log( Level.INFO , "Journal téléchargé." );
			try {
				// Device memory is cleared only when this parameter equals 1. A failure reading it
				// or resetting is logged as memory kept and does not fail the download.
				if( CryptoUtil.getParameter( "clearJournalAfterDownload" ) == 1 ) {
					this.owner.parent.portier.reset( this.portName );
				JournalDialog.log.log( Level.INFO , "Mémoire du portier nettoyée..." );
			}
		} catch( final Exception e ) {
			JournalDialog.log.log( Level.INFO , "Mémoire du portier conservée..." );
		}
		// Runs after every successful read, whether or not the device was cleared.
		Journal.deleteDuplicates();
		JournalDialog.log.log( Level.INFO , "Doublons supprimés..." );
			try {
				// For example, a keepEventsNbMonth of 6 deletes events older than six months
				// before now. Any failure here is silently skipped.
				final DateTime when = new DateTime().minusMonths( CryptoUtil.getParameter( "keepEventsNbMonth" ) );
				Journal.deleteBefore( new Timestamp( when.toEpochMillis() ) );
				JournalDialog.log.log( Level.INFO , "Évènements plus anciens que " + CryptoUtil.getParameter( "keepEventsNbMonth" ) + " mois supprimés." );
			} catch( final Exception ex ) {}
			SwingUtilities.invokeLater( new Runnable() {
				public void run()
				{
					// journalView is null when the panel failed to build in buildUi.
					if( owner.journalView != null ) {
						try {
							owner.journalView.refresh();
						} catch( final SQLException ex ) {
							JournalDialog.log.log( Level.ERROR , "Erreur lors de l'affichage du journal: " + ex.getMessage() );
						}
					}
					progress.setVisible( false );
					progress.dispose();
					JournalDialog.log.log( Level.INFO , "Téléchargement terminé avec succès !" );
					JOptionPane.showMessageDialog( null, "Téléchargement terminé avec succès !", "Terminé", JOptionPane.PLAIN_MESSAGE );
				}
			} );
		} catch( final Exception ex ) {
			JournalDialog.log.log( Level.ERROR , "Erreur lors du téléchargement: " + ex.getMessage() );
			SwingUtilities.invokeLater( new Runnable() {
				public void run()
				{
					progress.setVisible( false );
					progress.dispose();
					JOptionPane.showMessageDialog( null, "<html>Erreur lors du téléchargement:<br>" + ex.getMessage() + "</html>", "Erreur", JOptionPane.ERROR_MESSAGE );
				}
			} );
		}
		return null;
	}


	@Override
	public final Object doInBackground()
	{
		return this.downloadJournal();
	}


}
