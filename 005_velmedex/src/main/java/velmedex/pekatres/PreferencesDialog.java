/*
 * Edits three settings stored as CryptoUtil parameters: how many months of events to keep, whether
 * to clear the journal after download, and whether advanced parameters are shown. buildUi lays
 * these out on two tabs above an OK/Cancel row. loadSettings reads each value, falls back to a
 * default when the read throws, then shows the dialog. OK writes the values back; an unchecked
 * retention box deletes the keepEventsNbMonth row from PARAMETRES instead of storing a value.
 * Cancel writes nothing.
 */
package velmedex.pekatres;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.common.core.util.CryptoUtil;

public final class PreferencesDialog extends BaseDialog {
	private JButton okButton;
	private JButton cancelButton;

	private JCheckBox clearJournalCheckBox;
	private JCheckBox keepEventsCheckBox;
	private UpDownSelector monthsSpinner;
	private JComboBox advancedModeCombo;
	
	public PreferencesDialog(Pekatres parent) {
		super(parent, "Préférences");
	}
	
	@Override
	protected final void buildUi() {
		log.log(Level.INFO, "Affichage de la boite de dialogue \"Préférences\"");
		
		JPanel journalPanel = new JPanel(new GridBagLayout());
        journalPanel.setOpaque(false);
        
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        // Fill and anchor are set before every add here because the shared constraints keep
        // whatever the previous add left.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.SOUTHWEST;
		// Spanning two columns puts the spinner and the "mois" label side by side underneath it.
		journalPanel.add(this.keepEventsCheckBox = new JCheckBox("<html>Ne conserver que les évènements plus récents que:</html>"), constraints);
		this.keepEventsCheckBox.setOpaque(false);
		
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHEAST;
		// The spinner is anchored NORTHEAST in column 0 and the label NORTHWEST in column 1, so
		// the number and its unit meet at the column boundary.
		journalPanel.add(this.monthsSpinner = new UpDownSelector(24, 1, 240, 1, 1, 0, 3), constraints);
		
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
		journalPanel.add(new JLabel("mois"), constraints);
		
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
		journalPanel.add(this.clearJournalCheckBox = new JCheckBox("<html>Effacer le journal du portier après son téléchargement</html>"), constraints);
		this.clearJournalCheckBox.setOpaque(false);
		
		
        JPanel expertPanel = new JPanel(new GridBagLayout());
        expertPanel.setOpaque(false);
		
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
		expertPanel.add(new JLabel("Affichage des paramètres avancés:"), constraints);
		
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
		// Index 0 means disabled and index 1 enabled; the index itself is the value stored as
		// ModeAvance.
		expertPanel.add(this.advancedModeCombo = new JComboBox(new String[]{"Désactivé", "Activé"}), constraints);
		
		
        JTabbedPane tabPanel = new JTabbedPane();
        tabPanel.setOpaque(false);
		tabPanel.addTab("Journal", null, journalPanel, "Gestion des journaux");
		tabPanel.addTab("Mode avancé", null, expertPanel, "Affichage des paramètres avancés");

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
		// These insets stay in effect for the button panel and both buttons too.
		constraints.insets = new Insets(10,10,10,10);
		this.contentPanel.add(tabPanel, constraints);
		
		//Boutons OK et ANNULER
		JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);

		constraints.insets = new Insets(10,10,10,10);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
		buttonPanel.add(this.okButton = new JButton("OK"), constraints);

        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
		buttonPanel.add(this.cancelButton = new JButton("Annuler"), constraints);
		
        constraints.gridx = 0;
        // Row 1 of the content panel holds nothing, and GridBagLayout gives an empty row no
        // height, so the buttons sit right under the tabs.
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = constraints.weighty = 0;
        this.contentPanel.add(buttonPanel, constraints);
		
		
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		
		this.setSize(400, 300);
		this.centerOnScreen();
	}
	
	@Override
	protected final void loadSettings() {
		//On récupère les paramètres enregistrés dans la base de données
		try {
			// The box is checked only when the stored month count reads back without an exception.
			this.monthsSpinner.value = CryptoUtil.getParameter("keepEventsNbMonth");
			this.keepEventsCheckBox.setSelected(true);
		} catch (SQLException ex) {
			this.keepEventsCheckBox.setSelected(false);
			this.monthsSpinner.value = 24;
		}
		
		// Only a stored 1 checks the box, matching the 1 or 0 written on OK; a failed read is
		// logged and leaves the box unchecked.
		try { this.clearJournalCheckBox.setSelected(CryptoUtil.getParameter("clearJournalAfterDownload") == 1); } catch (Exception ex) { log.log(Level.ERROR, "clearJournalAfterDownload: "+ex.getMessage()); this.clearJournalCheckBox.setSelected(false); }
		// The stored value is used directly as the index, so a value of 2 or more makes
		// setSelectedIndex throw IllegalArgumentException, which falls back to index 0 here.
		try { this.advancedModeCombo.setSelectedIndex(CryptoUtil.getParameter("ModeAvance")); } catch (Exception ex) { log.log(Level.ERROR, "ModeAvance: "+ex.getMessage()); this.advancedModeCombo.setSelectedIndex(0); }
		
		this.setVisible(true);
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(this.okButton)) {
			//Enregistrement des paramètres en base de données
			if (this.advancedModeCombo.getSelectedIndex() == 1) {
				log.log(Level.INFO, "Activation de l'affichage des paramètres avancés.");

				JOptionPane.showMessageDialog(this,
											  "<html><h1 color=#FF0000>Attention !</h1>Vous avez activé l'affichage des paramètres avancés.<br>"
											  +"Ces paramètres permettent de modifier le fonctionnement<br>"
											  +"de votre portier de façon parfois complexe.<br><br>"
											  +"Assurez-vous d'avoir bien lu et compris le manuel utilisateur<br>"
											  +"avant de modifier ces paramètres.<br><br>"
											  +"Assurez-vous également d'effectuer les mêmes modifications<br>"
											  +"dans le logiciel générant les codes si besoin est."
											  , "Attention", JOptionPane.INFORMATION_MESSAGE);
			} else {
				log.log(Level.INFO, "Dés-activation de l'affichage des paramètres avancés.");
			}
			
			try {
				CryptoUtil.setParameter("clearJournalAfterDownload", this.clearJournalCheckBox.isSelected() ? 1 : 0);
				// When checked, the spinner's month count is stored; when unchecked, the parameter
				// row is removed with a direct SQL delete.
				if (this.keepEventsCheckBox.isSelected())
					CryptoUtil.setParameter("keepEventsNbMonth", (int)this.monthsSpinner.value);
				else {
					//On désactive la limitation de la durée d'enregistrement des évènements
					PreparedStatement ps = Database.getConnection().prepareStatement("DELETE FROM PARAMETRES WHERE LIBELLE=?");
					// The finally block closes the statement even when execute throws, and that
					// exception then reaches the outer catch.
					try {
						ps.setString(1,"keepEventsNbMonth");
						ps.execute();
					} finally {
						ps.close();
					}
				}
				// ModeAvance is written last, so an exception in an earlier write leaves it
				// unsaved.
				CryptoUtil.setParameter("ModeAvance", this.advancedModeCombo.getSelectedIndex());
			} catch (Exception ex) {
				log.log(Level.ERROR, "Impossible de sauvegarder les préférences: "+ex.getMessage());
	    		// The error box is shown over the parent, and the dialog still closes below.
	    		JOptionPane.showMessageDialog(this.parent, "<html>Impossible de sauvegarder vos préférences !<br>"+ex.getMessage()+"</html>", "Erreur", JOptionPane.ERROR_MESSAGE);
			}
			
			log.log(Level.INFO, "Paramètres modifiés avec succès.");
		} else {
			//Paramètres inchangés
			log.log(Level.INFO, "Opération annulée par l'utilisateur: Aucun paramètre n'a été modifié.");
		}
		
		this.setVisible(false);
		this.dispose();
	}
	
	private static final Logger log = AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
}
