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
 * Boite de dialogue de gestion d'une <i>opposition de code</i>
 */
public final class CodeOppositionDialog extends BaseDialog {



	// Journal des opérations
	private final static org.apache.log4j.Logger log =
		AppLog.configure(org.apache.log4j.Logger.getLogger(
			new Throwable().getStackTrace()[0].getClassName()));



	// Elements d'interface privés
	private OppositionRecord	code;
	/**
	 * Despite their names, these three selectors edit the opposition's end date (opposedUntil).
	 */
	private UpDownSelector		startDay, startMonth, startYear;
	private JCheckBox			endCheck;
	private JButton				okButton;
	private JButton				cancelButton;
	private JTextField			valueField;
	
	
	
	/**
	 * Constructeur de boite de dialogue sur les <i>oppositions de code</i>
	 * 
	 * @param parent Fenêtre parent
	 * 
	 * @param code Enregistrement de l'<i>opposition</i> concernée. Si son code
	 *   vaut <code>null</code>, cela indique un <i>ajout</i> plutôt qu'une 
	 *   modification.
	 */
	public CodeOppositionDialog(
			final Pekatres parent, final OppositionRecord code){
			// The record must not be null, since its code field picks the title. A null code means
			// an add.
			super(parent, code.code == null ? 
			"Ajout d'une opposition sur code" : "Modification d'une opposition sur code");
			log.log(org.apache.log4j.Level.DEBUG,
				"Affichage de la boite de dialogue \""
					+ (code.code == null ? "Ajout" : "Modification")
						+ " d'une opposition sur code.\"");
			this.code = code;
	}
	
	
	
	/**
	 * Construction de l'interface
	 */
	@Override
	protected final void buildUi(){

		final Insets smallInsets = new Insets(2, 2, 2, 2);
		final Insets oldInsets = constraints.insets;
		
		// Panneau de validité temporelle du code
		JPanel timePanel = new JPanel(new GridBagLayout());
		timePanel.setOpaque(false);
		timePanel.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
			"Validité"));
		// Ligne de la date de fin
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = smallInsets;
		// The single row holds the "Fin:" box followed by the day/month/year selectors.
		timePanel.add(endCheck = new JCheckBox("Fin:"), constraints);
			endCheck.setOpaque(false);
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
		timePanel.add(startMonth = new UpDownSelector(2003, 1, 12,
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
		timePanel.add(startYear = new UpDownSelector(2003, 2000,
			2100, 1, 1, 0, 4), constraints);
		// Ajout du panneau temporel
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = oldInsets;
		contentPanel.add(timePanel, constraints);
		timePanel.setToolTipText("<html>Précisez éventuellement la "
			+ "date de fin de l'opposition<br>"
			+ "Cette opposition peut être infinie (décochez "
			+ "alors la case)</html>");

		// Panneau de saisie de la valeur du code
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
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = oldInsets;
		contentPanel.add(codePanel, constraints);
			codePanel.setToolTipText("<html>Précisez la valeur du "
				+ "code qui sera désormais refusé par le portier.</html>");
			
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
		// The contentPanel rows run 0 for the date, 1 for the code and 2 for the buttons.
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		contentPanel.add(buttonPanel, constraints);
		
		// Finalisation de l'interface
		contentPanel.setPreferredSize(new Dimension(250, 250));
		pack();
		centerOnScreen();
		
		// Ecouteurs
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		endCheck.addActionListener(this);
		
	}
	
	
	
	/**
	 * Chargement des réglages de la boite de dialogue
	 */
	@Override
	protected final void loadSettings(){
		
		// A null record is tolerated here, and then no field is filled.
		if (code != null){
			
			// Valeurs des cases à cocher
			endCheck.setSelected(code.opposedUntil != null);
			
			// Etat des composants interdépendants
			startDay.setEnabled(code.opposedUntil != null);
			startMonth.setEnabled(code.opposedUntil != null);
			startYear.setEnabled(code.opposedUntil != null);
			
			// Remplissage des champs de date
			DateTime dt = new DateTime();
			// With no end date, the fields start at today so ticking the box offers a current
			// date.
			if (code.opposedUntil == null){
				startDay.value = dt.getDay();
				startMonth.value = dt.getMonth();
				startYear.value = dt.getYear();
			} else {
				startDay.value = code.opposedUntil.getDay();
				startMonth.value = code.opposedUntil.getMonth();
				startYear.value = code.opposedUntil.getYear();
			}
			
			// remplissage du champ réservé au code.
			valueField.setText(code.code);
			
		}
		
	}
	
	
	
	/**
	 * Affichage de la boite de dialogue
	 * 
	 * @return <i>Vrai</i> en cas de modification ou d'ajout d'<i>opposition</i>,
	 *   <i>Faux</i> en cas d'opération annulée par l'utilisateur.
	 */
	public final boolean showDialog(){
		loadSettings();
		setVisible(true);
		if (code != null) return true;
		return false;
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
			// Clearing code is how showDialog reports a cancel.
			code = null;
			setVisible(false);
			return;
		}
		
		// Bouton <OK>
		if (evt.getSource().equals(okButton)){
			String codeText = valueField.getText();
			// The text has to parse in the configured radix and fit in 32 bits. There is no length
			// check, unlike for personal codes.
			try {
				long parsedValue = RadixConverter.parseLong(
					codeText, AppSettings.getCodeRadix());
				if (parsedValue < 0 || parsedValue > 0xFFFFFFFFL)
					throw new NumberFormatException(codeText);
			} catch (Exception e){
				log.log(org.apache.log4j.Level.WARN,
					"\"" + codeText + "\" n'est pas un code valide !");
				JOptionPane.showMessageDialog(this,
					"<html><b><i>" + codeText 
						+ "</i></b> n'est pas un code valide !",
					"Erreur", JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				// The end date comes from the start* selectors, which are the ones shown on the
				// "Fin:" row.
				DateTime end =
					endCheck.isSelected() ?
						new DateTime(
							0, 0, 0, (int) startDay.value,
							(int) startMonth.value, (int) startYear.value) :
						null;
				int radix = AppSettings.getCodeRadix();
				// Forme binaire : date de fin, puis valeur du code
				short endValue = end == null ? (short) -1 : end.toShort();
				// The value is kept to 32 bits, giving 6 bytes low byte first: end(2), code(4).
				// For example, 0x00012345 is stored as 45 23 01 00.
				int codeValue = (int) RadixConverter.parseLong(codeText, radix);
				code.opposedUntil = end;
				code.code = codeText;
				code.data = new byte[]{
					(byte) endValue, (byte) (endValue >> 8),
					(byte) codeValue, (byte) (codeValue >> 8),
					(byte) (codeValue >> 16), (byte) (codeValue >> 24)};
			} catch (Exception e){
				log.log(org.apache.log4j.Level.ERROR, 
					"Erreur lors de la sauvegarde du code: " + e.getMessage());
				JOptionPane.showMessageDialog(this,
					"<html>Erreur lors de la sauvegarde du code:<br>"
						+ e.getMessage(),
					"Erreur", JOptionPane.ERROR_MESSAGE);
				return;
			}
			log.log(org.apache.log4j.Level.WARN,
				"Opposition sur code ajoutée/modifiée avec succès.");
			setVisible(false);
			return;
		}
		
		// Bouton de validité de fin
		if (evt.getSource().equals(endCheck)){
			startDay.setEnabled(endCheck.isSelected());
			startMonth.setEnabled(endCheck.isSelected());
			startYear.setEnabled(endCheck.isSelected());
			return;
		}

	}
	
	



}
