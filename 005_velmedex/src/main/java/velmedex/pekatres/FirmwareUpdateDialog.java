/*
 * Dialog that lets the user pick a firmware file and start an update. buildUi lays out a path
 * field, a browse button and update and cancel buttons, and registers this dialog as their
 * listener. loadSettings must run after buildUi, because it resets the fields that buildUi creates
 * before it shows the dialog. actionPerformed acts on the clicked button: browse stores the chosen
 * file in selectedFile and enables update, update asks for confirmation and hands selectedFile to
 * a FirmwareUpdater, and cancel closes the dialog.
 */
package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Utilitaire de mise à jour du firmware.
 */
public final class FirmwareUpdateDialog extends BaseDialog {

    /**
     * The logger is named after the class that runs this initializer, so it gets this class's full
     * name. AppLog.configure replaces its appenders with the shared rolling file appender and
     * console appender.
     */
    private static final Logger logger =
        AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
    
    private JTextField pathField;   // Emplacement du fichier de firmware
    private JButton browseButton;   // Explorer pour trouver le fichier de firmware
    private JButton updateButton;   // Lancer la mise à jour
    private JButton cancelButton;   // Annuler
    /**
     * This stays null until the file chooser is approved, and loadSettings sets it back to null.
     * The update button is only enabled once it holds a file.
     */
    private File selectedFile = null;   // Fichier de firmware à utiliser
    
    public FirmwareUpdateDialog(Pekatres parent) {
        super(parent, "Mise à jour");
    }
    
    /**
     * Initialise l'interface graphique.
     */
    protected final void buildUi() {
        logger.log(Level.DEBUG, "Affichage de la boite de dialogue de mise à jour du firmware.");
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        // constraints is shared by every add call below and keeps its values between them, so each
        // placement resets the fields it relies on. The fill and insets set here carry through to
        // the last add.
        constraints.insets = new Insets(6, 6, 6, 6);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        panel.add(new JLabel("Emplacement du fichier firmware:"), constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        // Weights of 10 and 1 split the extra width between the field and the browse button, so
        // the field takes most of it when the dialog widens.
        constraints.weightx = 10.0;
        panel.add(pathField = new JTextField(), constraints);
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1.0;
        panel.add(browseButton = new JButton("Parcourir..."), constraints);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        contentPanel.add(panel, constraints);
        
        panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.CENTER;
        panel.add(updateButton = new JButton("Mise à jour"), constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        panel.add(cancelButton = new JButton("Annuler"), constraints);
        constraints.gridx = 0;
        // Nothing is placed in row 1, and GridBagLayout gives an empty row no height, so the
        // button panel sits directly below the file panel.
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        contentPanel.add(panel, constraints);
        
        updateButton.addActionListener(this);
        cancelButton.addActionListener(this);
        browseButton.addActionListener(this);

        // This is set before pack, so pack sizes the dialog around this preferred size.
        contentPanel.setPreferredSize(new Dimension(400, 200));
        pack();
        centerOnScreen();
    }

    /**
     * Réinitialise le formulaire et affiche la boite de dialogue.
     */
    protected final void loadSettings() {
        try {
            pathField.setText("");
            // The button stays disabled until a file is chosen, so the update branch of
            // actionPerformed only runs with a non-null selectedFile.
            updateButton.setEnabled(false);
            selectedFile = null;
            setVisible(true);
        } catch (Exception e) {
            logger.log(Level.ERROR, "Erreur lors de l'initialisation: " + e.getMessage());
            JOptionPane.showMessageDialog(this, "<html>Erreur lors de l'initialisation:<br>" + e.getMessage() + "</html>", "Erreur", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Détermine l'action à effectuer selon le bouton cliqué.
     * @param ae L'évènement reçu.
     */
    public final void actionPerformed(ActionEvent ae) {
        if (ae.getSource().equals(cancelButton)) {
            logger.log(Level.DEBUG, "Opération annulée par l'utilisateur: Le firmware n'a pas été mis à jour");
            setVisible(false);
            dispose();
        } else if (ae.getSource().equals(updateButton)) {
            // Mise en route
            if (JOptionPane.showConfirmDialog(
                parent, "<html><ul>" +
                "<li>Activez le port infrarouge du portier en appuyant sur <font color=#FF0000>COR</font></li>" +
                "<li>Dirigez la clef de transfert USB infrarouge vers le portier</li>" +
                "<li>Pressez OK</li>" +
                "<li>Ne bougez plus jusqu'à apparition du message de confirmation</li>" +
                "</ul></html>", "Mise a jour firmware",
                JOptionPane.OK_CANCEL_OPTION
            ) == JOptionPane.OK_OPTION) {
                FirmwareUpdater fwu = new FirmwareUpdater(selectedFile, this);
                fwu.execute();
            }
            logger.log(Level.DEBUG, "Mise à jour terminée avec succès.");
            // The dialog closes whether the confirmation was accepted or declined.
            setVisible(false);
            dispose();
        } else if (ae.getSource().equals(browseButton)) {
            JFileChooser fc = new JFileChooser();
            fc.setFileFilter(new FirmwareFileFilter(this));
            // Only APPROVE_OPTION changes the selection; cancelling the chooser keeps any file
            // chosen earlier.
            int choice = fc.showOpenDialog(this);
            if (choice == JFileChooser.APPROVE_OPTION) {
                logger.log(Level.DEBUG, "Utilisation du fichier " + fc.getSelectedFile().getName());
                selectedFile = fc.getSelectedFile();
                // The field only shows the path. The update uses selectedFile, so text typed into
                // the field by hand is never used.
                pathField.setText(selectedFile.getAbsolutePath());
                updateButton.setEnabled(true);
            }
        }
    }
}
