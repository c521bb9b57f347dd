/*
 * Dialog that imports a gabarit file into the parent window's portier. The user types a path, or
 * picks one through a chooser that only shows directories and the file named after the portier's
 * serial. On OK the file is opened as a DataFile and pages 0 to 7 are read in order. Page 0 goes
 * to CryptoUtil.setManagerCode and each later page goes to a setter on parent.portier. The success
 * message asks the user to export the settings, and OK and cancel both close the dialog.
 */
package velmedex.pekatres;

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
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import velmedex.file.DataFile;

/**
 * Utilitaire d'import de l'utilisation "Multiactivités".
 */
public final class MultiActivityDialog extends BaseDialog {
    
    private static final Logger logger =
        AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
    
	/**
	 * This holds the path that the OK branch reads. It is filled either by hand or with the
	 * canonical path from chooseFile.
	 */
	private JTextField fileNameField;
	private JButton	okButton;
	private JButton	cancelButton;
	private JButton browseButton;
    
    /**
     * Crée une boite de dialogue pour gérer des paramètres MultiActivité
     * @param parent La fenêtre parente.
     */
    public MultiActivityDialog(Pekatres parent) {
        super(parent, "MultiActivités");
    }
    
    /**
     * Création de l'interface graphique.
     */
    @Override
    protected final void buildUi() {
        logger.log(Level.DEBUG, "Affichage de la boite de dialogue \"Multiactivités\"");
        JPanel mainPanel = new JPanel(new GridBagLayout());
	mainPanel.setOpaque(false);
	constraints.insets = new Insets(10, 10, 10, 10);
	constraints.fill = GridBagConstraints.NONE;
	// Zero weights and no fill keep the label at its natural size in the top row.
	constraints.weightx = constraints.weighty = 0.0;
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	mainPanel.add(new JLabel("Veuillez indiquer le fichier Gabarit à importer:"), constraints);
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
        constraints.insets = new Insets(10, 10, 10, 10);
	contentPanel.add(mainPanel, constraints);

	mainPanel = new JPanel(new GridBagLayout());
	mainPanel.setOpaque(false);
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	// With fill NONE, the 20-column size sets how wide the field is.
	mainPanel.add(fileNameField = new JTextField(20), constraints);
	constraints.gridx = 1;
	constraints.gridy = 0;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	mainPanel.add(browseButton = new JButton("Parcourir"), constraints);
	constraints.gridx = 0;
	constraints.gridy = 1;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	contentPanel.add(mainPanel, constraints);
	
	mainPanel = new JPanel(new GridBagLayout());
	mainPanel.setOpaque(false);
	constraints.insets = new Insets(10, 10, 10, 10);
	// Fill BOTH with weights of 1 lets the buttons grow. These values also carry into the
	// contentPanel add below, so the button row takes the dialog's extra space.
	constraints.fill = GridBagConstraints.BOTH;
	constraints.weightx = constraints.weighty = 1.0;
	constraints.gridx = 0;
	constraints.gridy = 0;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	mainPanel.add(okButton = new JButton("OK"), constraints);
	constraints.gridx = 1;
	constraints.gridy = 0;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	mainPanel.add(cancelButton = new JButton("Annuler"), constraints);
	constraints.gridx = 0;
	// Row 0 holds the label panel and row 1 the field panel, so the buttons go in row 2.
	constraints.gridy = 2;
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	contentPanel.add(mainPanel, constraints);
	
	okButton.addActionListener(this);
	cancelButton.addActionListener(this);
	browseButton.addActionListener(this);
	
	pack();
	centerOnScreen();
    }
    
    /**
     * Affiche la boite de dialogue.
     */
    @Override
    protected final void loadSettings() {
        // This only shows the dialog; the field is not cleared here.
        setVisible(true);
    }
    
    /**
     * Récupération d'un des évènements liés à la fenêtre.
     * @param ae L'évènement.
     */
    public final void actionPerformed(ActionEvent ae) {
        if (ae.getSource().equals(cancelButton)) {
            logger.log(Level.DEBUG, "Opération annulée: Aucun paramètre MultiActivités n'a été modifié.");
            setVisible(false);
            dispose();
        } else if (ae.getSource().equals(okButton)) {
            File gabFile = null;
            // A path that does not exist only raises the error message. The code then falls
            // through to the lines that close the dialog.
            if (!(gabFile = new File(fileNameField.getText())).exists()) {
                logger.log(Level.ERROR, "Le fichier " + fileNameField.getText() +
                        " n'existe pas !");
                JOptionPane.showMessageDialog(this, "<html>Le fichier<br>" + fileNameField.getText() + "<br>n'existe pas !</html>", "Erreur", JOptionPane.ERROR_MESSAGE);
            } else {
                DataFile df = null;
                try {
                    // The DataFile is opened from the field's text; gabFile only serves the
                    // existence check.
                    df = new DataFile(fileNameField.getText());
                    byte[] page0data = new byte[7];
                    df.selectPage(0);
                    df.read(page0data, 0, 7);
                    // The first 7 bytes of page 0 become a String in the platform's default
                    // charset and are passed along with the portier's serial.
                    org.common.core.util.CryptoUtil.setManagerCode(parent.portier.serial, new String(page0data,0,7));
                    // Pages 1 to 3 each supply a fixed number of bytes from the start of the page:
                    // 30, 40 and 12.
                    byte[] page1data = new byte[30];
                    df.selectPage(1);
                    df.read(page1data,0,30);
                    parent.portier.setBytes167(page1data);
                    byte[] page2data = new byte[40];
                    df.selectPage(2);
                    df.read(page2data,0,40);
                    parent.portier.setBytes197(page2data);
                    byte[] page3data = new byte[12];
                    df.selectPage(3);
                    df.read(page3data,0,12);
                    parent.portier.setBytes237(page3data);
                    byte[] page4data = new byte[9];
                    df.selectPage(4);
                    df.read(page4data,0,9);
                    // Chaque octet à 0xFF de la page 4 active un bit de l'octet 249
                    int byte249 = (
                        (page4data[7] == -1 ? 0x01 : 0x00) |
                        (page4data[8] == -1 ? 0x02 : 0x00) |
                        (page4data[2] == -1 ? 0x04 : 0x00) |
                        (page4data[1] == -1 ? 0x08 : 0x00) |
                        (page4data[0] == -1 ? 0x10 : 0x00) |
                        (page4data[3] == -1 ? 0x20 : 0x00) |
                        (page4data[4] == -1 ? 0x40 : 0x00) |
                        (page4data[6] == -1 ? 0x80 : 0x00));
                    // A byte read as -1 is 0xFF. Indexes 0 to 4 and 6 to 8 each map to one bit,
                    // and index 5 is not used. For example, with only page4data[0] and
                    // page4data[7] at 0xFF, byte249 is 0x10 | 0x01 = 0x11. The mask keeps the low
                    // 8 bits, and values of 0x80 and above become negative bytes after the cast.
                    parent.portier.setByte249((byte)(byte249 & 0xFF));
                    byte[] page5data = new byte[1];
                    df.selectPage(5);
                    df.read(page5data, 0, 1);
                    parent.portier.setByte166(page5data[0]);
                    
                    // Pages 6 and 7 are read whole. getPageSize is called after selectPage, so
                    // each buffer takes the size reported for the selected page, and both buffers
                    // go to one setter.
                    df.selectPage(6);
                    byte[] page6data = new byte[df.getPageSize()];
                    df.read(page6data, 0, df.getPageSize());
                    
                    df.selectPage(7);
                    byte[] page7data = new byte[df.getPageSize()];
                    df.read(page7data, 0, df.getPageSize());
                    
                    parent.portier.setBytes383(page6data, page7data);
                    logger.log(Level.DEBUG, "Planning/Gabarit importé avec succès !");
                    // This message is shown only when every page was read and applied without an
                    // exception.
                    JOptionPane.showMessageDialog(this, "<html>Planning/Gabarit importé avec succès !<br>Pensez à exporter les paramètres afin que le portier prenne les modifications en compte.</html>", "Import terminé !", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e) {
                    // Every failure lands here, but the setters called before the failing step
                    // keep their effect, since nothing is undone.
                    logger.log(Level.ERROR, "Une erreur est survenue lors de l'import du planning/Gabarit: " + e.getMessage());
                    JOptionPane.showMessageDialog(this, "<html>Une erreur est survenue lors de l'import du planning/Gabarit<br>" + e.getMessage() + "</html>", "Erreur !", JOptionPane.ERROR_MESSAGE);
                } finally {
                    // This runs on success and on failure whenever the DataFile was opened. Only
                    // FileFormatException from save is caught, so any other unchecked exception
                    // leaves actionPerformed before the dialog closes.
                    try {
                        if (df != null)
                            df.save();
                    } catch (velmedex.file.FileFormatException ffe) {}
                }
            }
            // This is reached after both the missing-file error and the import attempt.
            logger.log(Level.DEBUG, "Fermeture de la fenêtre de MultiActivités.");
            setVisible(false);
            dispose();
        } else if (ae.getSource().equals(browseButton)) {
            chooseFile();
        }
    }
    
    /**
     * Affichage du sélecteur de fichier.
     */
    private final void chooseFile() {
        try {
            JFileChooser fc = new JFileChooser();
            // GabaritFileFilter accepts directories, plus only the file named "gabarit" followed
            // by the serial of parent.portier and ".pdb".
            FileFilter fileFilter = new GabaritFileFilter(this);
            // Removing every default filter, including the accept-all filter, leaves the gabarit
            // filter as the only choice.
            FileFilter [] oldFilters = fc.getChoosableFileFilters();
            for (int i = 0; i < oldFilters.length; i++) {
                fc.removeChoosableFileFilter(oldFilters[i]);
            }
            fc.addChoosableFileFilter(fileFilter);
            fc.setFileFilter(fileFilter);
            // A null parent places the chooser independently of this dialog.
            int retOp = fc.showOpenDialog(null);
            if (retOp == JFileChooser.APPROVE_OPTION) {
                logger.log(Level.DEBUG, "Utilisation du fichier " + fc.getSelectedFile().getName());
                // getCanonicalPath can throw an IOException, which the catch below reports like
                // any other failure.
                fileNameField.setText(fc.getSelectedFile().getCanonicalPath());
            }
        } catch(Exception e) {
            logger.log(Level.DEBUG, "Impossible de récupérer le fichier gabarit: " + e.getMessage());
            JOptionPane.showMessageDialog(this, "<html>Impossible de récupérer le fichier gabarit:<br>" + e.getMessage() + "</html>", "Erreur", JOptionPane.ERROR_MESSAGE);
        }
    }
}
