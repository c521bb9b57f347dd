/*
 * Provides a Swing dialog for adding or editing a personal code held in a CodeRecord. buildUi lays
 * out four rows (validity dates, output check boxes, code text, OK/Cancel) and registers this
 * dialog as the listener for the buttons and date check boxes. showDialog calls loadSettings to
 * copy the record into the widgets, shows the dialog, and then reports whether the record still
 * exists. On OK, validateAndSave checks the input and writes the dates, text, output mask and a
 * packed 7-byte form back into the same record. Cancel drops the record reference instead. buildUi
 * must have run before showDialog, since loadSettings reads the widgets it creates.
 */
package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import velmedex.codec.RadixConverter;
import velmedex.date.DateTime;

/**
 * Boite de dialogue de gestion d'un <i>code perso</i>
 */
public final class PersonalCodeDialog extends BaseDialog {



	// Journal des opérations
	private final static org.apache.log4j.Logger log =
		AppLog.configure(org.apache.log4j.Logger.getLogger(
			new Throwable().getStackTrace()[0].getClassName()));



	// Enregistrement du code concerné.
	private CodeRecord	code;

	// Eléments d'interface
	private UpDownSelector	startDay, startMonth, startYear;
	/**
	 * The end-date selectors mirror the start-date ones; each trio is enabled only while its check
	 * box is ticked.
	 */
	private UpDownSelector	endDay, 	endMonth, 	endYear;
	/**
	 * When unticked, this bound is stored as null, which the byte form writes as -1.
	 */
	private JCheckBox		startCheck;
	private JCheckBox		endCheck;
	private JButton			okButton;
	private JButton			cancelButton;
	private JTextField		valueField;
	/**
	 * Each output box maps to one bit of code.validity: S0 is 1, S1 is 2, S2 is 4.
	 */
	private JCheckBox 		output0Check;
	private JCheckBox 		output1Check;
	private JCheckBox 		output2Check;



	/**
	 * Constructeur de boite de dialogue sur les <i>codes persos</i>
	 *
	 * @param parent Fenêtre parent
	 * @param code Enregistrement du <i>code perso</i> concerné. Si son code
	 *   vaut <code>null</code>, cela indique un <i>ajout</i> plutôt qu'une
	 *   modification.
	 */
	public PersonalCodeDialog(final Pekatres parent, final CodeRecord code){
		// The record itself must not be null, because its code field is read here before anything
		// else. A null code selects the add title, and any other value selects the edit title.
		super(parent, code.code == null ?
			"Ajout d'un code Perso" : "Modification d'un code Perso");
		log.log(org.apache.log4j.Level.DEBUG,
			"Affichage de la boite de dialogue \""
				+ (code.code == null ? "Ajout" : "Modification")
				+ " d'un code Perso\"");
		// The dialog keeps the caller's record and changes it in place rather than building a new
		// one. Cancel is the only step that sets this reference to null.
		this.code = code;
	}



	/**
	 * Construction de l'interface
	 */
	@Override
	protected final void buildUi(){

		// The narrow insets are used only for the cells inside the time panel.
		final Insets smallInsets = new Insets(2, 2, 2, 2);
		// constraints is a shared object reused by every panel, so the original insets are kept
		// here and put back before the panels go into contentPanel.
		final Insets oldInsets = constraints.insets;

			// Panneau de validité temporelle du code
			JPanel timePanel = new JPanel(new GridBagLayout());
			timePanel.setOpaque(false);
			timePanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
				"Validité"));
			// Ligne de la date de début
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			// This swaps in the narrow insets; the change lasts until oldInsets is restored below.
			constraints.insets = smallInsets;
			timePanel.add(startCheck = new JCheckBox("Début:"), constraints);
				startCheck.setOpaque(false);
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(startDay = new UpDownSelector(1, 1, 31,
				1, 1, 0, 2), constraints);
			constraints.gridx = 2;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(new JLabel("/"), constraints);
			constraints.gridx = 3;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(startMonth = new UpDownSelector(1, 1, 12,
				1, 1, 0, 2), constraints);
			constraints.gridx = 4;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(new JLabel("/"), constraints);
			constraints.gridx = 5;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(startYear = new UpDownSelector(1, 2000,
				2100, 1, 1, 0, 4), constraints);
			// Ligne de la date de fin
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(endCheck = new JCheckBox("Fin:"), constraints);
				endCheck.setOpaque(false);
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(endDay = new UpDownSelector(1, 1, 31,
				1, 1, 0, 2), constraints);
			constraints.gridx = 2;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(new JLabel("/"), constraints);
			constraints.gridx = 3;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(endMonth = new UpDownSelector(2003, 1, 12,
				1, 1, 0, 2), constraints);
			constraints.gridx = 4;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(new JLabel("/"), constraints);
			constraints.gridx = 5;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			timePanel.add(endYear = new UpDownSelector(2003, 2000,
				2100, 1, 1, 0, 4), constraints);
			// Ajout du panneau temporel
			constraints.gridx = 0;
			// contentPanel stacks its panels in column 0: time at row 0, outputs at 1, code at 2
			// and buttons at 3.
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			// The original insets are restored before the panel is placed, so the outer spacing is
			// not affected by the time rows.
			constraints.insets = oldInsets;
			contentPanel.add(timePanel, constraints);
			timePanel.setToolTipText("<html>Précisez éventuellement la "
				+ "période de validité du code perso<br>"
				+ "Cette validité peut être éternelle (décochez "
				+ "alors les deux cases)</html>");

		// Panneau des sorties activées à la saisie de ce code
		JPanel outputPanel = new JPanel(new GridBagLayout());
		outputPanel.setOpaque(false);
		outputPanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
			"Sorties activées"));
		// Case 0
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		outputPanel.add(output0Check = new JCheckBox("S0"), constraints);
			output0Check.setOpaque(false);
		// Case 1
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		outputPanel.add(output1Check = new JCheckBox("S1"), constraints);
			output1Check.setOpaque(false);
		// Case 2
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		outputPanel.add(output2Check = new JCheckBox("S2"), constraints);
			output2Check.setOpaque(false);
		// Ajout du panneau des sorties
		constraints.gridx = 0;
		// This is the second row of contentPanel, between the time panel and the code field.
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		contentPanel.add(outputPanel, constraints);
		outputPanel.setToolTipText("<html>Précisez les sorties qui doivent être"
			+ " activées à la saisie de ce code.<br>Au moins une sortie "
			+ "doit être activée.</html>");

		// Panneau de saisie de la valeur du code perso
		JPanel codePanel = new JPanel(new GridBagLayout());
		codePanel.setOpaque(false);
		codePanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
			"Valeur du code"));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		codePanel.add(valueField = new JTextField(), constraints);
			valueField.setHorizontalAlignment(SwingConstants.CENTER);
			valueField.setPreferredSize(new Dimension(100, 20));
		// Ajout du panneau de valeur
		constraints.gridx = 0;
		// This is the third row of contentPanel. The insets here are still the restored original
		// ones.
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = oldInsets;
		contentPanel.add(codePanel, constraints);
		codePanel.setToolTipText("<html>Précisez la valeur du "
			+ "code qui devra être saisi sur le clavier.</html>");

		// Panneau des boutons
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setOpaque(false);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		buttonPanel.add(okButton = new JButton("OK"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		buttonPanel.add(cancelButton = new JButton("Annuler"), constraints);
		// Ajout du panneau de boutons
		constraints.gridx = 0;
		// This is the fourth row of contentPanel, so the buttons sit below the code field.
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		contentPanel.add(buttonPanel, constraints);

		// Finalisation de l'interface
		contentPanel.setPreferredSize(new Dimension(250, 350));
		// pack runs after the preferred size is set, so the 250 by 350 size is taken into account
		// when the window is sized.
		pack();
		centerOnScreen();

		// Ecouteurs
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		startCheck.addActionListener(this);
		endCheck.addActionListener(this);

	}



	/**
	 * Chargement des réglages de la boite de dialogue
	 */
	@Override
	protected final void loadSettings(){

		// The record is null only after a Cancel. In that case every widget keeps its previous
		// contents.
		if (code != null){

			// Valeurs des cases à cocher
			output0Check.setSelected(
				(code.validity & 1) != 0);
			output1Check.setSelected(
				(code.validity & 2) != 0);
			output2Check.setSelected(
				(code.validity & 4) != 0);
			startCheck.setSelected(code.startDate != null);
			endCheck.setSelected(code.endDate != null);

			// Etat des composants interdépendants
			startDay.setEnabled(code.startDate != null);
			startMonth.setEnabled(code.startDate != null);
			startYear.setEnabled(code.startDate != null);
			endDay.setEnabled(code.endDate != null);
			endMonth.setEnabled(code.endDate != null);
			endYear.setEnabled(code.endDate != null);

			// Remplissage des champs de date
			DateTime dt = new DateTime();
			// With no start date, the selectors are preset to today's date, so ticking the box
			// offers a sensible default.
			if (code.startDate == null){
				startDay.value = dt.getDay();
				startMonth.value = dt.getMonth();
				startYear.value = dt.getYear();
			} else {
				startDay.value = code.startDate.getDay();
				startMonth.value = code.startDate.getMonth();
				startYear.value = code.startDate.getYear();
			}
			// The end date is handled the same way, falling back to today's date when it is
			// absent.
			if (code.endDate == null){
				endDay.value = dt.getDay();
				endMonth.value = dt.getMonth();
				endYear.value = dt.getYear();
			} else {
				endDay.value = code.endDate.getDay();
				endMonth.value = code.endDate.getMonth();
				endYear.value = code.endDate.getYear();
			}

			// remplissage du champ réservé au code perso.
			valueField.setText(code.code);

		}

	}



	/**
	 * Affichage de la boite de dialogue
	 *
	 * @return <i>Vrai</i> en cas de modification ou d'ajout de <i>code perso</i>,
	 *   <i>Faux</i> en cas d'opération annulée par l'utilisateur.
	 */
	public final boolean showDialog(){
		loadSettings();
		setVisible(true);
		if (code != null) return true;
		return false;
	}



	/**
	 * Validation du <i>code perso</i> saisi et mise à jour de l'enregistrement.
	 *
	 * @return <i>Vrai</i> si la saisie est valide, <i>Faux</i> sinon
	 */
	private boolean validateAndSave(){

		// Validation du format du code
		String codeText = valueField.getText();
		// The required length comes from RadixConverter.digitCount with 15 and the configured
		// radix. If the settings cannot be read, an error is shown and nothing is saved.
		int digits = 0;
		try {digits = RadixConverter.digitCount(15, AppSettings.getCodeRadix());}
		catch (Exception e){
			log.log(org.apache.log4j.Level.ERROR,
				"Erreur lors de l'accès aux données:" + e.getMessage());
			JOptionPane.showMessageDialog(this,
				"Erreur lors de l'accès aux données:" + e.getMessage(),
					"Erreur", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The text length must match exactly, with no padding or trimming, so any shorter or
		// longer entry is rejected.
		if (codeText.length() != digits){
			log.log(org.apache.log4j.Level.WARN,
				"Un code perso doit comporter " + digits + " caractères !");
			JOptionPane.showMessageDialog(this,
				"Un code perso doit comporter " + digits + " caractères !",
				"Erreur", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// At least one output must be ticked; otherwise the validity mask written below would be
		// 0.
		if (!(output0Check.isSelected() ||
				output1Check.isSelected() || output2Check.isSelected())){
			log.log(org.apache.log4j.Level.WARN,
				"Au moins une sortie doit être activée par ce code !");
			JOptionPane.showMessageDialog(this,
				"Au moins une sortie doit être activée par ce code !",
				"Erreur", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {

			// Parsing here only checks that the text is legal in the radix. The result is thrown
			// away, and the text is parsed again when the byte form is built.
			RadixConverter.parseLong(codeText, AppSettings.getCodeRadix());

		} catch (Exception e){
			log.log(org.apache.log4j.Level.WARN, "\"" + codeText + "\" n'est pas un code valide !");
			JOptionPane.showMessageDialog(this,
				"<html><b><i>" + codeText + "</i></b> n'est pas un code valide !",
				"Erreur", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Remplissage de l'enregistrement
		try {

			// Validité
			DateTime start =
				startCheck.isSelected() ?
					new DateTime(
						0, 0, 0, (int) startDay.value,
						(int) startMonth.value, (int) startYear.value) :
					null;
			// An unticked box yields null, so either bound can be open-ended independently of the
			// other.
			DateTime end =
				endCheck.isSelected() ?
					new DateTime(
						0, 0, 0, (int) endDay.value,
						(int) endMonth.value, (int) endYear.value) :
					null;

			// Remplissage de l'enregistrement
			int outputs =
				(output0Check.isSelected() ? 1 : 0) |
					(output1Check.isSelected() ? 2 : 0) |
						(output2Check.isSelected() ? 4 : 0);
			int radix = AppSettings.getCodeRadix();
			// The record fields are assigned before the byte form is built. If a later step
			// throws, these fields are already updated while data keeps its earlier value.
			code.startDate = start;
			code.endDate = end;
			code.code = codeText;
			code.validity = outputs;

			// Forme binaire : début, fin, valeur du code, puis sorties
			short startValue = code.startDate == null ?
				(short) -1 : code.startDate.toShort();
			// A missing date is written as -1, which becomes the bytes 0xFF 0xFF.
			short endValue = code.endDate == null ?
				(short) -1 : code.endDate.toShort();
			// Only the low 16 bits of the parsed value are kept; for example, a parsed value of
			// 0x12345 becomes 0x2345.
			short codeValue =
				(short) (int) RadixConverter.parseLong(code.code, radix);
			// The seven bytes are stored low byte first: start (2 bytes), end (2), code (2), then
			// the output mask in the last byte. For example, a start of -1 gives 0xFF, 0xFF.
			code.data = new byte[]{
				(byte) startValue, (byte) (startValue >> 8),
				(byte) endValue, (byte) (endValue >> 8),
				(byte) codeValue, (byte) (codeValue >> 8),
				(byte) code.validity};

		} catch (Exception e){
			log.log(org.apache.log4j.Level.ERROR,
				"Erreur lors de la sauvegarde du code perso:" + e.getMessage());
			JOptionPane.showMessageDialog(this,
				"<html>Erreur lors de la sauvegarde du code:<br>"
					+ e.getMessage(),
				"Erreur", JOptionPane.ERROR_MESSAGE);
				return false;
		}
		// A true result is returned only when every check passed and the record, including data,
		// was fully rewritten.
		return true;

	}



	/**
	 * Réponse aux actions de l'utilisateur sur la boite de dialogue.
	 *
	 * @param evt Evènement
	 */
	@Override
	public final void actionPerformed(final ActionEvent evt){

		// Bouton <Annuler>
		if (evt.getSource().equals(cancelButton)){
			// Dropping the reference makes showDialog return false. It also makes a later
			// loadSettings skip filling the widgets.
			code = null;
			log.log(org.apache.log4j.Level.DEBUG,
				"Opération annulée par l'utilisateur: "
					+ "Aucun code perso ajouté/modifié.");
			setVisible(false);
			return;
		}

		// Bouton <OK>
		if (evt.getSource().equals(okButton)){
			// On any validation failure the dialog stays open, so the user can correct the input;
			// it is hidden only after a successful save.
			if (validateAndSave()){
				log.log(org.apache.log4j.Level.DEBUG,
					"Code perso ajouté/modifié avec succès.");
				setVisible(false);
			}
			return;
		}

		// Bouton de validité de début
		if (evt.getSource().equals(startCheck)){
			// This follows the check box live, so the selectors can be edited only while the start
			// bound is ticked.
			startDay.setEnabled(startCheck.isSelected());
			startMonth.setEnabled(startCheck.isSelected());
			startYear.setEnabled(startCheck.isSelected());
			return;
		}

		// Bouton de validité de fin
		if (evt.getSource().equals(endCheck)){
			// The end-date selectors follow the end check box in the same way.
			endDay.setEnabled(endCheck.isSelected());
			endMonth.setEnabled(endCheck.isSelected());
			endYear.setEnabled(endCheck.isSelected());
			return;
		}

	}





}
