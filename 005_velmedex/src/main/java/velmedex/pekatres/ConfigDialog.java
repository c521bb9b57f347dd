package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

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

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.common.core.util.CryptoUtil;

/*****************************************************
 *         GESTION DE LA CONFIGURATION GENERALE      *
 ******************************************************/

/**
 * Affiche une boite de dialogue permettant de définir
 * les parametres relatif au mode de fonctionnement
 * du portier
 **/

public final class ConfigDialog extends BaseDialog
{
  // Logger pour ce composant
  private static final Logger logger=AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));

  private JPanel generalPanel;
  private JPanel advancedPanel;

  private JButton okButton, cancelButton;
  private JComboBox doorTypeCombo;
  private ButtonGroup modeGroup;

  private JRadioButton standardRadio, extendedUsersRadio, doorNumberRadio;

  private UpDownSelector doorNumberSpinner;

  private JTabbedPane tabs;

  public ConfigDialog(Pekatres parent)
  {
  	// Invoque le constructeur de la classe parent
  	super(parent,"Configuration");
  }

  /** Créer l'interface utilisateur **/
  @Override
  protected final void buildUi()
  {
    // The constraints object is shared by every add() in this method, and each field keeps its
    // last value. Every block below resets gridx, gridy and the spans before adding, so blocks can
    // be reordered without inheriting stale positions.
    logger.log(Level.INFO,"Affichage de la boite de dialogue \"Configuration\"");
    // Ajuste les marges diponibles en périphérie de la fenetre
    constraints.insets=new Insets(3,3,3,3);

    // Panneau "Parametres généraux"
    generalPanel=new JPanel(new GridBagLayout());
    generalPanel.setOpaque(false);
    generalPanel.setPreferredSize(new Dimension(400,200));

    // This wrapper holds the label and the combo on one row. It is placed as a single cell of
    // generalPanel, so the pair stays together inside the fixed 400x200 panel.
    JPanel tmpPanel=new JPanel(new GridBagLayout());
    tmpPanel.setOpaque(false);

    constraints.fill=GridBagConstraints.NONE;
    constraints.weightx=constraints.weighty=0;
    constraints.gridx=0;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    JLabel myLabel=new JLabel("Type de portier: ");
    tmpPanel.add(myLabel,constraints);

    constraints.gridx=1;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    // The order of these entries is meaningful. The index is saved as the stored value minus 2, so
    // "Standard" is 2, "Sortie" is 3 and "Entrée" is 4. Inserting or reordering entries changes
    // what gets written to the device.
    doorTypeCombo=new JComboBox(new String[] {"Standard","Sortie","Entrée"});
    tmpPanel.add(doorTypeCombo,constraints);

    constraints.gridx=0;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    generalPanel.add(tmpPanel,constraints);

    String helpString="<html>Si vous n'utilisez pas le zonage dans les MemoCode,"
    + "<br>séléctionnez le type de portier <code><b>Standard</b></code>."
    + "<br>Si vous utilisez les MemoCodes pour gérer l'antipassback,"
    + "<br> indiquez si ce portier correspond à l'<code><b>entrée</b></code>"
    + "<br>dans une zone, ou bien à sa <code><b>sortie</b></code>.</html>";


    // The same help text is set on the wrapper, the combo and the label, so hovering anywhere on
    // the row shows it.
    tmpPanel.setToolTipText(helpString);
    doorTypeCombo.setToolTipText(helpString);
    myLabel.setToolTipText(helpString);


    // Panneau "Paramètres avancés"
    advancedPanel=new JPanel(new GridBagLayout());
    advancedPanel.setOpaque(false);
    advancedPanel.setPreferredSize(new Dimension(400,200));
    // Panneau pour le mode de gestion des sorties
    tmpPanel=new JPanel(new GridBagLayout());
    tmpPanel.setOpaque(false);
    tmpPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),"Mode de gestion des sorties"));
    // "Standard"
    JPanel radioPanel=new JPanel(new GridBagLayout());
    radioPanel.setOpaque(false);
    constraints.gridx=0;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    constraints.fill=GridBagConstraints.NONE;constraints.anchor=GridBagConstraints.WEST;
    standardRadio=new JRadioButton("Standard");
    radioPanel.add(standardRadio,constraints);
    constraints.gridx=0;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    tmpPanel.add(radioPanel,constraints);

    // "Utilisateurs étendus"
    radioPanel=new JPanel(new GridBagLayout());
    radioPanel.setOpaque(false);
    constraints.gridx=0;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    extendedUsersRadio=new JRadioButton("Utilisateurs étendus");
    radioPanel.add(extendedUsersRadio,constraints);
    constraints.gridx=0;constraints.gridy=1;
    constraints.gridwidth=1;constraints.gridheight=1;
    tmpPanel.add(radioPanel,constraints);

    // "Numéro de porte"
    radioPanel=new JPanel(new GridBagLayout());
    radioPanel.setOpaque(false);
    constraints.gridx=0;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    doorNumberRadio=new JRadioButton("Numéro de porte: ");
    radioPanel.add(doorNumberRadio,constraints);
    constraints.gridx=1;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    // This is the door number selector. In loadSettings and on OK its value maps directly to mode
    // values 0 to 7.
    doorNumberSpinner=new UpDownSelector(1,0,7,1,1,0,1);
    radioPanel.add(doorNumberSpinner,constraints);
    constraints.gridx=0;constraints.gridy=2;
    constraints.gridwidth=1;constraints.gridheight=1;
    tmpPanel.add(radioPanel,constraints);

    constraints.gridx=0;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    constraints.anchor=GridBagConstraints.CENTER;
    advancedPanel.add(tmpPanel,constraints);
    standardRadio.setOpaque(false);
    extendedUsersRadio.setOpaque(false);
    doorNumberRadio.setOpaque(false);
    // The group makes the three modes exclusive. The action listeners added below only keep the
    // spinner enabled state in step with the selection.
    modeGroup=new ButtonGroup();
    modeGroup.add(standardRadio);
    modeGroup.add(extendedUsersRadio);
    modeGroup.add(doorNumberRadio);

    helpString="<html>Les portiers peuvent utiliser une partie du code pour:<ul>"
    +"<li>Activer jusqu'à 3 sorties (mode <code><b>Standard</b></code>)</li>"
    +"<li>Gérer un plus grand nombre d'usagers (mode <code><b>utilisateurs étendus</b><code>)</li>"
    +"<li>Gérer un organigramme de portes simple (mode <code><b>numéro de porte</b><code>)</li>"
    + "</ul>Ces modes sont exclusifs. Sélectionnez celui qui vous convient."
    +"<br>Un paramètrage identique doit être fait dans le logiciel de génération des codes</html>";
    advancedPanel.setToolTipText(helpString);
    doorNumberRadio.setToolTipText(helpString);
    standardRadio.setToolTipText(helpString);
    extendedUsersRadio.setToolTipText(helpString);

    // Panneau principal avec panneaux secondaires dans des onglets
    tabs=new JTabbedPane();
    radioPanel.setOpaque(false);
    // The advanced tab is added here but enabled or disabled in loadSettings. That lookup uses
    // indexOfComponent(advancedPanel), so it does not depend on the tab order.
    tabs.addTab("Paramètres généraux",null,generalPanel,"Gestion des paramètres généraux");
    tabs.addTab("Paramètres avancés",null,advancedPanel,"Gestion des paramètres avancés");
    constraints.gridx=0;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    constraints.weightx=constraints.weighty=0;
    // These insets stay set for the button panel and are set again below. Any component added
    // after this point inherits 10-pixel margins unless it resets them.
    constraints.insets=new Insets(10,10,10,10);
    contentPanel.add(tabs,constraints);

    // Panneau des boutons OK et Annuler
    tmpPanel=new JPanel(new GridBagLayout());
    tmpPanel.setOpaque(false);
    constraints.insets=new Insets(10,10,10,10);
    constraints.fill=GridBagConstraints.BOTH;
    constraints.weightx=constraints.weighty=1;
    constraints.gridx=0;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    okButton=new JButton("OK");
    tmpPanel.add(okButton,constraints);
    constraints.gridx=1;constraints.gridy=0;
    constraints.gridwidth=1;constraints.gridheight=1;
    cancelButton=new JButton("Annuler");
    tmpPanel.add(cancelButton,constraints);
    constraints.gridx=0;constraints.gridy=2;
    constraints.gridwidth=1;constraints.gridheight=1;
    // The buttons sit in row 2, which leaves row 1 of contentPanel empty below the tabs.
    contentPanel.add(tmpPanel,constraints);

    // Ajout des listeners
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    standardRadio.addActionListener(this);
    extendedUsersRadio.addActionListener(this);
    doorNumberRadio.addActionListener(this);

    // Finalisation
    pack();
    centerOnScreen();
  }


  /** Charge les parametres depuis le portier **/
  @Override
  protected final void loadSettings()
  {
    // Any failure while reading the device, including an out-of-range index, jumps to the catch
    // block. In that case the dialog is never made visible and only the error box is shown.
    try
    {
      // Aucun bouton selectionné
      doorNumberRadio.setSelected(false);
      standardRadio.setSelected(false);
      extendedUsersRadio.setSelected(false);
      // Spinner de selection de la porte désactivée
      doorNumberSpinner.setEnabled(false);
      // Recupere la valeur stockée
      doorTypeCombo.setSelectedIndex(parent.portier.getByte7()-2);
      // Recupere le mode en cours
      int mode;
      // Mode encoding: 0 to 7 is a door number, and 8 is extended users. Any other value is shown
      // as Standard, and Standard is written back as 255.
      switch(mode=parent.portier.getByte148())
      {
        // Mode numéro de porte
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          // The spinner is enabled only in this branch. Every other mode leaves it disabled,
          // matching the rule in actionPerformed.
          doorNumberRadio.setSelected(true);
          // Initialise la valeur du numéro de porte
          doorNumberSpinner.value=mode;
          // Spinner de selection de la porte activée
          doorNumberSpinner.setEnabled(true);
        break;
        // Mode utilisateurs etendus
        case 8:
          extendedUsersRadio.setSelected(true);
        break;
        // Tous les autres cas
        default: standardRadio.setSelected(true);
      }

      // Defini si l'onglet avancé est activé
      tabs.setEnabledAt(tabs.indexOfComponent(advancedPanel),CryptoUtil.getParameter("ModeAvance")==1);
      // Affiche la boite de dialogue
      setVisible(true);
    }
    catch(Exception e)
    {
      // This is reached before setVisible. For example, a stored value of 7 gives index 5, which
      // setSelectedIndex rejects with an IllegalArgumentException.
      logger.log(Level.ERROR,"Erreur lors de l'initialisation: "+e.getMessage());
      // Montre la boite de dialogue avec message d'erreur
      JOptionPane.showMessageDialog(this,"<html>Erreur lors de l'initialisation:<br>"+e.getMessage()+"</html>","Erreur",JOptionPane.ERROR_MESSAGE);
    }
  }


  /** Appelée lors d'un clic sur un des boutons de la fenetre **/
  @Override
  public final void actionPerformed(ActionEvent e)
  {
  	// S'agit-il du bouton cancel
    if (e.getSource().equals(cancelButton))
    {
      logger.log(Level.INFO,"Opération annulée par l'utilisateur: Configuration non modifiée.");
      // on ferme la boite de dialogue
      setVisible(false);
      dispose();
    }
    // Autre bouton (donc OK)
    else if (e.getSource().equals(okButton))
    {
      // Each setting is written only when it differs from the device value, so pressing OK without
      // changes writes nothing.
      try
      {
        // Sauvegarde le parametre de type de porte
        if (doorTypeCombo.getSelectedIndex()!=parent.portier.getByte7()-2)
        {
          logger.log(Level.INFO,"Modification du type de portier: "+(parent.portier.getByte7()-2)+" -> "+doorTypeCombo.getSelectedIndex());
          parent.portier.setByte7(doorTypeCombo.getSelectedIndex()+2);
        }
        // Sauvegarde le parametre de mode de fonctionnement du portier
        int portierMode=standardRadio.isSelected()?255:(extendedUsersRadio.isSelected()?8:(int)doorNumberSpinner.value);
        if (parent.portier.getByte148()!=portierMode)
        {
          logger.log(Level.INFO,"Modification du mode de fonctionnement du portier: "+parent.portier.getByte148()+" -> "+portierMode);
          parent.portier.setByte148(portierMode);
        }
      }
      // En cas de bug
      catch(Exception ex)
      {
        logger.log(Level.ERROR,"Erreur lors de la sauvegarde: "+ex.getMessage());
        JOptionPane.showMessageDialog(this,"<html>Erreur lors de la sauvegarde:<br>"+ex.getMessage()+"</html>","Erreur",JOptionPane.ERROR_MESSAGE);
        // La boite de dialogue reste ouverte pour permettre une nouvelle tentative
        return;
      }
      logger.log(Level.INFO,"Configuration modifiée avec succès.");
      // on ferme la boite de dialogue
      setVisible(false);
      dispose();
    }
    // Autre (donc l'un des boutons radios)
    else if (e.getSource().equals(standardRadio)||e.getSource().equals(extendedUsersRadio)||e.getSource().equals(doorNumberRadio))
    {
      // doorNumberSpinner actif si seul le bouton doorNumberRadio est selectionné
      doorNumberSpinner.setEnabled(doorNumberRadio.isSelected());
    }
  }
}
