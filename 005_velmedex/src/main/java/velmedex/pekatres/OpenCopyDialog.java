/*
 * Lets the user pick one local copy from the Portier objects returned by Portier.loadAll and hands
 * it to the parent. loadSettings fills the combo box and shows the dialog; if loading throws, it
 * reports the error and disposes the dialog without showing it. OK copies the selected item into
 * parent.portier, while Cancel leaves that field untouched, and both close and dispose the dialog.
 * One shared constraints object lays out two nested panels, so each add resets the fields it
 * needs.
 */
package velmedex.pekatres;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class OpenCopyDialog extends BaseDialog {
	private JComboBox portierList;
	
	private JButton okButton;
	private JButton cancelButton;
	
	public OpenCopyDialog(Pekatres parent) {
		super(parent, "Ouvrir une copie locale");
	}

	@Override
	protected final void buildUi() {
		log.log(Level.INFO, "Affichage de la boite de dialogue \"Ouvrir\"");
		
		// Fill BOTH is never reset, so it applies to every add below, in both nested panels.
		constraints.fill = GridBagConstraints.BOTH;
		
		final JPanel infoPanel = new JPanel(new GridBagLayout());
        infoPanel.setOpaque(false);
        
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
		infoPanel.add(new JLabel("<html>Sélectionnez la copie locale sur<br>laquelle vous souhaitez travailler:<br>"), constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        infoPanel.add(this.portierList = new JComboBox(), constraints);

        // gridx and gridy go back to 0 because they now address the content panel, not infoPanel;
        // zero weights keep the info panel from taking extra space.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = constraints.weighty = 0;
		this.contentPanel.add(infoPanel, constraints);
        
        final JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        // These weights carry over to the Cancel button, and at the buttonPanel add only weighty
        // is reset, so weightx stays 1.0.
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
		buttonPanel.add(this.okButton = new JButton("OK"), constraints);

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
		buttonPanel.add(this.cancelButton = new JButton("Annuler"), constraints);
		
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weighty = 0.0;
        this.contentPanel.add(buttonPanel, constraints);
		
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		this.portierList.setRenderer(new PorterRenderer());
		
		
		// The dialog gets a fixed 400x300 size instead of being packed.
		setSize(400, 300);
		this.centerOnScreen();
	}
	
	@Override
	protected final void loadSettings() {
		try {
			//On récupère la liste des copies locales sur lesquelles on peut travailler
			Portier[] portiers = Portier.loadAll();
			
			// Clearing first keeps a repeated call from listing each copy twice.
			this.portierList.removeAllItems();
			for (int i = 0; i < portiers.length; i++)
				this.portierList.addItem(portiers[i]);
			
			// With an empty list only Cancel can be used, so the OK branch of actionPerformed
			// finds index 0 or a user choice selected, never null.
			this.okButton.setEnabled(portiers.length != 0);
			if (portiers.length > 0)
				this.portierList.setSelectedIndex(0);
		} catch (Exception ex) {
			log.log(Level.ERROR, "Impossible de récupérer la liste des portiers: " + ex.getMessage());
			this.setVisible(false);
    		JOptionPane.showMessageDialog(this.parent, "<html>Impossible de récupérer la liste des portiers !<br><br>("+ex.getMessage() + ")</html>", "Erreur", JOptionPane.ERROR_MESSAGE);
    		this.dispose();
    		return;
		}
		
		this.setVisible(true);
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		// Any other source counts as a cancellation, and only the Cancel button is registered
		// besides OK.
		if (event.getSource().equals(this.okButton)) {
			this.parent.portier = (Portier)this.portierList.getSelectedItem();
			log.log(Level.INFO, "Ouverture du portier "+this.parent.portier.serial);
		} else {
			log.log(Level.INFO, "Opération annulée par l'utilisateur: Aucun portier chargé.");
		}
		
		this.setVisible(false);
		this.dispose();
	}
	
	private static final Logger log = AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
}
