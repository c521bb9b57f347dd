/*
 * Builds and runs a Swing dialog that edits a derogation flag, an agenda mode and a weekly agenda
 * of two time ranges per day, all held in the eeprom array of parent.portier. buildUi creates the
 * General tab and seven day tabs and stores each day's selectors in static arrays indexed
 * [day][range]. loadSettings then fills the combos and selectors from bytes 97, 105 and 106 to 147
 * and shows the dialog, so it depends on buildUi having run first. On OK, actionPerformed compares
 * each of the three parts with what is stored and calls save() once per changed part; Cancel
 * closes without writing. Time ranges are packed three bytes per range, six per day, with the same
 * bit layout on read and write.
 */
package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Boîte de dialogue permettant la gestion de la dérogation/l'agenda;
 * comporte plusieurs structures internes de type JPanel/JTabbedPane,
 * l'ensemble reposant sur un GridBagLayout:
 *
 *  <pre>
 *  +-----------------+
 *  |      (0,0)      |
 *  |  (JTabbedPane)  |
 *  +-----------------+
 *  |      (0,2)      |
 *  |  buttonPanel    |
 *  +-----------------+
 *  </pre>.
 *
 * A noter que l'onglet <em>Général</em> utilise son propre GridBagLayout:
 * dérogation en (0,0), agenda en (0,1).
 *
 * A noter également que chacun des autres onglets (un par jour) reçoit
 * son propre GridBagLayout: pour chacune des deux plages, un titre,
 * la saisie des horaires, puis une ligne vide.
 */
public final class DerogationAgendaDialog extends BaseDialog
{
    /** Logger associé à la classe. */
    private final static Logger log = AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));

    /** Titres des onglets, agenda par jour. */
    private final static String[] dayAbbreviations = {"lun.", "mar.", "mer.", "jeu.", "ven.", "sam.", "dim."};

    /** Titres des onglets, agenda par jour, nom complet. */
    private final static String[] dayNames = {"lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche"};

    /** Panels par jour contenant les horaires. */
    private final static JPanel[]     dayPanels  = new JPanel[7];

    /** Composants de saisie des heures de début par jour/plage. */
    private final static UpDownSelector[][] startHours   = new UpDownSelector[7][2];

    /** Composants de saisie des minutes de début par jour/plage. */
    private final static UpDownSelector[][] startMinutes = new UpDownSelector[7][2];

    /** Composants de saisie des heures de fin par jour/plage. */
    private final static UpDownSelector[][] endHours     = new UpDownSelector[7][2];

    /** Composants de saisie des minutes de fin par jour/plage. */
    private final static UpDownSelector[][] endMinutes   = new UpDownSelector[7][2];

    /**
     * Panel comportant les paramètres des onglet General
     * (paramètres en relation avec la dérogation et l'agenda).
     */
    private JPanel      generalPanel;

    /** Choix Désactivée/Activée pour la dérogation. */
    private JComboBox   derogationCombo;

    /** Choix Sur code/Automatique pour l'agenda. */
    private JComboBox   agendaCombo;

    /** Bouton OK. */
    private JButton     okButton;

    /** Bouton Annuler. */
    private JButton     cancelButton;

    /**
     * Constructeur.
     *
     * @param      parent  Fenêtre parent.
     */
    public DerogationAgendaDialog(final Pekatres parent)
    {
        // Only passes the title on; this constructor creates no components, so the combo, button
        // and selector fields stay unset until buildUi runs.
        super(parent, "Dérogation/Agenda");
    }

    /**
     * Builds the whole component tree (General tab, seven day tabs, OK/Cancel row), then packs and
     * centers the window; making it visible is left to loadSettings.
     */
    @Override
    protected final void buildUi()
    {
        log.log(Level.DEBUG, "Affichage de la boite de dialogue \"Dérogation/Agenda\"");
        JPanel    panel;

        panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        // The one inherited constraints object is reused for every add; GridBagLayout copies the
        // constraints at add time, so each add only needs its cell reset. These insets, fill and
        // weights hold for all inner panels until they are changed for the tab pane and button
        // row.
        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = constraints.weighty = 0.0;

        // Dérogation
        generalPanel = new JPanel(new GridBagLayout());
        generalPanel.removeAll();
        generalPanel.setOpaque(false);
        // The General tab and each day tab get the same 400x200 preferred size, so all tabs share
        // one preferred size.
        generalPanel.setPreferredSize(new Dimension(400, 200));

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;

        JLabel  derogationLabel;
        // The label is kept in a local so the derogation tip can be attached to it below.
        panel.add(derogationLabel=new JLabel("Dérogation:"), constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        // Index 0 means disabled and 1 enabled; loadSettings and actionPerformed both rely on this
        // order.
        panel.add(derogationCombo=new JComboBox(new String[] {"Désactivée", "Activée"}), constraints);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        // The derogation row sits at row 0 of the General tab and the agenda row at row 1.
        generalPanel.add(panel, constraints);

        String tip="<html>La dérogation, si elle est activée, permet à un utilisateur muni d'un code valide<br>"+
                        "de placer le portier en mode <code><b>ouverture sur VAL</b></code> pendant une durée<br>"+
                        "de son choix, limitée au minimum entre la durée de validité de son code et 24h.<br>"+
                        "Pour cela il lui suffit de saisir son code, de le valider, puis de saisir une durée<br>"+
                        "(A+VAL=30mn, 1+VAL=1 heure, 2+VAL=2 heures, etc...)<br>"+
                        "Dans ce mode, les utilisateurs n'ont plus à saisir de code pour entrer, mais simplement<br>"+
                        "à presser la touche VAL. Le portier repasse en mode Standard à la fin de la durée programmée<br>"+
                        "ou à la fin de la validité du code qui a permi l'entrée dans ce mode.<br>"+
                        "Pour sortir de ce mode avant la durée programmée, il convient de saisir à nouveau un code<br>"+
                        "valide + VAL + C + VAL</html>"; //$NON-NLS-1$
        // The same tip goes on the label, the combo and their panel, so hovering anywhere on the
        // row shows it.
        derogationLabel.setToolTipText(tip);
        derogationCombo.setToolTipText(tip);
        panel.setToolTipText(tip);

        // Agenda
        panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        JLabel  agendaLabel;
        panel.add(agendaLabel=new JLabel("Agenda:"), constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        // Index 1 is the automatic mode; actionPerformed stores 16 in byte 105 for it and 0 for
        // the code mode.
        panel.add(agendaCombo=new JComboBox(new String[] {"Sur code", "Automatique"}), constraints);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        generalPanel.add(panel, constraints);

        tip="<html>L'agenda permet de définir jusqu'à deux plages par jour pendant lesquelles<br>"+
                  "le portier est en mode <code><b>ouverture sur VAL</b></code><br>"+
                  "Dans ce mode, les utilisateurs n'ont plus à saisir de code pour entrer, mais simplement<br>"+
                  "à presser la touche VAL. Le portier repasse en mode Standard à la fin de la durée programmée<br>"+
                  "L'entrée dans ce mode peut être réalisée de façon <code><b>automatique</b></code>, à l'heure programmée, ou bien<br>"+
                  "en mode manuel (<code><b>sur code</b></code>), auquel cas un utilisateur muni d'un code valide doit préalablement saisir<br>"+
                  "son code suivi de la séquence VAL + B + VAL afin d'activer la prochaine plage de l'agenda."+
                  "</html>"; //$NON-NLS-1$
        agendaLabel.setToolTipText(tip);
        agendaCombo.setToolTipText(tip);
        panel.setToolTipText(tip);

        // Onglets de l'agenda (un par jour)
        for(int i=0; i<7; i++)
        {
            // dayPanels and the selector arrays are static, so every instance of this dialog
            // shares them and each buildUi call replaces their entries.
            dayPanels[i] = new JPanel(new GridBagLayout());
            dayPanels[i].setOpaque(false);
            dayPanels[i].setPreferredSize(new Dimension(400, 200));

            for(int j=0; j<2; j++)
            {
                JPanel  rangePanel;

                // Titre plage n°
                rangePanel = new JPanel(new GridBagLayout());
                rangePanel.setOpaque(false);
                constraints.gridx = 0;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                rangePanel.add(new JLabel("<html><h3>Plage&nbsp;n°"+(j+1)+":</h3></html>"), constraints);
                constraints.gridx = 0;
                // Each range takes three rows of the day panel: title at 3*j, time entry at 1+3*j,
                // blank line at 2+3*j; the second range (j=1) therefore uses rows 3, 4 and 5.
                constraints.gridy = 3*j;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                dayPanels[i].add(rangePanel, constraints);

                // Saisie horaire
                panel = new JPanel(new GridBagLayout());
                panel.setOpaque(false);

                // De
                constraints.gridx = 0;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                panel.add(new JLabel("de "), constraints);

                // heure
                constraints.gridx = 1;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                // Hours are packed into 5 bits and minutes into 6 bits, which hold 0 to 31 and 0
                // to 63, so the selector values must stay within those widths.
                startHours[i][j]=new UpDownSelector(0, 0, 23, 1, 1, 0, 2);
                panel.add(startHours[i][j], constraints);
                constraints.gridx = 2;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                panel.add(new JLabel("h"), constraints);

                // minutes
                constraints.gridx = 3;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                startMinutes[i][j]=new UpDownSelector(0, 0, 59, 1, 1, 0, 2);
                panel.add(startMinutes[i][j], constraints);

                // à
                constraints.gridx = 4;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                panel.add(new JLabel("mn à "), constraints);

                // heure
                constraints.gridx = 5;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                endHours[i][j]=new UpDownSelector(0, 0, 23, 1, 1, 0, 2);
                panel.add(endHours[i][j], constraints);
                constraints.gridx = 6;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                panel.add(new JLabel("h"), constraints);

                // minutes
                constraints.gridx = 7;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                endMinutes[i][j]=new UpDownSelector(0, 0, 59, 1, 1, 0, 2);
                panel.add(endMinutes[i][j], constraints);

                // The time row reads "de HH h MM mn à HH h MM mn" across columns 0 to 8 of its
                // panel.
                constraints.gridx = 8;
                constraints.gridy = 0;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                panel.add(new JLabel("mn"), constraints);

                // Ajout de la saisie horaire, suivie d'une ligne vide
                constraints.gridx = 0;
                constraints.gridy = 1+3*j;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                dayPanels[i].add(panel, constraints);
                
                constraints.gridx = 0;
                constraints.gridy = 2+3*j;
                constraints.gridwidth  = 1;
                constraints.gridheight = 1;
                dayPanels[i].add(new JLabel(" "), constraints);

                // Tip text
                tip="<html>Indiquez les bornes de la plage de validité de l'agenda.<br>"+
                    "Indiquez une heure de début et de fin identique pour désactiver la plage.<html>"; //$NON-NLS-1$
                // A range with equal start and end is described to users as disabled; this class
                // treats it like any other range and stores it unchanged.
                panel.setToolTipText(tip);
                startHours[i][j].setToolTipText(tip);
                startMinutes[i][j].setToolTipText(tip);
                endHours[i][j].setToolTipText(tip);
                endMinutes[i][j].setToolTipText(tip);
            }
        }

        // Onglets
        JTabbedPane tabbedPane = new JTabbedPane();
        panel.setOpaque(false);

        // Tab 0 is General; tabs 1 to 7 follow dayAbbreviations from Monday to Sunday, each tab's
        // tip using the full day name.
        tabbedPane.addTab("Général", null, generalPanel, "Gestion des paramètres généraux");
        for(int i=0; i<7; i++)
            tabbedPane.addTab(dayAbbreviations[i], null, dayPanels[i],
                              "Agenda du "+dayNames[i]);

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        // Wider insets around the tab pane; fill and weights are still NONE and 0 from the start
        // of the method.
        constraints.insets = new Insets(10, 10, 10, 10);
        contentPanel.add(tabbedPane, constraints);

        // Bouton OK
        JPanel    buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setOpaque(false);
        constraints.insets = new Insets(10, 10, 10, 10);
        // With fill BOTH and weight 1 the two buttons share the row's width; these settings also
        // apply when the button row itself is added to contentPanel.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = constraints.weighty = 1.0;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        buttonPanel.add(okButton=new JButton("OK"), constraints);

        // Bouton Annuler
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        buttonPanel.add(cancelButton=new JButton("Annuler"), constraints);

        constraints.gridx = 0;
        // The button row goes at row 2 of contentPanel, below the tab pane at row 0.
        constraints.gridy = 2;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        contentPanel.add(buttonPanel, constraints);        

        // Action listener
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // Affiche le dialogue
        pack();
        centerOnScreen();
    }

    /**
     * Copies the stored settings into the components built by buildUi, which must already have run
     * or the combo fields are still null, then shows the dialog.
     */
    @Override
    protected final void loadSettings()
    {
        // Any exception here, including an index error if getBytes106 returns fewer than 42 bytes,
        // is logged and shown in a message box, and setVisible(true) is then not reached.
        try
        {
            // Byte 97: Dérogation
            derogationCombo.setSelectedIndex(parent.portier.isByte97Set()?1:0);

            // Byte 105: Agenda
            agendaCombo.setSelectedIndex(parent.portier.isByte105Set()?1:0);

            // Byte 106-147: Agenda par jour (2 plages par jour)
            byte[]   bytes = parent.portier.getBytes106();
            for(int i=0; i<7; i++)
            {
                for(int j=0; j<2; j++)
                {
                    // Chaque plage occupe 3 octets:
                    // octet 0: bits 5-1 heure de début, bit 0 = bit 5 des minutes de début
                    // octet 1: bits 7-3 = bits 4-0 des minutes de début, bits 2-0 = bits 4-2 de l'heure de fin
                    // octet 2: bits 7-6 = bits 1-0 de l'heure de fin, bits 5-0 minutes de fin
                    int    idx;

                    // Day i starts at offset 6*i and range j adds 3, so Wednesday (i=2), second
                    // range (j=1) reads block bytes 15 to 17, eeprom bytes 121 to 123.
                    idx = i*6+3*j;
                    // Java bytes are signed, so each shift is followed by a mask that drops the
                    // sign-extended high bits: 0xF3 reads as -13, and (-13>>3)&0x1F still gives
                    // 30.
                    startHours[i][j].value   =(bytes[idx+0]>>1)&0x1F;
                    startMinutes[i][j].value=((bytes[idx+0]<<5)&0x20)|((bytes[idx+1]>>3)&0x1F);
                    // Example: bytes 0x10, 0xF3, 0x2D decode to 08:30 to 12:45: start hour 0x10>>1
                    // = 8, start minutes 0|30, end hour ((0xF3<<2)&0x1C)|0 = 12, end minutes
                    // 0x2D&0x3F = 45.
                    endHours[i][j].value     =((bytes[idx+1]<<2)&0x1C)|((bytes[idx+2]>>6)&0x03);
                    endMinutes[i][j].value   =(bytes[idx+2])&0x3F;
                }
            }

            // Reached only when every value loaded without error.
            setVisible(true);
        }
        catch(Exception ex)
        {
            log.log(Level.ERROR, "Erreur lors de l'initialisation: "+ex.getMessage()); //$NON-NLS-1$
            JOptionPane.showMessageDialog(this, "<html>Erreur lors de l'initialisation:<br>"+ex.getMessage()+"</html>", //$NON-NLS-1$ //$NON-NLS-2$
                                          "Erreur", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        }
    }

    /**
     * Cancel closes without touching the portier; OK writes only the parts that differ from what
     * is stored and closes only when no write failed.
     */
    @Override    
    public final void actionPerformed(final ActionEvent e)
    {
        if(e.getSource().equals(cancelButton))
        {
            log.log(Level.DEBUG, "Opération annulée: Aucune modification apportée à la dérogation/l'agenda."); //$NON-NLS-1$
            setVisible(false);
            dispose();
        }
        else if(e.getSource().equals(okButton))
        {
            // Three independent writes follow, each with its own save(); if a later one fails, the
            // earlier ones are already saved, and the failure lands in the outer catch.
            try
            {
                // Dérogation
                if(parent.portier.isByte97Set()^(derogationCombo.getSelectedIndex()==1))
                {
                    // The XOR is true only when the stored flag and the selection differ: stored
                    // set with "Activée" selected gives true^true = false, and nothing is written.
                    log.log(Level.DEBUG, derogationCombo.getSelectedIndex()==1?"Activation de la dérogation":"Désactivation de la dérogation");

                    Portier  portier = parent.portier;
                    boolean  enabled = derogationCombo.getSelectedIndex()==1;
                    try
                    {
                        // The byte and hasChanged are set, then save() stores both. A failing
                        // save() is rethrown as a PortierException.
                        portier.eeprom[97] = enabled?(byte)1:(byte)0;
                        portier.hasChanged = true;
                        portier.save();
                    }
                    catch(Exception ex)
                    {
                        // Wrapping keeps only the message, which the outer catch shows while the
                        // dialog stays open.
                        throw new PortierException(ex.getMessage());
                    }
                }

                // Agenda
                if(parent.portier.isByte105Set()^(agendaCombo.getSelectedIndex()==1))
                {
                    log.log(Level.DEBUG, agendaCombo.getSelectedIndex()==1?"Agenda réglé en mode automatique":"Agenda réglé en mode \"Sur code\"");

                    Portier  portier = parent.portier;
                    boolean  automatic = agendaCombo.getSelectedIndex()==1;
                    try
                    {
                        // Automatic mode stores 16 here, whereas the derogation flag uses 1.
                        portier.eeprom[105] = automatic?(byte)16:(byte)0;
                        portier.hasChanged = true;
                        portier.save();
                    }
                    catch(Exception ex)
                    {
                        throw new PortierException(ex.getMessage());
                    }
                }

                // Agenda
                byte[]   bytes = new byte[42];
                // The block is rebuilt whole from the selectors, 7 days x 2 ranges x 3 bytes = 42,
                // so it can be compared with the stored block in one call.
                for(int i=0; i<7; i++)
                {
                    for(int j=0; j<2; j++)
                    {
                        // Même codage sur 3 octets que lors de la lecture
                        int    idx;

                        idx = i*6+3*j;
                        // Nothing is masked before the OR, so values wider than their fields would
                        // spill into neighbours; the (byte) casts drop the high bits instead:
                        // 30<<3 = 240 and 12<<6 = 768 keep only their low 8 bits. 08:30 to 12:45
                        // gives 0x10, 0xF3, 0x2D.
                        bytes[idx+0]=(byte)(((int)startHours[i][j].value<<1)|((int)startMinutes[i][j].value>>5));
                        bytes[idx+1]=(byte)(((int)startMinutes[i][j].value<<3)|((int)endHours[i][j].value>>2));
                        bytes[idx+2]=(byte)(((int)endHours[i][j].value<<6)|((int)endMinutes[i][j].value));
                    }
                }

                // The block is written only when at least one range changed, so reopening and
                // confirming without edits leaves hasChanged as it was.
                if(!Arrays.equals(bytes, parent.portier.getBytes106()))
                {
                    Portier  portier = parent.portier;
                    try
                    {
                        System.arraycopy(bytes, 0, portier.eeprom, 106, Math.min(bytes.length, 42));
                        portier.hasChanged = true;
                        portier.save();
                    }
                    catch(Exception ex)
                    {
                        throw new PortierException(ex.getMessage());
                    }
                }
            }
            catch(Exception ex)
            {
                // Any failure in the three blocks ends here; the return skips dispose, so the
                // dialog stays open with the user's entries for another OK or Cancel.
                log.log(Level.ERROR, "Erreur lors de la sauvegarde: "+ex.getMessage()); //$NON-NLS-1$
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Erreur", //$NON-NLS-1$
                                              JOptionPane.ERROR_MESSAGE);         
                return;
            }
            
            // Reached when every changed part saved, or when nothing changed and no save() was
            // called.
            log.log(Level.DEBUG, "Dérogation/agenda modifié avec succès."); //$NON-NLS-1$
            setVisible(false);
            dispose();
        }
    }
}
