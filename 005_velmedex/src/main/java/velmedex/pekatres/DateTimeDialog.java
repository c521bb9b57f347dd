/*
 * Shows a dialog that sets the door unit's internal clock, either from the local system clock or
 * from six spinners, and stores the automatic summer/winter time option. buildUi lays out the
 * controls and seeds them from the unit and the current time. loadSettings only makes the dialog
 * visible. actionPerformed then writes the chosen date with setClock, packs the option and the
 * current season into byte 165, and records an installation date the first time. A failed save
 * shows the error and leaves the dialog open, and a failed build hides the content panel.
 */
package velmedex.pekatres;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import velmedex.date.DateTime;

/*****************************************************
 *                    REGLAGE DE LA DATE             *
 *****************************************************/

/**
 * Affiche une boite de dialogue permettant de
 * définir la date interne du portier ou de
 * la régler sur l'heure du système
 **/

public final class DateTimeDialog extends BaseDialog
{
  // Logger pour ce composant
  private static final Logger logger=AppLog.configure(Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
  private JButton okButton, cancelButton;
  private JCheckBox useSystemClockCheck, autoDstCheck;
  /**
   * Read on OK through each selector's public value field, cast to int, so whatever a selector
   * holds at that moment is used as is.
   */
  private UpDownSelector daySpinner, monthSpinner, yearSpinner, hourSpinner, minuteSpinner, secondSpinner;
  private JPanel datePanel, timePanel;

  public DateTimeDialog(Pekatres parent)
  {
  	// Invoque le constructeur de la classe parent
  	super(parent, "Réglage date et heure");
  }

  /** Créer l'interface utilisateur **/
  @Override
  protected final void buildUi()
  {
    try
    {
      logger.log(Level.INFO,"Affichage de la boite de dialogue \"Date\"");
      // Case à cocher pour l'ajustement automatique été/hiver
      constraints.gridx=0;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      // Starts from bit 0 of byte 165 on the unit, the same bit the OK handler writes back from
      // this box.
      contentPanel.add(autoDstCheck=new JCheckBox("Ajustement automatique de l'heure été/hiver",(parent.portier.getByte165() & 0x01)!=0),constraints);
      autoDstCheck.setOpaque(false);

      constraints.gridx=0;constraints.gridy=1;
      constraints.gridwidth=1;constraints.gridheight=1;
      // Checked by default, which is why every date and time control is disabled further down; the
      // two must be changed together.
      contentPanel.add(useSystemClockCheck=new JCheckBox("Utiliser l'horloge du système local",true),constraints);
      useSystemClockCheck.setOpaque(false);


      // Panneau réglage de la date
      datePanel=new JPanel(new GridBagLayout());
      datePanel.setOpaque(false);
      // A single snapshot taken while the dialog is built seeds all six spinners, so they show the
      // build time rather than the time OK is pressed.
      DateTime dt=new DateTime();
      constraints.gridx=0;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      datePanel.add(new JLabel("Date:"),constraints);
      constraints.insets=new Insets(10,2,10,2);
      constraints.gridx=1;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      daySpinner=new UpDownSelector(dt.getDay(),1,31,1,1,0,2);
      datePanel.add(daySpinner,constraints);
      constraints.gridx=2;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      datePanel.add(new JLabel("/"),constraints);

      constraints.gridx=3;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      monthSpinner=new UpDownSelector(dt.getMonth(),1,12,1,1,0,2);
      datePanel.add(monthSpinner,constraints);
      constraints.gridx=4;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      datePanel.add(new JLabel("/"),constraints);

      constraints.gridx=5;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      yearSpinner=new UpDownSelector(dt.getYear(),2003,2100,1,1,0,4);
      datePanel.add(yearSpinner,constraints);

      // The same constraints object is reused for every add, so insets, grid position and fill
      // carry over unless reset; zero insets here keep the date panel flush in the content panel.
      constraints.insets=new Insets(0,0,0,0);
      constraints.gridx=0;constraints.gridy=2;
      constraints.gridwidth=1;constraints.gridheight=1;
      contentPanel.add(datePanel,constraints);

      // Panneau réglage de l'heure
      timePanel=new JPanel(new GridBagLayout());
      timePanel.setOpaque(false);
      // Restores wider margins for the time label after the zero insets used for the date panel.
      constraints.insets=new Insets(10,10,10,10);
      constraints.gridx=0;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      timePanel.add(new JLabel("Heure:"),constraints);

      constraints.insets=new Insets(10,2,10,2);
      constraints.gridx=1;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      hourSpinner=new UpDownSelector(dt.getHour(),0,23,1,1,0,2);
      timePanel.add(hourSpinner,constraints);
      constraints.gridx=2;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      timePanel.add(new JLabel(":"),constraints);

      constraints.gridx=3;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      minuteSpinner=new UpDownSelector(dt.getMinute(),0,59,1,1,0,2);
      timePanel.add(minuteSpinner,constraints);
      constraints.gridx=4;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      timePanel.add(new JLabel(":"),constraints);

      constraints.gridx=5;constraints.gridy=0;
      constraints.gridwidth=1;constraints.gridheight=1;
      secondSpinner=new UpDownSelector(dt.getSecond(),0,59,1,1,0,2);
      timePanel.add(secondSpinner,constraints);

      constraints.insets=new Insets(0,0,0,0);
      constraints.gridx=0;constraints.gridy=3;
      constraints.gridwidth=1;constraints.gridheight=1;
      contentPanel.add(timePanel,constraints);

      constraints.insets=new Insets(10,10,10,10);

      // Panneau des boutons OK et Annuler
      JPanel tmpPanel=new JPanel(new GridBagLayout());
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
      // Row 4 places the buttons under the checkboxes (rows 0 and 1), the date panel (row 2) and
      // the time panel (row 3).
      constraints.gridx=0;constraints.gridy=4;
      constraints.gridwidth=1;constraints.gridheight=1;
      contentPanel.add(tmpPanel,constraints);

      // Ajout des listeners
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      useSystemClockCheck.addActionListener(this);

      // Désactive les controles de date et heure si utilisation horloge systeme cochée
      datePanel.setEnabled(false);
      timePanel.setEnabled(false);
      yearSpinner.setEnabled(false);
      hourSpinner.setEnabled(false);
      daySpinner.setEnabled(false);
      minuteSpinner.setEnabled(false);
      monthSpinner.setEnabled(false);
      secondSpinner.setEnabled(false);

      autoDstCheck.setToolTipText("Cochez pour que le portier bascule automatiquement en heure d'hiver/heure d'été");
      useSystemClockCheck.setToolTipText("Cochez pour régler la date et l'heure du portier à partir de celles de votre ordinateur");

      // Finalisation
      pack();
      centerOnScreen();
    }

    catch(Exception e)
    {
      logger.log(Level.ERROR,"Erreur lors de l'initialisation: "+e.getMessage());
      // On a pas pu créer l'interface utilisateur
      JOptionPane.showMessageDialog(this,"Erreur lors de l'initialisation:\n"+e.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
      // Hides the half-built form so that controls that were never created cannot be used.
      contentPanel.setVisible(false);
    }

  }

  /** Charge les parametres depuis le portier **/
  @Override
  protected final void loadSettings()
  {
    // Affiche la boite de dialogue
    setVisible(true);
  }

  /** Appelée lors d'un clic sur un des boutons de la fenetre **/
  @Override
  public final void actionPerformed(ActionEvent e)
  {
  	// S'agit-il du bouton cancel
    if (e.getSource().equals(cancelButton))
    {
      logger.log(Level.ERROR,"Opération annulée par l'utilisateur: La date n'a pas été modifiée.");
      // on ferme la boite de dialogue
      setVisible(false);
      dispose();
    }
    // Autre bouton (donc OK)
    else if (e.getSource().equals(okButton))
    {
      try
      {
        // When the system clock box is checked the spinners are ignored and the time is taken when
        // OK is pressed, not when the dialog was built.
        DateTime dt;
        // Horloge du système local ou bien date choisie
        if (useSystemClockCheck.isSelected())
          dt=new DateTime();
        else
          dt=new DateTime((int)secondSpinner.value,(int)minuteSpinner.value,(int)hourSpinner.value,(int)daySpinner.value,(int)monthSpinner.value,(int)yearSpinner.value);

        // Configure cette date dans le portier
        parent.portier.setClock(dt);
        // Bit 0 holds the automatic summer/winter option and bit 1 is set when dt is after that
        // year's summer time start and before its end. For example, a checked box with a date
        // inside that period gives 1|2=3, and an unchecked box with a date outside it gives 0.
        parent.portier.setByte165((autoDstCheck.isSelected()?1:0)|((dt.isAfter(DateTime.daylightSavingStart(dt.getYear()))&&dt.isBefore(DateTime.daylightSavingEnd(dt.getYear())))?2:0));

        // si la date d'installation n'a pas encore été définie, utilise cette date
        if (parent.portier.getStoredClock()==null)
        {
          logger.log(Level.INFO,"Définition de la date d'installation: "+dt);
          parent.portier.setStoredClock(dt);
        }
        logger.log(Level.INFO,"La date a été modifiée avec succès: "+dt);
      }
      // En cas de bug
      catch(Exception ex)
      {
        logger.log(Level.ERROR,"Erreur lors de la mise à jour de la date: "+ex.getMessage());
        JOptionPane.showMessageDialog(this,ex.getMessage(),"Erreur",JOptionPane.ERROR_MESSAGE);
        // Returning here skips the close below, so the user can correct the values and press OK
        // again.
        return;
      }

      // on ferme la boite de dialogue
      setVisible(false);
      dispose();
    }
    // Autre (donc bouton systemClock)
    else if (e.getSource().equals(useSystemClockCheck))
    {
      // Désactive les controles de date et heure si utilisation horloge systeme cochée
      datePanel.setEnabled(!useSystemClockCheck.isSelected());
      timePanel.setEnabled(!useSystemClockCheck.isSelected());
      yearSpinner.setEnabled(!useSystemClockCheck.isSelected());
      hourSpinner.setEnabled(!useSystemClockCheck.isSelected());
      daySpinner.setEnabled(!useSystemClockCheck.isSelected());
      minuteSpinner.setEnabled(!useSystemClockCheck.isSelected());
      monthSpinner.setEnabled(!useSystemClockCheck.isSelected());
      secondSpinner.setEnabled(!useSystemClockCheck.isSelected());
    }

  }

}
