/*
 * Shows the portier's energy settings in two tabs and writes back only the ones the user changed.
 * buildUi lays out a battery gauge, an eco-mode choice, an alert threshold and the battery change
 * date, with the maximum voltage on a second tab. Every add in buildUi goes through the one shared
 * constraints object. loadSettings then fills these widgets from parent.portier, computes the
 * gauge percentage, enables or disables the advanced tab from a parameter and only then makes the
 * dialog visible. actionPerformed either closes without writing or compares each widget with the
 * portier value and writes the differences, staying open if a write fails.
 */
package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.common.core.util.CryptoUtil;

import velmedex.date.DateTime;

/**
 * Boite de dialogue pour l'affichage/modification des param&egrave;tres d'&eacute;nergie du portier
 */
public final class EnergyDialog extends BaseDialog {

	/** Journal de la classe */
    private static final Logger log = AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));

	private JPanel generalPanel;
	private JPanel advancedPanel;

	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Battery display that loadSettings feeds with both the raw voltage and a computed percentage;
	 * its tooltip says a click toggles between the two.
	 */
	private BatteryGauge gauge;
	/**
	 * Index 0 means eco mode off and index 1 means on; loadSettings and actionPerformed both rely
	 * on this mapping.
	 */
	private JComboBox ecoModeBox;
	/**
	 * Alert threshold; its public value field is read and written directly against the portier's
	 * scale setting.
	 */
	private UpDownSelector lowVoltageField;
    /**
     * Maximum voltage of fresh batteries, on the advanced tab; the same value is the upper bound
     * of the gauge percentage.
     */
    private UpDownSelector maxVoltageField;
	/**
	 * Filled by loadSettings from two EEPROM bytes, or with an invalid-date marker.
	 */
	private JLabel changeDateLabel;
	/**
	 * Kept as a field so loadSettings can enable or disable the advanced tab after the layout is
	 * built.
	 */
	private JTabbedPane tabs;

	/**
	 * Constructeur
	 * 
	 * @param parent
	 *            R&eacute;f&eacute;rence de la fen&ecirc;tre de l'application appelante
	 */
	public EnergyDialog(Pekatres parent) {
		super(parent, "Énergie");
	}

	/**
	 * Construction de l'interface
	 */
	@Override
	protected final void buildUi() {

		log.log(Level.INFO, "Affichage de la boite de dialoge "+'"'+"Energie"+'"');

		// GridBagLayout copies the constraints at each add, so later changes leave placed
		// components alone but carry over to every following add; insets of 3 and fill NONE hold
		// until the button area changes them.
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = constraints.weighty = 1.0;

		generalPanel = new JPanel(new GridBagLayout());
		generalPanel.setOpaque(false);
		generalPanel.setPreferredSize(new Dimension(400, 200));

		// Jauge
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		// The gauge spans three rows in column 0 so the eco, threshold and date panels can stack
		// beside it in column 1, rows 0 to 2.
		constraints.gridheight = 3;
		generalPanel.add(gauge = new BatteryGauge(), constraints);
		gauge.setToolTipText("Cliquez pour basculer l'affichage volts/pourcentage");

		final String ecoTip = "<html>Quand le mode éco est activé, le portier éteint son infrarouge au bout de 8 secondes sans communication<br>"
				+ "et se met en veille. Pour activer l'infrarouge, il convient d'appuyer sur la touche COR. Dans ce mode, le portier ne<br>"
				+ "consomme presque pas d'énergie et peut fonctionner plusieurs années sur des piles. Quand le mode éco est désactivé<br>"
				+ "le portier ne se met pas en veille, n'éteint pas son infrarouge, mais consomme beaucoup plus, au point que les piles<br>"
				+ "seront vidées en quelques jours/semaines. Ne désactivez donc le mode éco que si votre portier n'est pas alimenté par<br>"
				+ "des piles.</html>";

		// Eco
		final JPanel ecoPanel = new JPanel(new GridBagLayout());
		ecoPanel.setOpaque(false);

		// The same constraints object positions cells inside ecoPanel first and then ecoPanel
		// itself in generalPanel, which is why every grid field is reset before each add.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel ecoLabel;
		ecoPanel.add(ecoLabel = new JLabel(""), constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		ecoPanel.add(ecoModeBox = new JComboBox(new String[] { "", "Activé" }), constraints);

		// Places the eco panel at column 1, row 0 of generalPanel, beside the gauge.
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(ecoPanel, constraints);

		// tips
		ecoPanel.setToolTipText(ecoTip);
		ecoModeBox.setToolTipText(ecoTip);
		ecoLabel.setToolTipText(ecoTip);

		// Seuil
		final JPanel thresholdPanel = new JPanel(new GridBagLayout());
		thresholdPanel.setOpaque(false);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel thresholdLabel;
		thresholdPanel.add(thresholdLabel = new JLabel("Seuil d'alerte:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		thresholdPanel.add(lowVoltageField = new UpDownSelector(2.1f, 2.1f, 4.5f, 0.1f, 1, 1, 1), constraints);

		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		thresholdPanel.add(new JLabel(""), constraints);

		// Row 1 of column 1, under the eco panel.
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(thresholdPanel, constraints);

		final String thresholdTip = "<html>Lorsque le portier détecte que sa tension d'alimentation tombe sous le seuil d'alerte,<br>"
				+ "il émet un signal sonore lugubre lors de la validation d'un code, et avant l'activation de la <br>"
				+ "sortie, générant ainsi un délai à l'ouverture à même d'alerter les utilisateurs qu'il est temps<br>"
				+ "de remplacer la(les) pile(s).</html>";

		// tips
		thresholdPanel.setToolTipText(thresholdTip);
		lowVoltageField.setToolTipText(thresholdTip);
		thresholdLabel.setToolTipText(thresholdTip);

		// Date de changement de piles
		final JPanel changeDatePanel = new JPanel(new GridBagLayout());
		changeDatePanel.setOpaque(false);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel changeDateTitle;
		changeDatePanel.add(changeDateTitle = new JLabel("Piles changées le:"), constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		changeDatePanel.add(changeDateLabel = new JLabel(), constraints);

		// Row 2 of column 1, the last of the three rows the gauge spans.
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(changeDatePanel, constraints);

		final String changeDateTip = "<html>Cette date de changement de piles est indicative et correspond au moment où le portier<br>"
				+ "a détecté une brusque variation positive de sa tension d'alimentation. Il se peut que l'horloge du<br>"
				+ "portier ait été mal réglée au moment de ce changement, et que la date soit incorrecte.</html>";

		// tips
		changeDatePanel.setToolTipText(changeDateTip);
		changeDateLabel.setToolTipText(changeDateTip);
		changeDateTitle.setToolTipText(changeDateTip);

		// Paramètres avancés
		advancedPanel = new JPanel(new GridBagLayout());
		advancedPanel.setOpaque(false);
		advancedPanel.setPreferredSize(new Dimension(400, 200));

		/* Tension maximale des piles neuves */
		final JPanel maxVoltagePanel = new JPanel(new GridBagLayout());
		maxVoltagePanel.setOpaque(false);

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel maxVoltageLabel;
		maxVoltagePanel.add(maxVoltageLabel = new JLabel("Tension maximale:"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
        maxVoltagePanel.add(maxVoltageField = new UpDownSelector(0, 2, 5.5f, 0.1f, 1, 1, 1), constraints);

		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		maxVoltagePanel.add(new JLabel("volts"), constraints);

		// This panel is the first cell of advancedPanel's own grid, so its position restarts at
		// 0,0.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		advancedPanel.add(maxVoltagePanel, constraints);

		final String maxVoltageTip = "<html>La tension maximale est la tension<br> "
				+ "délivrée lorsque les piles sont neuves.<br>"
				+ "Elle dépend du modèle de votre portier (3v, 3.6v, 4.5v).<br> "
				+ "Une mauvaise valeur ici provoquera un<br>"
				+ "affichage erroné du pourcentage d'énergie restant.</html>";

		// tips
		advancedPanel.setToolTipText(maxVoltageTip);
		maxVoltagePanel.setToolTipText(maxVoltageTip);
		maxVoltageLabel.setToolTipText(maxVoltageTip);
		maxVoltageField.setToolTipText(maxVoltageTip);

		// Onglets
		tabs = new JTabbedPane();
		tabs.setOpaque(false);
		tabs.addTab("Paramètres généraux", null, generalPanel, "Gestion des paramètres généraux");
		tabs.addTab("Paramètres avancés", null, advancedPanel, "Gestion des paramètres avancés");

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// The wider insets apply to the tabs and the button area, not to the panels already added.
		constraints.insets = new Insets(10, 10, 10, 10);
		contentPanel.add(tabs, constraints);

		// Zone boutons
		final JPanel buttonPanel = new JPanel(new GridBagLayout());

		buttonPanel.setOpaque(false);
		constraints.insets = new Insets(10, 10, 10, 10);
		// Fill BOTH lets the two buttons stretch to fill their cells.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = constraints.weighty = 1.0;

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		buttonPanel.add(okButton = new JButton(""), constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		buttonPanel.add(cancelButton = new JButton("Annuler"), constraints);

		// Row 2 leaves row 1 of contentPanel empty, putting the buttons below the tabs.
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		contentPanel.add(buttonPanel, constraints);

		// Listeners
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// Résultat
		pack();
		centerOnScreen();
	}

	/**
	 * Chargement des paramètres du portier
	 */
	@Override
	protected final void loadSettings() {

		// Accès au portier
		try {

			// Lecture du voltage de la batterie
			float vBat = parent.portier.getBatteryVoltage();
			// Any exception from these portier reads skips all the filling below and the
			// setVisible call, leading to the error popup instead.
			float vMax = parent.portier.getMaxVoltage();

			// Affichages
            maxVoltageField.value = vMax;
			gauge.setVoltage(vBat);
			final float vMin = 2.17f;
			// Linear position of vBat between vMin and vMax, truncated by the int cast. With vBat
			// 2.90 and vMax 3.60, the ratio is 0.73/1.43 ≈ 0.51, shown as 51. Nothing bounds the
			// result, so voltages outside that range give values below 0 or above 100.
			gauge.setLevel((int) (100 * ((vBat - vMin) / (vMax - vMin))));
			// Shows the portier's scale value, the same value actionPerformed compares and writes
			// back.
			lowVoltageField.value = parent.portier.getScale();
			// A set flag selects index 1 and a clear one index 0.
			ecoModeBox.setSelectedIndex(parent.portier.isByte153Set() ? 1 : 0);

			// Last update
			final DateTime lastUpdate;
			// Bytes 155 and 156 form one big-endian 16-bit value, high byte first; masking with
			// 0xFF stops a negative byte from being sign-extended before the shift or the OR.
			// Bytes 0x12 and 0x34 give 0x1234. A null from fromShort is shown as an invalid date.
			if ((lastUpdate = DateTime.fromShort((short) ((parent.portier.eeprom[155] & 0xFF) << 8 | parent.portier.eeprom[156] & 0xFF))) == null) {
				changeDateLabel.setText("<date invalide>");
			} else {
				// substring keeps the first ten characters of the date text; a shorter string
				// throws, and the catch below reports it.
				changeDateLabel.setText("<html>" + "<h2>" + lastUpdate.toString().substring(0, 10) + "</h2></html>");
			}

			// Onglet avancé actif seulement en mode avancé
			final boolean flag = 1 == CryptoUtil.getParameter("ModeAvance");
			tabs.setEnabledAt(tabs.indexOfComponent(advancedPanel), flag);

			// Shown only after every widget is filled.
			setVisible(true);

		} catch (Exception e) {
			// On failure the dialog is never made visible; the message goes to both the log and a
			// popup.
			log.log(Level.ERROR, "Erreur lors de l'initialisation: " + e.getMessage());
            JOptionPane.showMessageDialog(this, "<html>Erreur lors de l'initialisation:<br>" + e.getMessage() + "</html>", "Erreur", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Gestionnaire des actions, invoqu&eacute; par les composants graphiques de la boite de dialogue
	 * 
	 * @param e
	 *            Evenement d&eacute;clench&eacute; par l'utilisateur
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		// Annuler
		if (e.getSource().equals(cancelButton)) {

			// Closes without touching the portier, discarding whatever was entered.
			log.log(Level.INFO, "Opération annulée: Aucun paramètre d'énergie modifié.");
			setVisible(false);
			dispose();

		} else if (e.getSource().equals(okButton)) {

			// Max voltage, scale and eco mode are each compared with the portier and written only
			// when they differ, in that order. A failure in a later step leaves the earlier writes
			// in place.
			try {

				// Ecriture des paramètres
				if (parent.portier.getMaxVoltage() != maxVoltageField.value) {
					log.log(Level.INFO, "Modification de la tension maximale"+':'+" "+parent.portier.getMaxVoltage()+" -> "+maxVoltageField.value);
					parent.portier.setMaxVoltage(maxVoltageField.value );
				}

				if (parent.portier.getScale() != lowVoltageField.value) {
					log.log(Level.INFO, "Modification de la tension de déclenchement de l'alarme "+'"'+"batterie faible"+'"'+""+':'+" "+parent.portier.getScale()+" -> "+lowVoltageField.value);
					parent.portier.setScale(lowVoltageField.value );
				}
				
				// Index 1 means eco on, matching loadSettings.
				final boolean eco = ecoModeBox.getSelectedIndex() == 1;
				
				// XOR is true only when the stored flag and the selection differ, so an unchanged
				// eco mode causes no EEPROM write or save.
				if (parent.portier.isByte153Set() ^ eco) {
					
				    log.log(Level.INFO, "Modification de l'état du mode éco.: "+parent.portier.isByte153Set()+" -> "+eco);
				    // Mode éco: octet 153 de l'EEPROM
				    try {
				        // Writes byte 153 directly, then sets hasChanged before saving;
				        // ExportDialog checks the same flag to decide whether anything needs
				        // exporting.
				        parent.portier.eeprom[153] = eco ? (byte) 1 : (byte) 0;
				        parent.portier.hasChanged = true;
				        parent.portier.save();
				    } catch (Exception ex2) {
				        // Any save failure is rethrown as SaveException with the same message,
				        // which the outer catch displays.
				        throw new SaveException(ex2.getMessage());
				    }
				}

			} catch (Exception ex) {
				log.log(Level.ERROR, "Erreur lors de sauvegarde: " + ex.getMessage());
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);
                // Returning here keeps the dialog open so the user can correct values and press OK
                // again.
                return;
			}

			// Reached only when every needed write succeeded; the dialog then closes.
			log.log(Level.INFO, "Paramètres d'énergie modifiés avec succès.");
			setVisible(false);
			dispose();
		}
	}
}
