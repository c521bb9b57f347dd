package velmedex.pekatres;

import gnu.io.CommPortIdentifier;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;

/**
 * Background thread that triggers loading of the serial port native library, so the load cost does
 * not block the caller.
 */
final class RxTxLoader extends Thread {
	RxTxLoader(Pekatres parent) {
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		//On force le chargement de la librarie driver d'accès aux ports série
		Pekatres.log.log(Level.INFO, "Chargement de la librarie RxTXSerial.dll...");
        try {
        	// The returned list is ignored; the call is made only for its side effect of loading
        	// the driver.
        	CommPortIdentifier.getPortIdentifiers();
        } catch (Throwable ex) {
        	Pekatres.log.log(Level.ERROR, "Chargement de la librarie RxTxSerial impossible: "+ex.getMessage());
        	// A null parent centres the error box on screen, since this runs outside any dialog.
        	JOptionPane.showMessageDialog(null, ex.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
        }
	}
}
