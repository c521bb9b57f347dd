/*
 * Lets the user view and edit how the portier's three outputs S0, S1 and S2 and its logic input
 * are set up, and run two direct actions over a serial port. buildUi creates one tab per output,
 * an input tab and an advanced tab, all laid out through the single shared constraints object.
 * loadSettings then turns the portier's stored bytes and flags into control states and shows the
 * dialog. On OK, actionPerformed writes back only the values that changed and closes the dialog.
 * It also keeps each pulse spinner enabled only in pulse mode and runs the port actions, while
 * stateChanged warns on entering the advanced tab.
 */
package velmedex.pekatres;

import gnu.io.CommPortIdentifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.common.core.util.CryptoUtil;

/**
 * Dialogue de gestion des entrées/sorties du portier
 */
public final class IoDialog extends BaseDialog implements ChangeListener {

	/** Référence vers le journal de débogage */
	private static final org.apache.log4j.Logger logger = AppLog.configure(org.apache.log4j.Logger.getLogger(
		new Throwable().getStackTrace()[0].getClassName()));
	
	/** Panneau du groupe S0 */
	private JPanel panelS0;
	/** Panneau du groupe S1 */
	private JPanel panelS1;
	/** Panneau du groupe S2 */
	private JPanel panelS2;
	/** Panneau de l'entrée */
	private JPanel panelInput;
	/** Panneau des paramètres avancés */
	private JPanel panelAdvanced;
	/** Bouton de validation du dialogue */
	private JButton okButton;
	/** Bouton d'annulation du dialogue */
	private JButton cancelButton;

	/** Sélecteur d'action en fin de code de S0 */
	private JComboBox endActionS0Combo;
	/** Groupe de boutons de choix du mode de fonctionnement de S0 */
	private ButtonGroup modeGroupS0;
	/** Bouton de choix du mode bistable de S0 */
	private JRadioButton bistableS0Button;
	/** Bouton de choix du mode de fonctionnement impulsionnel de S0 */
	private JRadioButton pulseS0Button;
	/** Bouton de choix du mode de fonctionnement inactif de S0 */
	private JRadioButton inactiveS0Button;
	/** Sélecteur de durée d'impulsion de S0 */
	private UpDownSelector pulseS0Spinner;

	/** Sélecteur d'action en fin de code de S1 */
	private JComboBox endActionS1Combo;
	/** Groupe de boutons de choix du mode de fonctionnement de S1 */
	private ButtonGroup modeGroupS1;
	/** Bouton de choix du mode bistable de S1 */
	private JRadioButton bistableS1Button;
	/** Bouton de choix du mode de fonctionnement impulsionnel de S1 */
	private JRadioButton pulseS1Button;
	/** Bouton de choix du mode de fonctionnement inactif de S1 */
	private JRadioButton inactiveS1Button;
	/** Sélecteur de durée d'impulsion de S1 */
	private UpDownSelector pulseS1Spinner;

	/** Sélecteur d'action en fin de code de S2 */
	private JComboBox endActionS2Combo;
	/** Groupe de boutons de choix du mode de fonctionnement de S2 */
	private ButtonGroup modeGroupS2;
	/** Bouton de choix du mode bistable de S2 */
	private JRadioButton bistableS2Button;
	/** Bouton de choix du mode de fonctionnement impulsionnel de S2 */
	private JRadioButton pulseS2Button;
	/** Bouton de choix du mode de fonctionnement inactif de S2 */
	private JRadioButton inactiveS2Button;
	/** Sélecteur de durée d'impulsion de S2 */
	private UpDownSelector pulseS2Spinner;
	
	/** Sélecteur de l'action liée à l'entrée logique */
	private JComboBox inputActionCombo;
	/** Bouton de lecture de l'état d'entrée du portier */
	private JButton readInputButton;
	/** Bouton d'activation manuelle de S0 */
	private JButton activateOutputButton;
	
	/** Panneau à onglets pour les différentes entrées/sorties */
	private JTabbedPane tabbedPane;
			
	/**
	 * Constructeur
	 * 
	 * @param parent Référence vers la fenêtre principale
	 */
	public IoDialog(final Pekatres parent) {
		
		// Passes the owning window and the dialog title to BaseDialog; none of the controls exist
		// yet, so buildUi must run before loadSettings or any event handler touches the fields.
		super(parent, "Entrées/Sorties");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void buildUi() {
		
		// Logged at INFO each time the layout is built, so the log marks when the dialog was
		// opened.
		logger.log(org.apache.log4j.Level.INFO, 
			"Affichage de la boite de dialogue \"Entrées/Sorties\"");
		
		/* Panneau maître */
		final JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setOpaque(false);

		/* Initialisation des contraintes */
		this.constraints.insets = new Insets(3, 3, 3, 3);
		
		/* Bulles d'aide communes aux sorties */
		final String tooltipType;
		// Both tooltip strings are final and are assigned only inside the S0 block; the S1 and S2
		// blocks reuse them, so the S0 block must stay first or the compiler rejects those reads
		// as not definitely assigned.
		final String tooltipEndAction;
		
		/* ******************* */
		/* GROUPE S0           */
		/* ******************* */
		{
			
			/* Panneau du groupe S0 */
			this.panelS0 = new JPanel(new GridBagLayout());
			this.panelS0.setOpaque(false);
			// Every tab panel gets the same 400 by 200 preferred size, so the tabbed pane keeps
			// one size whichever tab is shown.
			this.panelS0.setPreferredSize(new Dimension(400, 200));			
			
			// Declared outside the inner block because the tooltip step further down still needs
			// it after that block closes.
			final JPanel typeGroup;
			
			/* Cadre pour le type de sortie S0*/
			{
				typeGroup = new JPanel(new GridBagLayout());
				typeGroup.setOpaque(false);
				// The titled etched frame only groups the three mode buttons visually; the
				// ButtonGroup created later is what makes them exclusive.
				typeGroup.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
						"Type de sortie"));
			
				/* Bouton de choix du mode impulsionnel */
				{
					JPanel pulseRow = new JPanel(new GridBagLayout());
					pulseRow.setOpaque(false);
					// The shared constraints object is reset field by field before each add;
					// GridBagLayout copies the constraints when a component is added, so changing
					// them afterwards does not move components already placed.
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					// fill NONE and anchor WEST set here are not reset by the bistable and
					// inactive rows below, so all three rows keep their natural width and stay
					// left-aligned in the frame.
					this.constraints.fill = GridBagConstraints.NONE;
					this.constraints.anchor = GridBagConstraints.WEST;
					pulseRow.add(this.pulseS0Button = new JRadioButton(
						"Impulsionnel"), this.constraints);
					this.constraints.gridx = 1;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					// The 2.0F equals the fallback value loadSettings gives this spinner when the
					// output is not in pulse mode, and 0.0F and 253.0F match the 0 to 253 byte
					// range that loadSettings reads as a pulse duration in seconds.
					pulseRow.add(this.pulseS0Spinner = new UpDownSelector(
						2.0F, 0.0F, 253.0F, 1.0F, 1, 0, 3), this.constraints);
					this.constraints.gridx = 2;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					// Unit label in column 2, right after the spinner in column 1.
					pulseRow.add(new JLabel("s."), this.constraints);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;					
					// Each mode row is its own small panel placed in column 0 of the frame at rows
					// 0, 1 and 2: pulse first, then bistable, then inactive.
					typeGroup.add(pulseRow, this.constraints);
				}
				
				/* Bouton de choix du mode bistable */
				{
					JPanel bistableRow = new JPanel(new GridBagLayout());
					bistableRow.setOpaque(false);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					bistableRow.add(this.bistableS0Button = new JRadioButton(
						"Bistable"), this.constraints);
					this.constraints.gridx = 0;
					this.constraints.gridy = 1;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;					
					// gridy 1 places this row under the pulse row; gridx and gridy were reset to
					// 0,0 just before, because each row panel has its own grid.
					typeGroup.add(bistableRow, this.constraints);
				}
				
				/* Bouton de choix du mode inactif */
				{
					JPanel inactiveRow = new JPanel(new GridBagLayout());
					inactiveRow.setOpaque(false);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					inactiveRow.add(this.inactiveS0Button = new JRadioButton(
						"Inactive"), this.constraints);
					this.constraints.gridx = 0;
					this.constraints.gridy = 2;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;					
					typeGroup.add(inactiveRow, this.constraints);
				}
				
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				// Anchor returns to CENTER here and is still CENTER when the end-action row is
				// added at grid row 1 of the tab.
				this.constraints.anchor = GridBagConstraints.CENTER;					
				this.panelS0.add(typeGroup, this.constraints);				
			}
			
			/* Sélecteur d'action en fin de code */
			{
				JPanel endActionRow = new JPanel(new GridBagLayout());
				endActionRow.setOpaque(false);
								
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;	
				final JLabel endActionLabel = new JLabel("Action en fin de code:");
				endActionRow.add(endActionLabel, this.constraints);
				this.constraints.gridx = 1;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;	
				// Index 0 means the end-of-code action is off and index 1 means on; loadSettings
				// and actionPerformed map the portier flag for this output to and from exactly
				// these two indices.
				endActionRow.add(this.endActionS0Combo = new JComboBox(
					new String[]{"Désactivé", "Activé"}), 
					this.constraints);				
				
				this.constraints.gridx = 0;
				this.constraints.gridy = 1;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;					
				// Row 1 of the S0 tab, below the type frame in row 0.
				this.panelS0.add(endActionRow, this.constraints);
				
				/* Groupe de boutons du mode de fonctionnement du groupe S0 */
				this.modeGroupS0 = new ButtonGroup();
				// Grouping makes the three radio buttons mutually exclusive; until loadSettings
				// runs none of them is selected.
				this.modeGroupS0.add(this.bistableS0Button);
				this.modeGroupS0.add(this.inactiveS0Button);
				this.modeGroupS0.add(this.pulseS0Button);
				
				/* Transparence des différents boutons */
				this.bistableS0Button.setOpaque(false);
				// setOpaque(false) lets the tab background show through the buttons, as is done
				// for every panel here.
				this.inactiveS0Button.setOpaque(false);
				this.pulseS0Button.setOpaque(false);
				
				/* Bulles d'aide */
				tooltipType = "<html>Les sorties du portier peuvent"
					+ " être configurées en mode:" 
					+ "<ul>"
					+ "<li>Impulsionnel: Dans ce mode, à chaque code"
					+ " valide saisi, une impulsion d'une courte durée"
					+ " (1 à 253 secondes) est<br>délivrée sur la sortie, puis"
					+ " celle-ci retombe dans son état de repos. La durée 0"
					+ " correspond à une impulsion <br>ultracourte (25ms)"
					+ " suffisante pour certains types de portiers</li>"
					+ "<li>Bistable: Dans ce mode, la sortie bascule à"
					+ " chaque saisie d'un code valide, et conserve cet état"
					+ " jusqu'au<br>prochain code valide</li>"
					+ "<li>Inactive: Rien ne se passe sur la sortie"
					+ " lors de la saisie d'un code valide. Les codes tentant"
					+ " d'activer<br>une sortie inactive sont rejetés. Il est"
					+ " conseillé de mettre toute sortie inutilisée en mode"
					+ " inactive.</li>"
					+ "</html>";
				// Second and last assignment of the shared tooltips; from here they are fixed for
				// the S1 and S2 blocks.
				tooltipEndAction = "<html>Si le mode action en fin"
					+ " de code est activé, la même action que celle qui a eu"
					+ " lieu lors de la saisie du code<br>(impulsion, changement"
					+ " d'état...) est répété à la fin de validité du code.</html>";
				// The same type tooltip goes on the frame and on each button, so it shows wherever
				// the pointer rests inside the frame.
				typeGroup.setToolTipText(tooltipType);				
				this.bistableS0Button.setToolTipText(tooltipType);
				this.inactiveS0Button.setToolTipText(tooltipType);
				this.pulseS0Button.setToolTipText(tooltipType);
				endActionRow.setToolTipText(tooltipEndAction);
				endActionLabel.setToolTipText(tooltipEndAction);
				this.endActionS0Combo.setToolTipText(tooltipEndAction);
			}
		}
		
		/* ******************* */
		/* GROUPE S1           */
		/* ******************* */
		{
			
			/* Panneau du groupe S1 */
			this.panelS1 = new JPanel(new GridBagLayout());
			this.panelS1.setOpaque(false);
			this.panelS1.setPreferredSize(new Dimension(400, 200));
			
			// S1 repeats the S0 layout with its own fields; a layout change to one output has to
			// be made in all three blocks to keep the tabs alike.
			final JPanel typeGroup;
						
			/* Cadre pour le type de sortie S1 */
			{
				typeGroup = new JPanel(new GridBagLayout());
				typeGroup.setOpaque(false);
				typeGroup.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
					"Type de sortie"));
			
				/* Bouton de choix du mode impulsionnel */
				{
					JPanel pulseRow = new JPanel(new GridBagLayout());
					pulseRow.setOpaque(false);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					// fill and anchor are set again here because the S0 block left anchor at
					// CENTER.
					this.constraints.fill = GridBagConstraints.NONE;
					this.constraints.anchor = GridBagConstraints.WEST;
					pulseRow.add(this.pulseS1Button = new JRadioButton(
						"Impulsionnel"), this.constraints);
					this.constraints.gridx = 1;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					// Same arguments as the S0 spinner; each output has its own spinner, so each
					// duration is edited and stored separately.
					pulseRow.add(this.pulseS1Spinner = new UpDownSelector(
						2.0F, 0.0F, 253.0F, 1.0F, 1, 0, 3), this.constraints);
					this.constraints.gridx = 2;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					pulseRow.add(new JLabel("s."), this.constraints);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;					
					typeGroup.add(pulseRow, this.constraints);
				}
				
				/* Bouton de choix du mode bistable */
				{
					JPanel bistableRow = new JPanel(new GridBagLayout());
					bistableRow.setOpaque(false);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					bistableRow.add(this.bistableS1Button = new JRadioButton(
						"Bistable"), this.constraints);
					this.constraints.gridx = 0;
					this.constraints.gridy = 1;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;					
					typeGroup.add(bistableRow, this.constraints);
				}
				
				/* Bouton de choix du mode inactif */
				{
					JPanel inactiveRow = new JPanel(new GridBagLayout());
					inactiveRow.setOpaque(false);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					inactiveRow.add(this.inactiveS1Button = new JRadioButton(
						"Inactive"), this.constraints);
					this.constraints.gridx = 0;
					this.constraints.gridy = 2;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;					
					// Inactive stays last at frame row 2, in the same order as the S0 frame.
					typeGroup.add(inactiveRow, this.constraints);
				}
				
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				this.constraints.anchor = GridBagConstraints.CENTER;					
				this.panelS1.add(typeGroup, this.constraints);				
			}
			
			/* Sélecteur d'action en fin de code */
			{
				JPanel endActionRow = new JPanel(new GridBagLayout());
				endActionRow.setOpaque(false);				
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				final JLabel endActionLabel = new JLabel("Action en fin de code:");
				endActionRow.add(endActionLabel, this.constraints);
				this.constraints.gridx = 1;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;	
				// Same two-entry model as for S0; its index is compared with and written to flag
				// number 1.
				endActionRow.add(this.endActionS1Combo = new JComboBox(
					new String[]{"Désactivé", "Activé"}), 
					this.constraints);				
				
				this.constraints.gridx = 0;
				this.constraints.gridy = 1;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;					
				this.panelS1.add(endActionRow, this.constraints);
				
				/* Groupe de boutons du mode de fonctionnement du groupe S1 */
				this.modeGroupS1 = new ButtonGroup();
				// A separate ButtonGroup per output keeps S1's choice independent of S0 and S2.
				this.modeGroupS1.add(this.bistableS1Button);
				this.modeGroupS1.add(this.inactiveS1Button);
				this.modeGroupS1.add(this.pulseS1Button);
				
				/* Transparence des différents boutons */
				this.bistableS1Button.setOpaque(false);
				this.inactiveS1Button.setOpaque(false);
				this.pulseS1Button.setOpaque(false);
				
				/* Bulles d'aide */
				typeGroup.setToolTipText(tooltipType);
				// Reuses the strings assigned in the S0 block instead of building them again.
				this.bistableS1Button.setToolTipText(tooltipType);
				this.inactiveS1Button.setToolTipText(tooltipType);
				this.pulseS1Button.setToolTipText(tooltipType);
				endActionRow.setToolTipText(tooltipEndAction);
				endActionLabel.setToolTipText(tooltipEndAction);
				this.endActionS1Combo.setToolTipText(tooltipEndAction);
			}
		}
		
		/* ******************* */
		/* GROUPE S2           */
		/* ******************* */
		{
			
			/* Panneau du groupe S2 */
			this.panelS2 = new JPanel(new GridBagLayout());
			this.panelS2.setOpaque(false);
			this.panelS2.setPreferredSize(new Dimension(400, 200));
			
			final JPanel typeGroup;
			
			/* Cadre pour le type de sortie S2*/
			{
				typeGroup = new JPanel(new GridBagLayout());
				typeGroup.setOpaque(false);
				typeGroup.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
						"Type de sortie"));

				/* Bouton de choix du mode impulsionnel */
				{
					JPanel pulseRow = new JPanel(new GridBagLayout());
					pulseRow.setOpaque(false);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					this.constraints.fill = GridBagConstraints.NONE;
					this.constraints.anchor = GridBagConstraints.WEST;
					pulseRow.add(this.pulseS2Button = new JRadioButton(
						"Impulsionnel"), this.constraints);
					this.constraints.gridx = 1;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					// S2's spinner, with the same arguments as for S0 and S1; the save code reads
					// it whenever neither bistable nor inactive is selected for S2.
					pulseRow.add(this.pulseS2Spinner = new UpDownSelector(
						2.0F, 0.0F, 253.0F, 1.0F, 1, 0, 3), this.constraints);
					this.constraints.gridx = 2;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					pulseRow.add(new JLabel("s."), this.constraints);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;					
					typeGroup.add(pulseRow, this.constraints);
				}
				
				/* Bouton de choix du mode bistable */
				{
					JPanel bistableRow = new JPanel(new GridBagLayout());
					bistableRow.setOpaque(false);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					bistableRow.add(this.bistableS2Button = new JRadioButton(
						"Bistable"), this.constraints);
					this.constraints.gridx = 0;
					this.constraints.gridy = 1;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;					
					typeGroup.add(bistableRow, this.constraints);
				}
				
				/* Bouton de choix du mode inactif */
				{
					JPanel inactiveRow = new JPanel(new GridBagLayout());
					inactiveRow.setOpaque(false);
					this.constraints.gridx = 0;
					this.constraints.gridy = 0;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;
					inactiveRow.add(this.inactiveS2Button = new JRadioButton(
						"Inactive"), this.constraints);
					this.constraints.gridx = 0;
					this.constraints.gridy = 2;
					this.constraints.gridwidth = 1;
					this.constraints.gridheight = 1;					
					typeGroup.add(inactiveRow, this.constraints);
				}
				
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				// As in the other two tabs, anchor returns to CENTER before the frame goes into
				// row 0 of the S2 tab.
				this.constraints.anchor = GridBagConstraints.CENTER;					
				this.panelS2.add(typeGroup, this.constraints);				
			}
			
			/* Sélecteur d'action en fin de code */
			{
				JPanel endActionRow = new JPanel(new GridBagLayout());
				endActionRow.setOpaque(false);				
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				final JLabel endActionLabel = new JLabel("Action en fin de code:");
				endActionRow.add(endActionLabel, this.constraints);
				this.constraints.gridx = 1;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;	
				endActionRow.add(this.endActionS2Combo = new JComboBox(
					new String[]{"Désactivé", "Activé"}), 
					this.constraints);				
				
				this.constraints.gridx = 0;
				this.constraints.gridy = 1;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;					
				// Row 1 of the S2 tab, under the type frame.
				this.panelS2.add(endActionRow, this.constraints);
				
				/* Groupe de boutons du mode de fonctionnement du groupe S2 */
				this.modeGroupS2 = new ButtonGroup();
				this.modeGroupS2.add(this.bistableS2Button);
				this.modeGroupS2.add(this.inactiveS2Button);
				this.modeGroupS2.add(this.pulseS2Button);
				
				/* Transparence des différents boutons */
				this.bistableS2Button.setOpaque(false);
				this.inactiveS2Button.setOpaque(false);
				this.pulseS2Button.setOpaque(false);
				
				/* Bulles d'aide */
				typeGroup.setToolTipText(tooltipType);
				this.bistableS2Button.setToolTipText(tooltipType);
				this.inactiveS2Button.setToolTipText(tooltipType);
				this.pulseS2Button.setToolTipText(tooltipType);
				endActionRow.setToolTipText(tooltipEndAction);
				endActionLabel.setToolTipText(tooltipEndAction);
				this.endActionS2Combo.setToolTipText(tooltipEndAction);
			}
		}
		
		/* ******************* */
		/* ENTREE              */
		/* ******************* */
		{
			
			/* Panneau de l'entrée */
			this.panelInput = new JPanel(new GridBagLayout());
			this.panelInput.setOpaque(false);
			// The input tab uses the same fixed size as the output tabs.
			this.panelInput.setPreferredSize(new Dimension(400, 200));
						
			/* Action associée à l'entrée logique */
			{
				
				JPanel inputRow = new JPanel(new GridBagLayout());
				inputRow.setOpaque(false);
				
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				final JLabel inputActionLabel = new JLabel("Action liée à l'entrée: ");
				inputRow.add(inputActionLabel);
				this.constraints.gridx = 1;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;	
				// The combo indices are the stored values: 0 none, 1 output S0, 2 VAL key.
				// loadSettings selects the index equal to getByte93, and OK writes the selected
				// index back to byte 93.
				inputRow.add(this.inputActionCombo = new JComboBox(
					new String[]{"Aucune", "Sortie S0", "Bouton VAL"}));				
				
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;					
				// Placed at row 0, column 0 of the input tab, with the fill NONE and anchor CENTER
				// left over from the S2 block.
				this.panelInput.add(inputRow, this.constraints);
				
				/* Bulles d'aide */
				final String tooltip = "<html>Si un signal est détecté sur l'entrée"
					+ " logique du portier, celui ci peut considérer cela comme:"				
					+ "<ul>"
					+ "<li>Un appui sur la touche VAL, ce qui permet de la"
					+ " déporter et est particulièrement utile<br>utilisé comjointement"
					+ " avec l'agenda ou la dérogation</li>"					
					+ "<li>Une demande d'activation de la sortie S0,"
					+ " ce qui permet d'implémenter facilement un bouton de sortie"
					+ " libre</li>"					
					+ "</ul>"
					+ "</html>";
				// The same tooltip is attached to the row, the label, the combo and the whole tab,
				// so it appears anywhere on the input tab.
				inputRow.setToolTipText(tooltip);
				inputActionLabel.setToolTipText(tooltip);
				this.inputActionCombo.setToolTipText(tooltip);
				this.panelInput.setToolTipText(tooltip);
			}
		}
		
		// Declared outside the section because the window assembly step uses it again.
		final JPanel advancedRow;
		
		/* ********************************** */
		/* PARAMETRES AVANCES                 */
		/* ********************************** */
		{
			
			/* Panneau des paramètres avancés */
			this.panelAdvanced = new JPanel(new GridBagLayout());
			this.panelAdvanced.setOpaque(false);
			this.panelAdvanced.setPreferredSize(new Dimension(400, 200));
						
			/* Test de l'entrée */
			{
				
				advancedRow = new JPanel(new GridBagLayout());
				advancedRow.setOpaque(false);
				
				// These insets, fill BOTH and weights of 1.0 are not reset afterwards, so they
				// also apply when the tabbed pane and the OK/Cancel row are added to the content
				// panel below.
				this.constraints.insets = new Insets(10, 10, 10, 10);
				this.constraints.fill = GridBagConstraints.BOTH;
				this.constraints.weightx = 1.0;
				this.constraints.weighty = 1.0;
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				// With fill BOTH and equal weights, the two buttons stretch to the same width in
				// their shared column.
				advancedRow.add(this.readInputButton = new JButton(
					"Lire l'entrée"), this.constraints);				
				this.constraints.gridx = 0;
				this.constraints.gridy = 1;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				// Row 1, under the read button; both buttons are wired to actionPerformed at the
				// end of buildUi.
				advancedRow.add(this.activateOutputButton = new JButton(
					"Activer la sortie"), this.constraints);								
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;				
				this.panelAdvanced.add(advancedRow, this.constraints);				
				
				/* Bulles d'aide */
				this.readInputButton.setToolTipText(
					"Permet de lire l'état de l'entrée logique");
				this.activateOutputButton.setToolTipText(
					"Permet de déclencher la sortie S0");				
			}
		}
		
		/* ********************************** */
		/* ASSEMBLAGE DE LA FENETRE           */
		/* ********************************** */
		{
			/* Panneau à onglets pour les différentes entrées/sorties */
			this.tabbedPane = new JTabbedPane();
			advancedRow.setOpaque(false);
			// Tabs are added in the order S0, S1, S2, input, advanced; loadSettings finds the
			// advanced tab with indexOfComponent rather than a fixed index, so this order can
			// change without breaking it.
			this.tabbedPane.addTab("S0", null, this.panelS0, "Gestion de la sortie S0");
			this.tabbedPane.addTab("S1", null, this.panelS1, "Gestion de la sortie S1");
			this.tabbedPane.addTab("S2", null, this.panelS2, "Gestion de la sortie S2");
			this.tabbedPane.addTab("Entrée", null, this.panelInput, "Gestion de l'entrée");
			this.tabbedPane.addTab("Paramètres avancés", null, this.panelAdvanced, "Gestion des paramètres avancés");
			// The listener is added only after every tab exists, so the selection of the first tab
			// during addTab fires no warning; from then on, each switch to the advanced tab
			// triggers it.
			this.tabbedPane.addChangeListener(this);
			this.constraints.gridx = 0;
			this.constraints.gridy = 0;
			this.constraints.gridwidth = 1;
			this.constraints.gridheight = 1;
			this.constraints.insets = new Insets(10, 10, 10, 10);
			// contentPanel comes from BaseDialog; the tabs go in row 0 and the button row in row
			// 2.
			this.contentPanel.add(this.tabbedPane, this.constraints);
			
			/* Boutons OK et Annuler */
			{
				JPanel buttonRow = new JPanel(new GridBagLayout());
				buttonRow.setOpaque(false);
				this.constraints.gridx = 0;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				buttonRow.add(this.okButton = new JButton(
					"OK"), this.constraints);
				this.constraints.gridx = 1;
				this.constraints.gridy = 0;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				buttonRow.add(this.cancelButton = new JButton(
					"Annuler"), this.constraints);
				this.constraints.gridx = 0;
				// Grid row 1 is left empty, and GridBagLayout gives an empty row no height, so the
				// buttons sit directly under the tabs.
				this.constraints.gridy = 2;
				this.constraints.gridwidth = 1;
				this.constraints.gridheight = 1;
				this.contentPanel.add(buttonRow, this.constraints);								
			}	
		}
		
		/* Activation des différents listeners */
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		// All three mode buttons of each output are wired, so whichever one is clicked, the
		// spinner's enabled state is recomputed from the pulse button.
		this.bistableS0Button.addActionListener(this);
		this.inactiveS0Button.addActionListener(this);
		this.pulseS0Button.addActionListener(this);
		this.bistableS1Button.addActionListener(this);
		this.inactiveS1Button.addActionListener(this);
		this.pulseS1Button.addActionListener(this);
		this.bistableS2Button.addActionListener(this);
		this.inactiveS2Button.addActionListener(this);
		this.pulseS2Button.addActionListener(this);		
		this.readInputButton.addActionListener(this);
		this.activateOutputButton.addActionListener(this);
		
		/* Fenêtre maître prête à être affichée */
		this.pack();
		
		/* Centrage de la fenêtre sur l'écran */
		this.centerOnScreen();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void loadSettings() {
		
		// Any exception from reading the portier or from a combo setter jumps to the catch, which
		// logs and reports it; setVisible at the end of the try is then skipped, so the dialog is
		// not shown half-loaded.
		try {
							
			/* Groupe S0 */
			{			
				// Byte 0 encodes S0's mode: 255 bistable, 254 inactive, 0 to 253 pulse with that
				// duration in seconds. Example: 10 selects pulse, enables the spinner and sets it
				// to 10; 255 selects bistable, disables it and sets it to 2.
				final int s0Type = this.parent.portier.getByteAt(0);
				this.bistableS0Button.setSelected(s0Type == 255);
				// The three tests exclude each other, so at most one button ends up selected; a
				// value outside 0 to 255 selects none and leaves the spinner disabled at 2.
				this.pulseS0Button.setSelected(s0Type >= 0 && s0Type <= 253);				
				this.inactiveS0Button.setSelected(s0Type == 254);
				this.pulseS0Spinner.setEnabled(s0Type >= 0 && s0Type <= 253);
				// isEnabled is read right after setEnabled, so it repeats the pulse test; the
				// fallback 2 is what gets written if the user later switches to pulse without
				// touching the spinner.
				this.pulseS0Spinner.value = this.pulseS0Spinner.isEnabled() ? s0Type : 2;
				// Flag 0 set selects index 1 (on); cleared selects index 0 (off).
				this.endActionS0Combo.setSelectedIndex(this.parent.portier.isFlagSet(0) ? 1 : 0);
			}
			
			/* Groupe S1 */
			{			
				// Same decoding as S0, applied to byte 1 and flag 1.
				final int s1Type = this.parent.portier.getByteAt(1);
				this.bistableS1Button.setSelected(s1Type == 255);
				this.pulseS1Button.setSelected(s1Type >= 0 && s1Type <= 253);				
				this.inactiveS1Button.setSelected(s1Type == 254);
				this.pulseS1Spinner.setEnabled(s1Type >= 0 && s1Type <= 253);
				this.pulseS1Spinner.value = this.pulseS1Spinner.isEnabled() ? s1Type : 2;
				this.endActionS1Combo.setSelectedIndex(this.parent.portier.isFlagSet(1) ? 1 : 0);
			}
			
			/* Groupe S2 */
			{			
				// Same decoding for S2, with byte 2 and flag 2.
				final int s2Type = this.parent.portier.getByteAt(2);
				this.bistableS2Button.setSelected(s2Type == 255);
				this.pulseS2Button.setSelected(s2Type >= 0 && s2Type <= 253);				
				this.inactiveS2Button.setSelected(s2Type == 254);
				this.pulseS2Spinner.setEnabled(s2Type >= 0 && s2Type <= 253);
				this.pulseS2Spinner.value = this.pulseS2Spinner.isEnabled() ? s2Type : 2;
				this.endActionS2Combo.setSelectedIndex(this.parent.portier.isFlagSet(2) ? 1 : 0);
			}
			
			/* Entrée */
			{
				// JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1
				// or at least the item count, so a stored byte outside 0 to 2 ends in the catch
				// below and the dialog is not shown.
				this.inputActionCombo.setSelectedIndex(this.parent.portier.getByte93());
			}
			
			/* Mode avancé activé ? */
			{
				// The advanced tab is enabled only when CryptoUtil.getParameter returns 1 for the
				// ModeAvance key; any other value disables it, and a disabled tab cannot be
				// selected by the user.
				this.tabbedPane.setEnabledAt(this.tabbedPane.indexOfComponent(this.panelAdvanced), 
					1 == CryptoUtil.getParameter("ModeAvance"));
			}
		
			/* Affichage du dialogue */
			this.setVisible(true);			
		}
		catch(Exception e) {
		
			// The message is logged and shown in an HTML error box owned by this dialog; nothing
			// has been written to the portier at this point.
			logger.log(org.apache.log4j.Level.ERROR, "Erreur lors de l'initialisation: "
				+ e.getMessage());
								
			JOptionPane.showMessageDialog(this, "<html>Erreur lors de " //$NON-NLS-1$
				+ "l'initialisation:<br>" + e.getMessage() + "</html>", //$NON-NLS-1$ //$NON-NLS-2$
				"Erreur", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void actionPerformed(final ActionEvent event) {
		
		/* Annulation */
		if(event.getSource().equals(this.cancelButton) == true) {
			
			// Cancel discards every control value: nothing is written to the portier, and the
			// dialog is hidden and then disposed.
			logger.log(org.apache.log4j.Level.INFO, "Opération annulée: Aucune modification n'a "
				+ "été effectuée sur les E/S.");
			
			this.setVisible(false);
			this.dispose();
		}
		
		/* Modification des E/S du portier */
		else if(event.getSource().equals(this.okButton) == true) {
						
			// All OK-path reads and writes share this try, so any failure lands in one handler;
			// writes made before the failure stay applied, since nothing is rolled back.
			try {
				
				/* Groupe S0 */
				{
					// Reverse of the loadSettings decoding: bistable gives 255, inactive gives
					// 254, otherwise the spinner value truncated to int. With no button selected,
					// as after loading a byte outside 0 to 255, the spinner value is also used.
					// Example: pulse with spinner at 5.0 gives 5.
					final int s0Val = (this.bistableS0Button.isSelected() == true) ?
						255 :
						(this.inactiveS0Button.isSelected() == true) ?
							254 :
							(int)this.pulseS0Spinner.value;
					// The byte is written and logged only when it differs from the current one, so
					// an unchanged output produces neither a write nor a log line.
					if(s0Val != this.parent.portier.getByteAt(0)) {
												
						logger.log(org.apache.log4j.Level.INFO, "Modification du type de sortie de S0:"
							+ this.parent.portier.getByteAt(0)
							+ " -> " + s0Val);
						this.parent.portier.setByteAt(0, s0Val);						
					}
				}
				
				/* Groupe S1 */
				{
					// Same encoding for S1, written to byte 1.
					final int s1Val = (this.bistableS1Button.isSelected() == true) ?
						255 :
						(this.inactiveS1Button.isSelected() == true) ?
							254 :
							(int)this.pulseS1Spinner.value;
					if(s1Val != this.parent.portier.getByteAt(1)) {
						
						logger.log(org.apache.log4j.Level.INFO, "Modification du type de sortie de S1:"
							+ this.parent.portier.getByteAt(1)
							+ " -> " + s1Val);
						this.parent.portier.setByteAt(1, s1Val);						
					}
				}
				
				/* Groupe S2 */
				{
					// Same encoding for S2, written to byte 2.
					final int s2Val = (this.bistableS2Button.isSelected() == true) ?
						255 :
						(this.inactiveS2Button.isSelected() == true) ?
							254 :
							(int)this.pulseS2Spinner.value;
					if(s2Val != this.parent.portier.getByteAt(2)) {
												
						logger.log(org.apache.log4j.Level.INFO, "Modification du type de sortie de S2:"
							+ this.parent.portier.getByteAt(2)
							+ " -> " + s2Val);
						this.parent.portier.setByteAt(2, s2Val);						
					}
				}
				
				/* Action en fin de code de S0 modifiée ? */
				if(this.parent.portier.isFlagSet(0) ^
						(this.endActionS0Combo.getSelectedIndex() == 1)) {
					
					// The XOR above is true only when the stored flag and the selection disagree.
					// Example: flag set and index 0 gives true XOR false, so the flag is cleared
					// by setFlag(false, 0).
					logger.log(org.apache.log4j.Level.INFO, this.endActionS0Combo.getSelectedIndex() == 1 ?
						"Activation de l'action en fin de code pour S0" :
						"Désactivation de l'action en fin de code pour S0");
					// setFlag takes the new value first and the output number second.
					this.parent.portier.setFlag(
						this.endActionS0Combo.getSelectedIndex() == 1, 0);
				}
				
				/* Action en fin de code de S1 modifiée ? */
				if(this.parent.portier.isFlagSet(1) ^
						(this.endActionS1Combo.getSelectedIndex() == 1)) {
					
					logger.log(org.apache.log4j.Level.INFO, this.endActionS1Combo.getSelectedIndex() == 1 ?
						"Activation de l'action en fin de code pour S1" :
						"Désactivation de l'action en fin de code pour S1");
					// Output 1's flag, updated the same way.
					this.parent.portier.setFlag(
						this.endActionS1Combo.getSelectedIndex() == 1, 1);
				}
				
				/* Action en fin de code de S2 modifiée ? */
				if(this.parent.portier.isFlagSet(2) ^
						(this.endActionS2Combo.getSelectedIndex() == 1)) {
					
					logger.log(org.apache.log4j.Level.INFO, this.endActionS2Combo.getSelectedIndex() == 1 ?
						"Activation de l'action en fin de code pour S2" :
						"Désactivation de l'action en fin de code pour S2");
					// Output 2's flag, same pattern.
					this.parent.portier.setFlag(
						this.endActionS2Combo.getSelectedIndex() == 1, 2);
				}
				
				/* Action sur l'entrée modifiée ? */
				if(this.parent.portier.getByte93() != this.inputActionCombo.getSelectedIndex()) {
					
					// Compares the stored input action with the combo index directly, so the
					// entries must stay in the order 0 none, 1 S0, 2 VAL built in buildUi.
					logger.log(org.apache.log4j.Level.INFO, "Modification de l'action associée "
						+ "à l'entrée: " + this.parent.portier.getByte93() 
						+ " -> " + this.inputActionCombo.getSelectedIndex());
					// Unlike the output bytes and flags, which go through setByteAt and setFlag,
					// this value is written straight into the eeprom array at index 93 and then
					// persisted with save.
					final Portier portier = this.parent.portier;
					final int selectedIndex = this.inputActionCombo.getSelectedIndex();
					try {
						
						/* L'octet 93 contient l'action associée à l'entrée */
						portier.eeprom[93] = (byte) selectedIndex;
						// The hasChanged flag is set before save(), so that the stored copy keeps
						// it. A failure is rethrown as a PortierException.
						portier.hasChanged = true;
						portier.save();
					}
					catch(Exception e) {
						
						// The outer catch receives it like any other failure in this try and shows
						// its message.
						throw new PortierException(e.getMessage());
					}
				}
			}
			catch(Exception e) {
				
				// Returning here skips the success log and dispose; the controls keep the user's
				// edits, so OK can be pressed again.
				logger.log(org.apache.log4j.Level.ERROR, "Erreur lors de la sauvegarde: "
						+ e.getMessage());
									
				JOptionPane.showMessageDialog(this, "<html>Erreur lors de " //$NON-NLS-1$
					+ "la sauvegarde:<br>" + e.getMessage() + "</html>", //$NON-NLS-1$ //$NON-NLS-2$
					"Erreur", JOptionPane.ERROR_MESSAGE);				
				return;
			}
			
			// This path is reached only when the save succeeded; after an error the dialog stays open.
			logger.log(org.apache.log4j.Level.INFO, "Modifications des E/S effectuées avec succès.");
			// Hidden and disposed the same way as on Cancel.
			this.setVisible(false);
			this.dispose();
		}
		
		/* Activation du choix du mode de fonctionnement du groupe S0 */
		else if(event.getSource().equals(this.bistableS0Button) == true ||
				event.getSource().equals(this.inactiveS0Button) == true ||
				event.getSource().equals(this.pulseS0Button) == true) {			
			
			// The spinner is enabled only when the pulse button is the selected one; choosing
			// bistable or inactive greys it out but keeps its value.
			this.pulseS0Spinner.setEnabled(this.pulseS0Button.isSelected());
		}
		
		/* Activation du choix du mode de fonctionnement du groupe S1 */
		else if(event.getSource().equals(this.bistableS1Button) == true ||
				event.getSource().equals(this.inactiveS1Button) == true ||
				event.getSource().equals(this.pulseS1Button) == true) {
			
			// Same rule for S1.
			this.pulseS1Spinner.setEnabled(this.pulseS1Button.isSelected());
		}
		
		/* Activation du choix du mode de fonctionnement du groupe S2 */
		else if(event.getSource().equals(this.bistableS2Button) == true ||
				event.getSource().equals(this.inactiveS2Button) == true ||
				event.getSource().equals(this.pulseS2Button) == true) {
			
			// Same rule for S2.
			this.pulseS2Spinner.setEnabled(this.pulseS2Button.isSelected());
		}
		
		/* Lecture de l'état de l'entrée du portier */
		else if(event.getSource().equals(this.readInputButton) == true) {
			
			try {
				
				logger.log(org.apache.log4j.Level.INFO, "Lecture de l'entrée logique...");
				
				/* Recherche d'une clef USB infrarouge */
				Enumeration<?> e = CryptoUtil.getSerialPorts();
				// An empty enumeration from CryptoUtil.getSerialPorts means no port was found, so
				// a warning is shown over the main window and the handler returns without
				// contacting the portier.
				if(e.hasMoreElements() == false) {
					
					logger.log(org.apache.log4j.Level.WARN, "Impossible de trouver une clef de transfert"
						+ " USB infrarouge sur votre système !");
								
					JOptionPane.showMessageDialog(this.parent, "<html>Impossible de " //$NON-NLS-1$
						+ "trouver une clef de transfert USB infrarouge sur votre système !<br></html>", //$NON-NLS-1$
						"Erreur", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$				
					return;						
				}
				
				/* Lecture de l'état de l'entrée via le port correspondant */
				int status = Portier.readStatus(((CommPortIdentifier)e.nextElement()).getName());
				// Only the first enumerated port is used. A status of 0 is reported as
				// deactivated, and any other value as activated.
				logger.log(org.apache.log4j.Level.INFO, "L'entrée logique est actuellement " 
					+ (status == 0 ? "désactivée" : "activée"));
				JOptionPane.showMessageDialog(this, 
					"L'entrée logique est actuellement "
					+ (status == 0 ? "désactivée" : "activée"),
					"Etat de l'entrée", JOptionPane.PLAIN_MESSAGE); // $NON-NLS-1$
			}
			catch(Exception e) {
				
				// Failures from the port lookup or from readStatus are logged and shown with the
				// bare exception message; the dialog stays open.
				logger.log(org.apache.log4j.Level.ERROR, "Erreur lors de la lecture de l'entrée: " + e.getMessage());				
				JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", 
					JOptionPane.ERROR_MESSAGE);
			}
		}
		
		/* Activation de S0 */
		else if(event.getSource().equals(this.activateOutputButton) == true) {
			
			try {
				
				logger.log(org.apache.log4j.Level.INFO, "Pilotage de S0");
				
				/* Recherche d'une clef USB infrarouge */
				Enumeration<?> e = CryptoUtil.getSerialPorts();
				// Same port lookup as the read button; with no port the handler stops before any
				// action on S0.
				if(e.hasMoreElements() == false) {
					
					logger.log(org.apache.log4j.Level.WARN, "Impossible de trouver une clef de transfert"
						+ " USB infrarouge sur votre système !");
								
					JOptionPane.showMessageDialog(this.parent, "<html>Impossible de " //$NON-NLS-1$
						+ "trouver une clef de transfert USB infrarouge sur votre système !<br></html>", //$NON-NLS-1$
						"Erreur", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$				
					return;						
				}
				
				/* Action sur S0 du portier */
				Portier.closePort(((CommPortIdentifier)e.nextElement()).getName());				
			}
			catch(Exception e) {
				
				// The S0 action goes through Portier.closePort with the first port's name; any
				// failure is logged, its message is shown and the dialog stays open.
				logger.log(org.apache.log4j.Level.ERROR, "Erreur lors du pilotage de S0: " + e.getMessage());				
				JOptionPane.showMessageDialog(this, e.getMessage(), "Erreur", 
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void stateChanged(final ChangeEvent event) {
		
		// Runs on every tab change, but warns only when the newly selected tab is the advanced
		// one, which the user can reach only when loadSettings enabled it.
		if(event.getSource().equals(this.tabbedPane) == true &&
				this.tabbedPane.getSelectedComponent().equals(
					this.panelAdvanced) == true) {
			
			// The warning is only informational: it does not block the switch, and it appears
			// again each time the user comes back to this tab.
			JOptionPane.showMessageDialog(this, "<html><h1 color=#FF0000>Attention" //$NON-NLS-1$
				+ "</h1>Les actions de cet onglet doivent être réalisées<br>face au " //$NON-NLS-1$
				+ "portier, avec l'infrarouge du portier activé !<br>"															
				+ "(appuyer sur <font color=#FF0000>COR</font> pour l'activer si besoin est)</html>",  //$NON-NLS-1$
				"Attention", JOptionPane.INFORMATION_MESSAGE);				
		}
	}	
}
