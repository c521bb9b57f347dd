/*
 * When the window is closing, this closes the database and logs any failure, then logs a farewell,
 * flushes the log and ends the JVM with status 0.
 */
package velmedex.pekatres;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.apache.log4j.Level;

final class WindowCloseHandler extends WindowAdapter {
	WindowCloseHandler(Pekatres parent) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	public final void windowClosing(WindowEvent event) {
		//Fermeture de la base de donnée
		try {
			Database.close();
		} catch (Exception ex) {
			Pekatres.log.log(Level.ERROR, "Impossible de fermer proprement la base de données: "+ex.getMessage());
		}
			
		//Sortie propre
		Pekatres.log.log(Level.INFO, "Bye bye...");
		// The log is flushed here because nothing after System.exit(0) runs.
		AppLog.flushLog();
		System.exit(0);
	}
}
