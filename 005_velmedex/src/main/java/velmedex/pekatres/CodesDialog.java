/*
 * Builds a Swing dialog that edits the code settings of the portier held by the parent window, and
 * writes the changes back to it. The settings cover usage and duration limits, recovery times, the
 * year start, the daily window for date-to-date codes, the personal-code and code-opposition
 * lists, the enabled code types, the manager code and the displayed profile. buildUi lays out four
 * tabs and an OK/Cancel row on the inherited contentPanel, and registers this dialog as the
 * listener for its buttons and the default-manager box. loadSettings copies the portier's values
 * into the widgets and then shows the dialog. actionPerformed edits the two combo-box lists in
 * memory, and only OK validates the input, writes what changed, saves and closes.
 */
package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.common.core.util.CryptoUtil;
import velmedex.codec.RadixConverter;

/**
 * Boite de dialogue "Codes".
 */
public final class CodesDialog extends BaseDialog
{
	// logger
	private final static Logger log
		= AppLog.configure(Logger.getLogger(new Throwable()
			.getStackTrace()[0].getClassName()));
	
	// champs
	private JPanel generalPanel;
	/**
	 * Tab holding the personal-code and opposition sub-panels. loadSettings finds this tab by this
	 * reference through indexOfComponent, so keep the field assigned to the same panel that is
	 * passed to addTab.
	 */
	private JPanel codesPanel;
	private JPanel activationPanel;
	/**
	 * Tab holding the manager code and profile sub-panels. loadSettings enables or disables it by
	 * looking it up through indexOfComponent, so this reference must be the panel added to
	 * tabbedPane.
	 */
	private JPanel advancedPanel;
	private JButton okButton;
	private JButton cancelButton;
	
	// champs divers
	private UpDownSelector usageLimitField;
	private UpDownSelector instantDurationField;
	private UpDownSelector preRecoveryField;
	private UpDownSelector postRecoveryField;
	private UpDownSelector yearStartDayField;
	private UpDownSelector yearStartMonthField;
	/**
	 * Working copy of the personal-code list, holding CodeRecord items. It is filled from the
	 * portier on load and changed only in memory by the add and delete buttons. The OK handler
	 * reads every item back to decide whether to call setCards.
	 */
	private JComboBox personalCodesBox;
	/**
	 * Working copy of the code-opposition list, holding OppositionRecord items. It is managed
	 * exactly like personalCodesBox and written back through setLocks on OK.
	 */
	private JComboBox oppositionCodesBox;
	private JButton addPersonalButton;
	private JButton editPersonalButton;
	private JButton deletePersonalButton;
	private JButton addOppositionButton;
	private JButton editOppositionButton;
	private JButton deleteOppositionButton;
	/**
	 * Each of the eight code-type boxes stands for one bit of portier byte 163: permanent 1,
	 * occasional 2, weekly 4, daily 8, instant 16, personal 32, multi-activity 64, date-to-date
	 * 128. They have no listener and are read only when OK is pressed.
	 */
	private JCheckBox permanentCheck;
	private JCheckBox occasionalCheck;
	private JCheckBox instantCheck;
	private JCheckBox weeklyCheck;
	private JCheckBox dailyCheck;
	private JCheckBox personalCheck;
	private JCheckBox multiActivityCheck;
	private JCheckBox dateToDateCheck;
	private UpDownSelector dateToDateStartHourField;
	private UpDownSelector dateToDateStartMinuteField;
	private UpDownSelector dateToDateEndHourField;
	private UpDownSelector dateToDateEndMinuteField;
	/**
	 * When selected, it stands for the empty manager-code string. On OK that string is stored as
	 * the value 0, whatever text is left in managerCodeField.
	 */
	private JCheckBox defaultManagerCheck;
	/**
	 * Holds the manager code as letters. It is enabled only while defaultManagerCheck is cleared,
	 * and its text is kept when the box is toggled.
	 */
	private JTextField managerCodeField;
	/**
	 * Shows the name of the matched or newly saved profile, wrapped in HTML by loadSettings.
	 */
	private JLabel profileLabel;
	/**
	 * Holds the four tabs. loadSettings enables tabs by looking up their panels, not by fixed
	 * indexes.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * Constructeur unique.
	 * @param parent fenêtre parente (Pékatrès)
	 */
	public CodesDialog(final Pekatres parent) {
		super(parent, "Codes");
	}

	/**
	 * (ré)construit l'UI.
	 */
	@Override
	protected final void buildUi() {
		// Logged each time the layout is built, before any portier data is read.
		log.log(Level.INFO, "Affichage de la boite de dialogue \"Codes\"");
		
		// Panel pour contenir maintenant les différentes paires
		// label:valeur
		final JPanel limitPanel = new JPanel(new GridBagLayout());
		// Each sub-panel is made non-opaque so the parent's background shows through. The same
		// pattern is repeated for every panel and check box below.
		limitPanel.setOpaque(false);
		
		// paramètres communs à toutes les contraintes
		constraints.insets = new Insets(3, 3, 3, 3);

		// Panel "Général"
		generalPanel = new JPanel(new GridBagLayout());
		// The preferred size fixes the tab's area, so pack() sizes the dialog around these
		// dimensions rather than around the smallest layout.
		generalPanel.setOpaque(false);
		generalPanel.setPreferredSize(new Dimension(400, 250));
		
		// Panel pour l'usage limité
		
		// régler certaines contraintes
		constraints.gridx = 0;
		// The single inherited constraints object is reused for every add. GridBagLayout keeps its
		// own copy at each add, so changing fields afterwards does not move components already
		// placed. Any field that is not reset carries over: the BOTH fill and zero weights set
		// here apply to every later add until 764 and 811 change them.
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0;
		constraints.weighty = 0;
		final JLabel usageLabel = new JLabel("Limite des codes à usage limité :");
		limitPanel.add(usageLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		usageLimitField = new UpDownSelector(1.0f, 1.0f, 255.0f, 1.0f,
			1, 0, 3);
		limitPanel.add(usageLimitField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		JLabel unitLabel = new JLabel("fois");
		limitPanel.add(unitLabel, constraints);

		// régler certaines contraintes
		constraints.gridx = 0;
		// limitPanel goes in column 0, row 0 of generalPanel. The seven setting sub-panels take
		// rows 0 to 6 in order: usage limit, instant duration, pre-recovery, post-recovery, year
		// start, date-to-date start, date-to-date end.
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(limitPanel, constraints);
		
		// ajouter les tooltips
		String tip = "<html>Indiquez combien de fois les codes à usage limité"
			+ " peuvent acceptés par le portier durant leur période de validité."
			+ "</html>";
		usageLabel.setToolTipText(tip);
		usageLimitField.setToolTipText(tip);
		
		// Panel pour la durée des codes instantanés
		final JPanel durationPanel = new JPanel(new GridBagLayout());
		durationPanel.setOpaque(false);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel durationLabel = new JLabel("Durée des codes "
			+ "instantanés :");
		durationPanel.add(durationLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		instantDurationField = new UpDownSelector(15.0f, 1.0f, 60.0f,
			1.0f, 1, 0, 2);
		durationPanel.add(instantDurationField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		unitLabel = new JLabel("mn");
		durationPanel.add(unitLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		// Row 1 of generalPanel, directly below the usage-limit row.
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(durationPanel, constraints);
		
		// ajouter les tooltips
		tip = "<html>Indiquez la durée de validité des codes instantanés,"
			+ " en minutes.</html>";
		durationLabel.setToolTipText(tip);
		instantDurationField.setToolTipText(tip);
		
		// Panel pour le temps de recouvrement PRE
		
		// régler certaines contraintes
		final JPanel preRecoveryPanel = new JPanel(new GridBagLayout());
		preRecoveryPanel.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel preRecoveryLabel =
			new JLabel("Temps de recouvrement début :");
		preRecoveryPanel.add(preRecoveryLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		preRecoveryField =
			new UpDownSelector(0.0f, 0.0f, 60.0f, 1.0f,
			1, 0, 2);
		preRecoveryPanel.add(preRecoveryField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		unitLabel = new JLabel("mn");
		preRecoveryPanel.add(unitLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		// Row 2 of generalPanel. The inner positions were reset to 0/0 beforehand because they
		// belong to the sub-panel's own grid.
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(preRecoveryPanel, constraints);
		
		// ajouter les tooltips
		tip =
			"<html>Indiquez combien de minutes avant son début de validité réél,"
			+ "<br> un code sera accepté par le portier</html>";
		preRecoveryLabel.setToolTipText(tip);
		preRecoveryField.setToolTipText(tip);
		
		// Panel pour le temps de recouvrement POST
		
		// régler certaines contraintes
		final JPanel postRecoveryPanel = new JPanel(new GridBagLayout());
		postRecoveryPanel.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel postRecoveryLabel =
			new JLabel("Temps de recouvrement fin :");
		postRecoveryPanel.add(postRecoveryLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		postRecoveryField =
			new UpDownSelector(0.0f, 0.0f, 60.0f, 1.0f,
			1, 0, 2);
		postRecoveryPanel.add(postRecoveryField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		unitLabel = new JLabel("mn");
		postRecoveryPanel.add(unitLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(postRecoveryPanel, constraints);
		
		// ajouter les tooltips
		tip =
			"<html>Indiquez combien de minutes après sa fin de validité réélle,"
			+ "<br> un code sera accepté par le portier</html>";
		postRecoveryLabel.setToolTipText(tip);
		postRecoveryField.setToolTipText(tip);
		
		// Panel pour le jour de début d'année
		
		// régler certaines contraintes
		final JPanel yearStartPanel = new JPanel(new GridBagLayout());
		yearStartPanel.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel yearStartLabel = new JLabel("Début d'année le :");
		yearStartPanel.add(yearStartLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// Day and month are separate selectors with a "/" label between them, laid out in columns
		// 1 to 3 of yearStartPanel.
		yearStartDayField =
			new UpDownSelector(1.0f, 1.0f, 31.0f, 1.0f,
			1, 0, 2);
		yearStartPanel.add(yearStartDayField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		unitLabel = new JLabel("/");
		yearStartPanel.add(unitLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		yearStartMonthField =
			new UpDownSelector(1.0f, 1.0f, 12.0f, 1.0f,
			1, 0, 2);
		yearStartPanel.add(yearStartMonthField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(yearStartPanel, constraints);
		
		// ajouter les tooltips
		tip =
			"<html>Indiquez quelle est la date de début de l'année"
			+ " pour les codes permanents (durée 1 mois à 1 an)."
			+ "<br>Cela permet d'utiliser des codes 1 an sur"
			+ " l'année civile, l'année scolaire, etc...</html>";
		yearStartLabel.setToolTipText(tip);
		yearStartDayField.setToolTipText(tip);
		yearStartMonthField.setToolTipText(tip);
		
		// Panel pour l'heure de début des codes date à date
		
		// régler certaines contraintes
		final JPanel startTimePanel = new JPanel(new GridBagLayout());
		startTimePanel.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel startTimeLabel =
			new JLabel("Heure de début date à date :");
		startTimePanel.add(startTimeLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// The hour and minute chosen here are not stored as two bytes. On OK the hour goes into
		// the upper bits of byte 253 and the minute into its three low bits, as a count of quarter
		// hours.
		dateToDateStartHourField = new UpDownSelector(0.0f, 0.0f, 23.0f,
			1.0f, 1, 0, 2);
		startTimePanel.add(dateToDateStartHourField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		unitLabel = new JLabel("h");
		startTimePanel.add(unitLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		dateToDateStartMinuteField = new UpDownSelector(0.0f, 0.0f, 45.0f,
			15.0f, 1, 0, 2);
		startTimePanel.add(dateToDateStartMinuteField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(startTimePanel, constraints);
		
		// ajouter les tooltips
		tip =
			"<html>Indiquez à quelle heure de la journée va"
			+ " débuter la validité de tous les codes"
			+ " de date à date</html>";
		startTimeLabel.setToolTipText(tip);
		dateToDateStartHourField.setToolTipText(tip);
		dateToDateStartMinuteField.setToolTipText(tip);
		
		// Panel pour l'heure de fin des codes date à date
		
		// régler certaines contraintes
		final JPanel endTimePanel = new JPanel(new GridBagLayout());
		endTimePanel.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		final JLabel endTimeLabel =
			new JLabel("Heure de fin date à date :");
		endTimePanel.add(endTimeLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// Same layout as the start time. These values are packed into byte 254 instead of 253.
		dateToDateEndHourField = new UpDownSelector(0.0f, 0.0f, 23.0f,
			1.0f, 1, 0, 2);
		endTimePanel.add(dateToDateEndHourField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		unitLabel = new JLabel("h");
		endTimePanel.add(unitLabel, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 3;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		dateToDateEndMinuteField = new UpDownSelector(0.0f, 0.0f, 45.0f,
			15.0f, 1, 0, 2);
		endTimePanel.add(dateToDateEndMinuteField, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		generalPanel.add(endTimePanel, constraints);
		
		// ajouter les tooltips
		tip =
			"<html>Indiquez à quelle heure de la journée va"
			+ " finir la validité de tous les codes"
			+ " de date à date</html>";
		endTimeLabel.setToolTipText(tip);
		dateToDateEndHourField.setToolTipText(tip);
		dateToDateEndMinuteField.setToolTipText(tip);
		
		// Panel "Codes"
		codesPanel = new JPanel(new GridBagLayout());
		codesPanel.setOpaque(false);
		// The "Perso/Oppositions" tab stacks the personal-code panel in row 0 and the opposition
		// panel in row 1.
		codesPanel.setPreferredSize(new Dimension(400, 200));
		
		// Panel pour les codes personnels
		
		// régler certaines contraintes
		final JPanel personalPanel = new JPanel(new GridBagLayout());
		personalPanel.setOpaque(false);
		personalPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "Codes perso"));
		constraints.gridx = 0;
		constraints.gridy = 0;
		// A grid width of 3 lets the combo box span the Add, Edit and Delete buttons placed in
		// columns 0 to 2 of the next row.
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		personalCodesBox = new JComboBox();
		personalPanel.add(personalCodesBox, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		addPersonalButton = new JButton("Ajouter");
		// The three list buttons share one row. Edit and Delete act on the combo's selected item,
		// so loadSettings and the delete handler disable them whenever the list is empty.
		personalPanel.add(addPersonalButton, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		editPersonalButton = new JButton("Modifier");
		personalPanel.add(editPersonalButton, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		deletePersonalButton = new JButton("Supprimer");
		personalPanel.add(deletePersonalButton, constraints);
		
		// ajouter le panel des codes perso au panel Codes
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		codesPanel.add(personalPanel, constraints);
		
		// personnaliser le renderer
		personalCodesBox.setRenderer(new PorterRenderer());
		
		// ajouter le tooltip au panel et à la combo box
		personalPanel.setToolTipText("Liste des codes persos"
			+ " actifs dans ce portier");
		personalCodesBox.setToolTipText("Liste des codes persos"
			+ " actifs dans ce portier");
		
		// Panel pour les Oppositions sur code
		
		final JPanel oppositionPanel = new JPanel(new GridBagLayout());
		oppositionPanel.setOpaque(false);
		oppositionPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(EtchedBorder.RAISED), "Oppositions sur code"));
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 0;
		// Same three-column span as the personal-code combo, so the opposition panel lines up with
		// the one above it.
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		oppositionCodesBox = new JComboBox();
		oppositionPanel.add(oppositionCodesBox, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		addOppositionButton = new JButton("Ajouter");
		oppositionPanel.add(addOppositionButton, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		editOppositionButton = new JButton("Modifier");
		oppositionPanel.add(editOppositionButton, constraints);
		
		// régler certaines contraintes
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		deleteOppositionButton = new JButton("Supprimer");
		oppositionPanel.add(deleteOppositionButton, constraints);
		
		// ajouter le panel des oppositions au panel Codes
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		codesPanel.add(oppositionPanel, constraints);
		
		// personnaliser le renderer
		oppositionCodesBox.setRenderer(new PorterRenderer());
		
		// ajouter le tooltip au panel et à la combo box
		oppositionPanel.setToolTipText("Liste des"
			+ " oppositions sur code actives"
			+ " dans ce portier");
		oppositionCodesBox.setToolTipText("Liste des"
			+ " oppositions sur code actives"
			+ " dans ce portier");
		
		// Panel Activation
		
		activationPanel = new JPanel(new GridBagLayout());
		activationPanel.setOpaque(false);
		// The Activation tab places a two-column header label in row 0 and two columns of four
		// check boxes in rows 1 to 4.
		activationPanel.setPreferredSize(new Dimension(400,200));

		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 0;
		// Width 2 makes the instruction label span both check-box columns.
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		String activationLabel = "<html>Cochez pour activer les types de<br>"
			+ "codes ci-desous dans le portier:</html>";
		activationPanel.add(new JLabel(activationLabel), constraints);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// The left column holds instant, personal, multi-activity and date-to-date. The right
		// column holds permanent, occasional, daily and weekly. Screen order has no link to bit
		// order; the bit values are assigned in loadSettings and the OK handler.
		instantCheck = new JCheckBox("Instantanés");
		activationPanel.add(instantCheck, constraints);
		instantCheck.setOpaque(false);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		personalCheck = new JCheckBox("Perso");
		activationPanel.add(personalCheck, constraints);
		personalCheck.setOpaque(false);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		multiActivityCheck = new JCheckBox("MultiActivités");
		activationPanel.add(multiActivityCheck, constraints);
		multiActivityCheck.setOpaque(false);
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		dateToDateCheck = new JCheckBox("Date à date");
		activationPanel.add(dateToDateCheck, constraints);
		dateToDateCheck.setOpaque(false);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		permanentCheck = new JCheckBox("Permanents");
		activationPanel.add(permanentCheck, constraints);
		permanentCheck.setOpaque(false);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		occasionalCheck = new JCheckBox("Occasionnels");
		activationPanel.add(occasionalCheck, constraints);
		occasionalCheck.setOpaque(false);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		dailyCheck = new JCheckBox("Périodiques journaliers");
		activationPanel.add(dailyCheck, constraints);
		dailyCheck.setOpaque(false);
		
		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		weeklyCheck = new JCheckBox("Périodiques hebdomadaires");
		activationPanel.add(weeklyCheck, constraints);
		weeklyCheck.setOpaque(false);
		
		// ajouter les tooltips, une par une

		// codes date à date
		tip = "<html>Cochez pour activer les codes de <code><b>Date à Date</b></code>"
			+ " dans ce portier.<br>Pour des raisons de sécurité, il est conseillé de <b>NE PAS</b> cocher"
			+ "<br>les types de codes dont vous n'avez <b>pas</b> l'usage.</html>";
		// Each code type gets its own tooltip string, built with the same wording around the type
		// name.
		dateToDateCheck.setToolTipText(tip);
	
		// codes instantanés
		tip = "<html>Cochez pour activer les codes <code><b>Instantanés</b></code>"
			+ " dans ce portier.<br>Pour des raisons de sécurité, il est conseillé de <b>NE PAS</b> cocher"
			+ "<br>les types de codes dont vous n'avez <b>pas</b> l'usage.</html>";
		instantCheck.setToolTipText(tip);
		
		// codes multi-activités
		tip = "<html>Cochez pour activer les codes <code><b>MultiActivités</b></code>"
			+ " dans ce portier.<br>Pour des raisons de sécurité, il est conseillé de <b>NE PAS</b> cocher"
			+ "<br>les types de codes dont vous n'avez <b>pas</b> l'usage.</html>";
		multiActivityCheck.setToolTipText(tip);
		
		// codes occasionnels
		tip = "<html>Cochez pour activer les codes <code><b>Occasionnels</b></code>"
			+ " dans ce portier.<br>Pour des raisons de sécurité, il est conseillé de <b>NE PAS</b> cocher"
			+ "<br>les types de codes dont vous n'avez <b>pas</b> l'usage.</html>";
		occasionalCheck.setToolTipText(tip);
		
		// codes hebdomadaires
		tip = "<html>Cochez pour activer les codes <code><b>Périodiques hebdo.</b></code>"
			+ " dans ce portier.<br>Pour des raisons de sécurité, il est conseillé de <b>NE PAS</b> cocher"
			+ "<br>les types de codes dont vous n'avez <b>pas</b> l'usage.</html>";
		weeklyCheck.setToolTipText(tip);
		
		// codes journaliers
		tip = "<html>Cochez pour activer les codes <code><b>Périodiques jour.</b></code>"
			+ " dans ce portier.<br>Pour des raisons de sécurité, il est conseillé de <b>NE PAS</b> cocher"
			+ "<br>les types de codes dont vous n'avez <b>pas</b> l'usage.</html>";
		dailyCheck.setToolTipText(tip);
		
		// codes permanents
		tip = "<html>Cochez pour activer les codes <code><b>Permanents</b></code>"
			+ " dans ce portier.<br>Pour des raisons de sécurité, il est conseillé de <b>NE PAS</b> cocher"
			+ "<br>les types de codes dont vous n'avez <b>pas</b> l'usage.</html>";
		permanentCheck.setToolTipText(tip);
		
		// codes perso
		tip = "<html>Cochez pour activer les codes <code><b>Perso</b></code>"
			+ " dans ce portier.<br>Pour des raisons de sécurité, il est conseillé de <b>NE PAS</b> cocher"
			+ "<br>les types de codes dont vous n'avez <b>pas</b> l'usage.</html>";
		personalCheck.setToolTipText(tip);

		// Panel "Avancé"
		
		advancedPanel = new JPanel(new GridBagLayout());
		advancedPanel.setOpaque(false);
		advancedPanel.setPreferredSize(new Dimension(400, 200));

		// Panel pour le code gestionnaire
		
		final JPanel managerPanel = new JPanel(new GridBagLayout());
		managerPanel.setOpaque(false);
		// The fixed preferred sizes of the manager and profile panels keep the two stacked boxes
		// the same width in the Avancés tab.
		managerPanel.setPreferredSize(new Dimension(250, 100));
		managerPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
			"Code gestionnaire"));
		
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		defaultManagerCheck = new JCheckBox("Par défaut");
		managerPanel.add(defaultManagerCheck, constraints);

		// ajouter le tooltip à la case à cocher
		defaultManagerCheck.setToolTipText("<html>Cochez pour que le"
			+ " portier réponde à son code gestionnaire par défaut"
			+ "<br>ou décochez et saisissez manuellement un nouveau"
			+ " code ci-dessous</html>");
		// The check box alone does not change the field; the defaultManagerCheck branch of
		// actionPerformed enables or disables managerCodeField on every click.
		defaultManagerCheck.setOpaque(false);
			
		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		managerCodeField = new JTextField();
		managerPanel.add(managerCodeField, constraints);
		managerCodeField.setToolTipText("Entrez le code gestionnaire auquel"
			+ " vous souhaitez que ce portier réponde");

		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		advancedPanel.add(managerPanel, constraints);
		
		// Panel pour le profil
		
		final JPanel profilePanel = new JPanel(new GridBagLayout());
		profilePanel.setOpaque(false);
		profilePanel.setPreferredSize(new Dimension(250, 50));
		profilePanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
			"Profil"));

		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// Weights of 1 let profileLabel take all the free space in profilePanel, so its CENTER
		// alignment centres the name in the box. The weights go back to 0 before profilePanel is
		// added to advancedPanel, so the stacked panels keep their preferred sizes.
		constraints.weightx = 1;
		constraints.weighty = 1;
		profileLabel = new JLabel("", SwingConstants.CENTER);
		profilePanel.add(profileLabel, constraints);

		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0;
		constraints.weighty = 0;
		advancedPanel.add(profilePanel, constraints);
		
		// Onglets
		tabbedPane = new JTabbedPane();
		tabbedPane.setOpaque(false);

		// ajouter l'onglet "Général"
		tabbedPane.addTab("Général", null, generalPanel,
			"Gestion des paramètres généraux");
		
		// ajouter l'onglet des codes persos et oppositions
		tabbedPane.addTab("Perso/Oppositions", null, codesPanel,
			"Gestion des Codes perso et Oppositions sur codes");
		
		// ajouter l'onglet "Activation"
		tabbedPane.addTab("Activation", null, activationPanel,
			"Gestion de l'activation/désactivation des types de codes");

		// ajouter l'onglet de configuration des paramètres avancés
		tabbedPane.addTab("Avancés", null, advancedPanel,
			"Gestion des paramètres avancés");
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// The insets grow to 10 for the outer layout. The value stays on the shared constraints
		// for the button panel too.
		constraints.insets = new Insets(10,10,10,10);
		// contentPanel is inherited. The tab pane takes its row 0 and the button panel its row 2.
		contentPanel.add(tabbedPane, constraints);

		// Panel pour les boutons

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);

		// régler certaines contraintes
		constraints.insets = new Insets(10,10,10,10);
		constraints.fill = GridBagConstraints.BOTH;
		// Weights of 1 make the OK and Cancel buttons share the width of buttonPanel equally.
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		okButton = new JButton("OK");
		buttonPanel.add(okButton, constraints);

		// régler certaines contraintes
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		cancelButton = new JButton("Annuler");
		buttonPanel.add(cancelButton, constraints);

		// régler certaines contraintes
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		contentPanel.add(buttonPanel, constraints);

		// abonner la boite de dialogue aux évènements
		okButton.addActionListener(this);
		// A single actionPerformed serves every registered component and branches on the event
		// source. Only the eight buttons and defaultManagerCheck send events; the code-type boxes
		// do not.
		cancelButton.addActionListener(this);
		addPersonalButton.addActionListener(this);
		editPersonalButton.addActionListener(this);
		deletePersonalButton.addActionListener(this);
		addOppositionButton.addActionListener(this);
		editOppositionButton.addActionListener(this);
		deleteOppositionButton.addActionListener(this);
		defaultManagerCheck.addActionListener(this);

		// ajuster automatiquement la taille de la boite de dialogue
		pack();

		// afficher la boite de dialogue au centre de l'écran
		centerOnScreen();

	}
	
	/**
	 * Charge les paramètres en mémoire dans les champs de
	 * l'interface.
	 */
	@Override
	protected final void loadSettings() {

		// récupérer les paramètres actuels du portier
		// dans la boite de dialogue
		try {
			// The selectors' public value fields are set directly. The first four bytes are used
			// as returned, while the later values are reset to a default when they fall outside
			// the range their selector shows.
			usageLimitField.value = parent.portier.getByte252();
			instantDurationField.value = parent.portier.getByte104();
			preRecoveryField.value = parent.portier.getByte161();
			postRecoveryField.value = parent.portier.getByte162();
			yearStartDayField.value = parent.portier.getByte250();
			// A stored day outside 1 to 28 is shown as 1. For example, a stored 30 displays as 1.
			// Because OK writes any value that differs from the byte, that reset is written back
			// to byte 250 as soon as OK is pressed.
			if ((yearStartDayField.value < 1) ||
				(yearStartDayField.value > 28)) {
				yearStartDayField.value = 1;
			}
			yearStartMonthField.value = parent.portier.getByte251();
			if ((yearStartMonthField.value < 1) ||
				(yearStartMonthField.value > 12)) {
				yearStartMonthField.value = 1;
			}
			// The hour comes from the upper part of byte 253 and is reset to 0 outside 0 to 23. As
			// with the day, a reset value differs from the portier and is written on OK.
			dateToDateStartHourField.value = parent.portier.getHighNibble253();
			if ((dateToDateStartHourField.value < 0) ||
				(dateToDateStartHourField.value > 23)) {
				dateToDateStartHourField.value = 0;
			}
			// Minutes outside 0 to 45 fall back to 0, matching the selector's 0 to 45 range in
			// steps of 15.
			dateToDateStartMinuteField.value = parent.portier.getLowNibble253();
			if ((dateToDateStartMinuteField.value < 0) ||
				(dateToDateStartMinuteField.value > 45)) {
				dateToDateStartMinuteField.value = 0;
			}
			dateToDateEndHourField.value = parent.portier.getHighNibble254();
			if ((dateToDateEndHourField.value < 0) ||
				(dateToDateEndHourField.value > 23)) {
				dateToDateEndHourField.value = 0;
			}
			dateToDateEndMinuteField.value = parent.portier.getLowNibble254();
			if ((dateToDateEndMinuteField.value < 0) ||
				(dateToDateEndMinuteField.value > 45)) {
				dateToDateEndMinuteField.value = 0;
			}
			
			// récupérer la liste des codes persos
			CodeRecord[] cards = parent.portier.getCards();
			if (cards.length != 0) {
				for (int i = 0; i < cards.length; ++i) {
					personalCodesBox.addItem(cards[i]);
				}
				personalCodesBox.setSelectedIndex(0);
			}
			else {
				editPersonalButton.setEnabled(false);
				deletePersonalButton.setEnabled(false);
				personalCodesBox.setEnabled(false);
			}
			
			// récupérer la liste des oppositions sur code
			OppositionRecord[] locks = parent.portier.getLocks();
			if (locks.length != 0) {
				for (int i = 0; i < locks.length; ++i) {
					oppositionCodesBox.addItem(locks[i]);
				}
				oppositionCodesBox.setSelectedIndex(0);
			}
			else {
				editOppositionButton.setEnabled(false);
				deleteOppositionButton.setEnabled(false);
				oppositionCodesBox.setEnabled(false);
			}
			
			// récupérer les codes activés
			int codesEnabled = parent.portier.getByte163();
			dateToDateCheck.setSelected((codesEnabled & 128) != 0);
			instantCheck.setSelected((codesEnabled & 16) != 0);
			multiActivityCheck.setSelected((codesEnabled & 64) != 0);
			occasionalCheck.setSelected((codesEnabled & 2) != 0);
			weeklyCheck.setSelected((codesEnabled & 4) != 0);
			dailyCheck.setSelected((codesEnabled & 8) != 0);
			permanentCheck.setSelected((codesEnabled & 1) != 0);
			personalCheck.setSelected((codesEnabled & 32) != 0);
			
			// récupérer le code gestionnaire
			String portierManager = parent.portier.getCode();
			// An empty manager code counts as the default: the box is checked and the text field
			// disabled. Any other code is shown in the field and can be edited.
			defaultManagerCheck.setSelected("".equals(portierManager));
			managerCodeField.setText(portierManager);
			managerCodeField.setEnabled(!"".equals(portierManager));
			
			// récupérer le profil actuel du portier
			byte[] profileBytes = parent.portier.getBytes28();
			// The profile is recognised by its data in hexadecimal. If no known profile matches, it is
			// saved as a new one named after the portier identifier, so the next load finds it.
			String profileHash = CryptoUtil.encode(profileBytes, 0, profileBytes.length);
			String profileName = Profile.findNameByFreqs(profileHash);
			if (profileName == null) {
				// The fallback name appends the portier's serial, so serial 1234 gives "Profil
				// perso 1234". The new profile is built from a second getBytes28 call and saved at
				// once, so the same bytes match this name on the next load.
				profileName = new StringBuilder().append("Profil perso ").append(parent.portier.serial).toString();
				Profile portierProfile = new Profile(profileName, "p",
					parent.portier.getBytes28());
				portierProfile.save();
			}
			// Wrapping the name in HTML h3 makes the JLabel render it as a heading.
			profileLabel.setText(new StringBuilder().append("<html><h3>").append(profileName).append("</h3></html>").toString());

			// activer les onglets selon l'état du portier
			// et le réglage "ModeAvance"
			tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(codesPanel),
				parent.portier.modeGest);
			tabbedPane.setEnabledAt(tabbedPane.indexOfComponent(advancedPanel),
				(parent.portier.modeGest) && (1 == CryptoUtil.getParameter("ModeAvance")));
			
			// rafraichir la boite de dialogue
			repaint();
	
			// afficher la boite de dialogue
			setVisible(true);
		}
		catch (Exception ex) {
			// Any exception while reading the portier or saving a new profile lands here. The
			// error is logged and shown, and the method returns before setVisible(true), so the
			// dialog is not displayed. Widgets filled before the failure keep their values.
			log.log(Level.ERROR,
				new StringBuilder().append("Erreur lors de l'initialisation: ").append(ex.getMessage()).toString());
			JOptionPane.showMessageDialog(this,
				new StringBuilder().append("<html>Erreur lors de l'initialisation:<br>").append(ex.getMessage()).append("</html>").toString(), "Erreur",
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		return;
	}

	/**
	 * Traite les évènements des boutons de la boite de dialogue.
	 */
	@Override
	public final void actionPerformed(final ActionEvent event) {
		
		// Each branch matches one registered component by its event source. Events from any other
		// source fall through all branches and do nothing.
		if (event.getSource().equals(cancelButton)) {
			
			// évènement provoqué par le bouton "Cancel"
			log.log(Level.INFO,
				"La boite de dialogue \"Codes\" a été fermée par l'utilisateur.");
			// Cancel closes without writing anything. Records added or deleted in the combo boxes
			// exist only there, so they are discarded.
			setVisible(false);
			dispose();
		}
		else if (event.getSource().equals(okButton)) {
			
			// évènement provoqué par le bouton "OK"
			try {

				// vérifier si le code gestionnaire est correct
				if (!defaultManagerCheck.isSelected()) {
	
					// prendre le code gestionnaire (codé en base 26)
					String manager = managerCodeField.getText();
	
					// tester si cela correspond au nombre de caractères attendu
					if (manager.length() != RadixConverter.digitCount(26,
						parent.portier.getByte27())) {
						// The length rule is checked first: the code must have exactly as many
						// characters as RadixConverter.digitCount returns for radix 26 and byte
						// 27. The check runs before any setting is written, so a rejected code
						// leaves the portier untouched and the dialog open.
						log.log(Level.WARN,
							new StringBuilder().append("Le code gestionnaire doit comporter ").append(RadixConverter.digitCount(26, parent.portier.getByte27())).append(" caractères !").toString());
						JOptionPane.showMessageDialog(this,
							new StringBuilder().append("<html>Le code gestionnaire doit comporter ").append(RadixConverter.digitCount(26, parent.portier.getByte27())).append(" caractères !</html>").toString(),
							"Erreur", JOptionPane.ERROR_MESSAGE);
						return;
					}
	
					// tester si le code au format base 26
					// a bien une valeur décimale
					// (lance une exception s'il y a des erreurs)
					try {
						// This call only tests that the text converts, with byte 27 passed as its
						// second argument. The parsed value is discarded here, and the code is
						// parsed again when it is stored.
						RadixConverter.parseLong(manager, parent.portier
							.getByte27());			
					}
					catch (Exception ex) {
						log.log(Level.WARN,
							"Le code saisi n'est pas un code gestionnaire valide !");
						JOptionPane.showMessageDialog(this, "<html>Le code <i>"
							+ manager + "</i> n'est pas un code gestionnaire "
							+ "valide !</html>", "Erreur",
							JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				
				// modifier la limite des codes usage limité
				if (usageLimitField.value != parent.portier
					.getByte252()) {
					// Each setting below follows one pattern: compare the selector with the
					// current byte, log the old and new values, store the value in the eeprom
					// array, set hasChanged, and save at once. Unchanged settings cause no write.
					log.log(Level.INFO,
						"Modification de la limite d'usage limité: "
						+ parent.portier.getByte252() + " -> "
						+ usageLimitField.value);
					// The cast to int drops any fraction. The later cast to byte keeps only the
					// low 8 bits, so 200 is stored with bit pattern 0xC8, which reads as -56 as a
					// Java byte.
					final int newValue = (int)usageLimitField.value;
					try {
						parent.portier.eeprom[252] = (byte)newValue;
						// hasChanged is set before save() so the save sees the pending change.
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						// Only the message survives the wrapping. Every earlier block has already
						// called save(), so settings written before a failure stay written even
						// though the dialog stays open.
						throw new PortierException(ex.getMessage());
					}
				}

				// modifier la durée des codes instantanés
				if (instantDurationField.value != parent.portier
					.getByte104()) {
					log.log(Level.INFO
						, "Modification de durée des codes instantanés: "
						+ parent.portier.getByte104() + " -> "
						+ instantDurationField.value);
					final int newValue = (int)instantDurationField.value;
					try {
						parent.portier.eeprom[104] = (byte)newValue;
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}

				// modifier le temps de recouvrement PRE
				if (preRecoveryField.value != parent.portier
					.getByte161()) {
					log.log(Level.INFO
						, "Modification du temps de recouvrement PRE: "
						+ parent.portier.getByte161() + " -> "
						+ preRecoveryField.value);
					final int newValue = (int)preRecoveryField.value;
					try {
						parent.portier.eeprom[161] = (byte)newValue;
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}

				// modifier le temps de recouvrement POST
				if (postRecoveryField.value != parent.portier
					.getByte162()) {
					log.log(Level.INFO
						, "Modification du temps de recouvrement POST: "
						+ parent.portier.getByte162() + " -> "
						+ postRecoveryField.value);
					final int newValue = (int)postRecoveryField.value;
					try {
						parent.portier.eeprom[162] = (byte)newValue;
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}

				// modifier le jour de début d'année glissant
				if (yearStartDayField.value != parent.portier
					.getByte250()) {
					log.log(Level.INFO
						, "Modification du jour de début d'année glissant: "
						+ parent.portier.getByte250() + " -> "
						+ yearStartDayField.value);
					final int newValue = (int)yearStartDayField.value;
					try {
						parent.portier.eeprom[250] = (byte)newValue;
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}

				// modifier le mois de début d'année glissant
				if (yearStartMonthField.value != parent.portier
					.getByte251()) {
					log.log(Level.INFO
						, "Modification du mois de début d'année glissant: "
						+ parent.portier.getByte251() + " -> "
						+ yearStartMonthField.value);
					final int newValue = (int)yearStartMonthField.value;
					try {
						parent.portier.eeprom[251] = (byte)newValue;
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}
				
				// modifier l'heure de début des codes de date à date
				// (bits de poids fort de l'octet 253)
				if (dateToDateStartHourField.value != parent.portier
					.getHighNibble253()) {
					log.log(Level.INFO,
						"Modification de l'heure de début des codes de date à date: "
						+ parent.portier.getHighNibble253() + " -> "
						+ dateToDateStartHourField.value);
					final int newValue = (int)dateToDateStartHourField.value;
					try {
						// The hour is shifted into the bits above the low three, and the minute
						// bits are kept. For example, hour 14 with an old byte of 3 gives (3 & 7)
						// | (14 << 3) = 3 | 112 = 115. Hour 23 gives 184, which still fits the
						// byte's 8-bit pattern.
						parent.portier.eeprom[253] = (byte)(parent.portier.eeprom[253] & 7 | newValue << 3);
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}

				// modifier les minutes de début des codes de date à date
				// (nombre de quarts d'heure dans les 3 bits de poids faible)
				if (dateToDateStartMinuteField.value != parent.portier
					.getLowNibble253()) {
					log.log(Level.INFO,
						"Modification des minutes de début des codes de date à date: "
						+ parent.portier.getLowNibble253() + " -> "
						+ dateToDateStartMinuteField.value);
					final int newValue = (int)dateToDateStartMinuteField.value;
					try {
						// The minute is stored as a count of quarter hours in the three low bits,
						// and the hour bits are kept through the 0xf8 mask. For example, 45 / 15 =
						// 3, so byte 112 becomes 115. Integer division truncates, so 40 would
						// store 2.
						parent.portier.eeprom[253] = (byte)(parent.portier.eeprom[253] & 0xf8 | newValue / 15);
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}
				
				// modifier l'heure de fin des codes de date à date
				if (dateToDateEndHourField.value != parent.portier
					.getHighNibble254()) {
					log.log(Level.INFO,
						"Modification des heures de fin des codes de date à date: "
						+ parent.portier.getHighNibble254() + " -> "
						+ dateToDateEndHourField.value);
					final int newValue = (int)dateToDateEndHourField.value;
					try {
						// Same packing as the start hour, applied to byte 254 for the end of the
						// date-to-date window.
						parent.portier.eeprom[254] = (byte)(parent.portier.eeprom[254] & 7 | newValue << 3);
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}

				// modifier les minutes de fin des codes de date à date
				if (dateToDateEndMinuteField.value != parent.portier
					.getLowNibble254()) {
					log.log(Level.INFO,
						"Modification des minutes de fin des codes de date à date: "
						+ parent.portier.getLowNibble254() + " -> "
						+ dateToDateEndMinuteField.value);
					final int newValue = (int)dateToDateEndMinuteField.value;
					try {
						// Same quarter-hour packing as the start minute: the low three bits of
						// byte 254 receive value / 15.
						parent.portier.eeprom[254] = (byte)(parent.portier.eeprom[254] & 0xf8 | newValue / 15);
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}

				// lire l'ensemble des codes persos dans le portier
				CodeRecord[] cardsInPortier = parent.portier.getCards();

				// lire l'ensemble des codes persos dans la combo box
				CodeRecord[] cardsInBoxes = new
					CodeRecord[personalCodesBox.getItemCount()];
				// The combo's items are copied into a new array, so the sort below reorders only
				// that copy, not the list on screen.
				for (int i = 0; i < cardsInBoxes.length; ++i) {
					cardsInBoxes[i] = (CodeRecord)personalCodesBox
						.getItemAt(i);
				}
				// setCards runs when the counts differ, or when the counts match and at least one
				// position differs after sorting. Identical lists and two empty lists cause no
				// call.
				boolean equalLengths = (cardsInPortier.length == cardsInBoxes.length);
				if (equalLengths) {

					// trier les deux listes puis comparer
					// les codes un à un
					Arrays.sort(cardsInPortier);
					// Both arrays are sorted so that the same set of records in a different order
					// compares equal. Arrays.sort needs the records to be mutually Comparable, and
					// the check relies on equals agreeing with that order.
					Arrays.sort(cardsInBoxes);
					for (int i = 0; i < cardsInBoxes.length; ++i) {
						if (!cardsInBoxes[i].equals(cardsInPortier[i])) {
							// One mismatch is enough. The break stops after a single setCards,
							// which receives the sorted array from the combo.
							parent.portier.setCards(cardsInBoxes);
							break;
						}
					}
				}
				else {
	
					// le nombre de codes a changé
					parent.portier.setCards(cardsInBoxes);
				}
	
				// lire l'ensemble des oppositions dans le portier
				OppositionRecord[] locksInPortier = parent.portier.getLocks();
	
				// lire l'ensemble des oppositions dans la combo box
				OppositionRecord[] locksInBoxes = new
					OppositionRecord[oppositionCodesBox.getItemCount()];
				for (int i = 0; i < locksInBoxes.length; ++i) {
					locksInBoxes[i] = (OppositionRecord)oppositionCodesBox
						.getItemAt(i);
				}
				// The opposition list is synchronised by the same rule as the personal codes,
				// through setLocks.
				equalLengths = (locksInPortier.length == locksInBoxes.length);
				if (equalLengths) {
		
					// trier les deux listes puis comparer
					// les codes un à un
					Arrays.sort(locksInPortier);
					Arrays.sort(locksInBoxes);
					for (int i = 0; i < locksInBoxes.length; ++i) {
						if (!locksInBoxes[i].equals(locksInPortier[i])) {
							parent.portier.setLocks(locksInBoxes);
							break;
						}
					}
				}
				else {
		
					// le nombre d'oppositions a changé
					parent.portier.setLocks(locksInBoxes);
				}
				
				// sauver les types de codes activés dans le portier
				int codesEnabledInPortier = parent.portier.getByte163();
				// The mask is rebuilt with the same bit values loadSettings reads. For example,
				// date-to-date, instant and permanent checked give 128 | 16 | 1 = 145. It is
				// written through setByte163 only when it differs from the portier.
				int codesEnabledInDialog = (dateToDateCheck.isSelected() ? 128 : 0)
					| (instantCheck.isSelected() ? 16 : 0)
					| (multiActivityCheck.isSelected() ? 64 : 0)
					| (occasionalCheck.isSelected() ? 2 : 0)
					| (weeklyCheck.isSelected() ? 4 : 0)
					| (dailyCheck.isSelected() ? 8 : 0)
					| (permanentCheck.isSelected() ? 1 : 0)
					| (personalCheck.isSelected() ? 32 : 0); 
				if (codesEnabledInPortier != codesEnabledInDialog) {
					log.log(Level.INFO,
						new StringBuilder().append("Modification des codes activés: ").append(codesEnabledInPortier).append(" -> ").append(codesEnabledInDialog).toString());
					parent.portier.setByte163(codesEnabledInDialog);
				}

				// sauver le code gestionnaire
				String managerInPortier = parent.portier
					.getCode();
				String managerInDialog;
				// When the default box is checked, the dialog value is the empty string, whatever
				// text remains in the field.
				managerInDialog = (defaultManagerCheck.isSelected())
					? "" : managerCodeField.getText();
				// The codes are compared as strings, so getCode's result must not be null for
				// equals to run.
				if (!managerInPortier.equals(managerInDialog)) {
					log.log(Level.INFO, "Modification du code gestionnaire");
					try {
						// valeur du code sur 4 octets, poids faible en premier
						// (0 pour le code par défaut)
						final int managerValue = managerInDialog != null && !"".equals(managerInDialog)
							? (int)RadixConverter.parseLong(managerInDialog, parent.portier.getByte27()) : 0;
						// The four bytes receive the value low byte first. For example, 0x01020304
						// puts 0x04 at 157, 0x03 at 158, 0x02 at 159 and 0x01 at 160. The empty
						// default code stores four zero bytes.
						parent.portier.eeprom[157] = (byte)managerValue;
						parent.portier.eeprom[158] = (byte)(managerValue >> 8);
						parent.portier.eeprom[159] = (byte)(managerValue >> 16);
						// After the cast to byte, >>> and >> give the same low 8 bits, so either
						// shift yields the top byte.
						parent.portier.eeprom[160] = (byte)(managerValue >>> 24);
						parent.portier.hasChanged = true;
						parent.portier.save();
					}
					catch (Exception ex) {
						throw new PortierException(ex.getMessage());
					}
				}

				// sauver les données dans le portier
				parent.portier.save();
			}

			// afficher un message d'erreur s'il y a des problèmes
			catch (Exception ex) {
				// Any failure during validation-free writing lands here. The message is shown and
				// the dialog stays open, so the user can retry or cancel. Settings saved before
				// the failure remain on the portier.
				log.log(Level.ERROR,
					new StringBuilder().append("Erreur lors de la sauvegarde: ").append(ex.getMessage()).toString());
				JOptionPane.showMessageDialog(this,
					new StringBuilder().append("<html>Erreur lors de la sauvegarde:<br>").append(ex.getMessage()).append("</html>").toString(), "Erreur",
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Reached only when every write and the final save completed without an exception.
			log.log(Level.ERROR, "Paramètres des codes modifiés avec succès.");
			setVisible(false);
			dispose();
		}
		else if (event.getSource().equals(addPersonalButton)) {
			
			// évènement provoqué par le bouton "Ajouter"
			// sous les codes persos
			CodeRecord newCard = new CodeRecord();
			PersonalCodeDialog cardDialog = new
				PersonalCodeDialog(parent, newCard);
			if (cardDialog.showDialog()) {
				personalCodesBox.addItem(newCard);
				// Selecting the new record makes it the target of Edit and Delete. Enabling the
				// controls undoes the disabled state used for an empty list.
				personalCodesBox.setSelectedItem(newCard);
				personalCodesBox.setEnabled(true);
				editPersonalButton.setEnabled(true);
				deletePersonalButton.setEnabled(true);
			}
		}
		else if (event.getSource().equals(editPersonalButton)) {
			
			// évènement provoqué par le bouton "Modifier"
			// sous les codes persos
			CodeRecord cardToEdit = (CodeRecord)personalCodesBox
				.getSelectedItem();
			// The result of showDialog is not used and the combo is not refreshed here. The record
			// passed in is the same object the combo holds, and that object is what OK reads back.
			PersonalCodeDialog cardDialog = new
				PersonalCodeDialog(parent, cardToEdit);
			cardDialog.showDialog();
		}
		else if (event.getSource().equals(deletePersonalButton)) {
			
			// évènement provoqué par le bouton "Supprimer"
			// sous les codes persos
			CodeRecord cardToDelete = (CodeRecord)personalCodesBox
				.getSelectedItem();
			// The record's code field is shown in the prompt. Only a YES answer removes the item;
			// closing the prompt or answering NO leaves the list as it was.
			int confirmation = JOptionPane.showConfirmDialog(this,
				new StringBuilder().append("<html>Voulez-vous vraiment supprimer le code perso <b>").append(cardToDelete.code).append("</b> ?</html>").toString(),
				"Suppression", JOptionPane.YES_NO_OPTION);
			if (confirmation == JOptionPane.YES_OPTION) {
				personalCodesBox.removeItem(cardToDelete);
				// Removing the last item disables Edit, Delete and the combo, so these handlers
				// cannot run with no selection.
				if (personalCodesBox.getItemCount() == 0) {
					editPersonalButton.setEnabled(false);
					deletePersonalButton.setEnabled(false);
					personalCodesBox.setEnabled(false);
				}
			}
		}
		else if (event.getSource().equals(addOppositionButton)) {
			
			// évènement provoqué par le bouton "Ajouter"
			// sous les oppositions sur code
			OppositionRecord newLock = new OppositionRecord();
			CodeOppositionDialog lockDialog = new
				CodeOppositionDialog(parent, newLock);
			// As with personal codes, the new opposition is kept only when the editor returns
			// true, and the controls are then enabled again.
			if (lockDialog.showDialog()) {
				oppositionCodesBox.addItem(newLock);
				oppositionCodesBox.setSelectedItem(newLock);
				oppositionCodesBox.setEnabled(true);
				editOppositionButton.setEnabled(true);
				deleteOppositionButton.setEnabled(true);
			}
		}
		else if (event.getSource().equals(editOppositionButton)) {
			
			// évènement provoqué par le bouton "Modifier"
			// sous les oppositions sur code
			OppositionRecord lockToEdit = (OppositionRecord)oppositionCodesBox
				.getSelectedItem();
			CodeOppositionDialog lockDialog = new
				CodeOppositionDialog(parent, lockToEdit);
			// The return value is ignored. The edited OppositionRecord is the same object held by
			// oppositionCodesBox.
			lockDialog.showDialog();
		}
		else if (event.getSource().equals(deleteOppositionButton)) {
			
			// évènement provoqué par le bouton "Supprimer"
			// sous les oppositions sur code
			OppositionRecord lockToDelete = (OppositionRecord)oppositionCodesBox
				.getSelectedItem();
			int confirmation = JOptionPane.showConfirmDialog(this,
				new StringBuilder().append("<html>Voulez-vous vraiment supprimer l'oppostion sur le code <b>").append(lockToDelete.code).append("</b> ?</html>").toString(),
				"Suppression", JOptionPane.YES_NO_OPTION);
			// Only YES removes the opposition. An empty list disables its controls again, just as
			// loadSettings does.
			if (confirmation == JOptionPane.YES_OPTION) {
				oppositionCodesBox.removeItem(lockToDelete);
				if (oppositionCodesBox.getItemCount() == 0) {
					editOppositionButton.setEnabled(false);
					deleteOppositionButton.setEnabled(false);
					oppositionCodesBox.setEnabled(false);
				}
			}
		}
		else if (event.getSource().equals(defaultManagerCheck)) {
			// Toggling only enables or disables the field and keeps its text, so clearing the box
			// again restores the code the user typed before.
			managerCodeField.setEnabled(!defaultManagerCheck.isSelected());
		}
	}
}
