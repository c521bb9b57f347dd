/*
 * Imports a door unit's (portier) data over an infrared USB serial port and stores it as the local
 * copy. All the work happens in loadSettings. It takes the first serial port found and asks the
 * user to ready the device. It then opens a Portier on that port and takes its name from an
 * existing local copy or asks the user for one. Finally it saves the unit and gives it to
 * parent.portier. Failures are logged and shown in message dialogs, and buildUi only logs while
 * actionPerformed does nothing.
 */
package velmedex.pekatres;

import gnu.io.CommPortIdentifier;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *
 * Cette classe permet l'importation des données d'un portier via un port infrarouge
 *
 */
public final class ImportInfraredDialog extends BaseDialog {

	/**
	 * The logger is named after the top frame of a fresh Throwable's stack, which is this class's
	 * static initializer, so it carries this class's name.
	 */
	static private final Logger logger = AppLog.configure(Logger.getLogger((new Throwable()).getStackTrace()[0].getClassName()));

    // Import des données du portier <-USB/infrarouge-> PC
    public ImportInfraredDialog(final Pekatres p) {
		super(p,null);
    }

    @Override
    protected void buildUi() {
        ImportInfraredDialog.logger.log(Level.DEBUG, "Affichage de la boite de dialogue d'importation des données.");
    }

	@Override
	public void actionPerformed(final ActionEvent ae) {
    }

    @Override
    protected void loadSettings() {

    	// Stays empty only on paths that return early, since any failure in the lookup below
    	// returns before the port is opened.
    	String portName = "";
        try {
	        final Enumeration portList = org.common.core.util.CryptoUtil.getSerialPorts();
	        // An empty enumeration is turned into an exception so that it goes through the same
	        // logging, error dialog and dispose as any other lookup failure.
	        if(!portList.hasMoreElements()) {
	        	ImportInfraredDialog.logger.log(Level.ERROR,"Impossible de trouver une clef de transfert USB infrarouge sur votre système !");
	        	throw new Exception("Impossible de trouver une clef de transfert USB infrarouge sur votre système !");
	        }
            // Only the first port in the enumeration is used, and any others are ignored.
            portName = ((CommPortIdentifier)portList.nextElement()).getName();
        }
        catch(final Exception e) {
        	ImportInfraredDialog.logger.log(Level.ERROR,"Import annulé: " + e.getMessage());
            // The message is wrapped in html so that the br tags render as line breaks in the
            // dialog.
            JOptionPane.showMessageDialog(parent,"<html>" + e.getMessage() + "<br><br>" + "Import annulé" + "</html>","Erreur",JOptionPane.ERROR_MESSAGE);
            dispose();
            return;
        }
        final int result = JOptionPane.showConfirmDialog(parent,
        		"<html>" +
        		 "<ul>" +
        		  "<li>Activez le port infrarouge du portier en appuyant sur <font color=#FF0000>COR</font></li>" +
        		  "<li>Dirigez la clef de transfert USB infrarouge vers le portier</li>" +
        		  "<li>Pressez OK</li>" +
        		  "<li>Ne bougez plus jusqu'à apparition du message de confirmation</li>" +
        		 "</ul>" +
        		"</html>",
        		"Import infrarouge",
        		JOptionPane.OK_CANCEL_OPTION);

        // Only OK goes on to the import.
        if(result != JOptionPane.OK_OPTION)
        {
        	return;
        }

        // Cleared before opening the port, so a cancelled or failed import leaves the parent with
        // no device.
        parent.portier = null;
		try {
			final Portier portier = Portier.open(portName);
			// A null from open is reported to the user as a cancellation, not as an error.
			if(portier == null) {
				ImportInfraredDialog.logger.log(Level.DEBUG,"Import infrarouge annulé...");
				JOptionPane.showMessageDialog(parent,"Import infrarouge annulé !","Terminé",JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				ImportInfraredDialog.logger.log(Level.DEBUG,"Import infrarouge terminé avec succès !");
				JOptionPane.showMessageDialog(parent,"Import infrarouge terminé avec succès !","Terminé",JOptionPane.INFORMATION_MESSAGE);
				try {
					// Loads the local copy with the same serial so that a re-import keeps the name
					// already given; an exception from this block is handled below as a first
					// import.
					final Portier previousVersion = new Portier(portier.serial);
					portier.name = previousVersion.name;
					// hasChanged marks local edits that were not yet exported, which the import
					// would overwrite.
					if(previousVersion.hasChanged) {
						ImportInfraredDialog.logger.log(Level.DEBUG,"Il existe déjà une copie locale modifiée...");
			        	// Any answer but "Yes" keeps the local changes: nothing is saved and the
			        	// parent gets no device.
			        	if(JOptionPane.showConfirmDialog(this,
				        		"<html><h1 color=#FF0000>Attention !</h1>" +
				        		"Il existe déjà une copie locale des paramètres de ce portier,<br>" +
				        		"et elle comporte des modifications qui n'ont pas été exportées.<br><br>" +
				        		"Voulez-vous continuer et écraser les modifications non exportées de la copie locale ?" +
				        		"</html>",
				        		"Ecraser ?",
				        		JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION){
			        		ImportInfraredDialog.logger.log(Level.DEBUG,"Copie locale conservée.");
			        		parent.portier = null;
			        		return;
						}
						ImportInfraredDialog.logger.log(Level.DEBUG,"Copie locale écrasée.");
					}
				}
				catch(final Exception ex) {
					// Any exception from the block above is taken as a first import of this
					// serial, so the user is asked for a name.
					ImportInfraredDialog.logger.log(Level.DEBUG,"Premier import de ce portier: Veuillez donner un nom au portier N°" + portier.serial);
		    	    portier.name = JOptionPane.showInputDialog(
		    	    		parent,
		    	    		"<html><center>Veuillez donner un nom au portier N°" + portier.serial + ".</center><br>",
		    	    		"Nom du portier",
		    	    		JOptionPane.QUESTION_MESSAGE);
					ImportInfraredDialog.logger.log(Level.DEBUG,"Portier " + portier.serial + " baptisé \"" + portier.name + "\"");
					// A null from showInputDialog means the user cancelled, so a default is built
					// from the serial, for example serial 42 gives "Portier N°42"; an empty
					// entered name is kept as it is.
					if(portier.name == null) {
						ImportInfraredDialog.logger.log(Level.DEBUG,"Portier " + portier.serial + " baptisé \"Portier N°" + portier.serial + "\"");
						portier.name = "Portier N°" + portier.serial;
					}
				}
				// A save failure is shown but not rethrown, so the parent still receives the
				// unsaved device below.
				try {
					portier.save();
					ImportInfraredDialog.logger.log(Level.DEBUG,"Données sauvegardées avec succès !");
				}
				catch(final Exception dbe) {
					ImportInfraredDialog.logger.log(Level.ERROR,"Erreur lors de l'enregistrement des données: " + dbe.getMessage());
	                JOptionPane.showMessageDialog(parent,
	                		"Une erreur est survenue lors de la sauvegarde de ce portier.\n" +
	                		"Cet import n'a pas été sauvegardé.",
	                		"Erreur",JOptionPane.ERROR_MESSAGE);
				}
	    		parent.portier = portier;
			}
		} catch(final Exception importError) {
			ImportInfraredDialog.logger.log(Level.ERROR,"L'import infrarouge a échoué avec le message: " + importError.getMessage());
			JOptionPane.showMessageDialog(parent,
					"<html>"+
					 "<center>L'import infrarouge a échoué avec le message:<br><br>" +
					  "<i><font color=#800000>" + importError.getMessage() + "</font></i><br><br>" +
					  "Vérifiez les paramètres, et recommencez" +
					"</html>",
					"Erreur",JOptionPane.ERROR_MESSAGE);
		}
		dispose();
    }
}
