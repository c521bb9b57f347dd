/*
 * Lets the user view and change the door entry unit's keypad settings: the alarm on keypad lock,
 * the number of wrong codes before locking, the length of the first lock and the numbering base.
 * The BaseDialog constructor calls buildUi, which lays out two tabs and the OK and Cancel buttons
 * and then packs and centers the window; it then calls loadSettings, which copies the values read
 * from parent.portier into the fields and opens the dialog. Because the dialog is modal, that
 * opening call blocks until it is hidden. actionPerformed then writes back only the values the
 * user changed, or discards everything on Cancel.
 */
package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Cette classe représente une boite de dialogue permettant de régler les paramètres liés
 * au clavier du portier.
 */
public final class KeypadSettingsDialog extends BaseDialog {
  /**
   * The logger is named after the class whose static initializer builds this Throwable, that is,
   * this class's fully qualified name.
   */
  private static final org.apache.log4j.Logger logger = AppLog.configure(
    org.apache.log4j.Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));


  /**
   * Les onglets contenus par la boite de dialogue.
   */
  private JPanel generalPanel, advancedPanel;
  /**
   * Les boutons OK et Annuler.
   */
  private JButton okButton, cancelButton;
  /**
   * La combo box de sélection de l'alarme blocage clavier.
   */
  private JComboBox alarmCombo;
  /**
   * Le champ de saisie du nombre d'erreurs avant blocage clavier.
   */
  private UpDownSelector errorCountField;
  /**
   * Le champ de saisie de la durée du blocage clavier.
   */
  private UpDownSelector blockDurationField;
  /**
   * Le champ de saisie de la base de numération.
   */
  private UpDownSelector baseField;
  /**
   * Le panneau à onglets de la boite de dialogue.
   */
  private JTabbedPane tabs;
  /**
   * Constructeur (simple appel à super)
   */
  public KeypadSettingsDialog(Pekatres parent) {
    super(parent, "Clavier");
  }
  /**
   * Implémente buildUi (hérité de la classe abstraite BaseDialog) pour
   * construire l'interface graphique de la boite de dialogue.
   */
  protected final void buildUi() {
    // This runs from inside the BaseDialog constructor, so the fields assigned here are set before
    // the subclass constructor body. They keep their values only because none of them has an
    // initializer of its own.
    logger.log(org.apache.log4j.Level.DEBUG, "Affichage de la boite de dialogue \"Clavier\"");
    // The shared constraints object from BaseDialog is reused for every add. GridBagLayout keeps
    // its own copy each time, so changing it afterwards does not move components already added.
    // Zero weights keep the form rows at their preferred size.
    constraints.insets = new Insets(3, 3, 3, 3);
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weighty = constraints.weightx = 0F;

    // Définition de l'onglet "Général"
    generalPanel = new JPanel(new GridBagLayout());
    generalPanel.setOpaque(false);
    generalPanel.setPreferredSize(new Dimension(400, 200));

      // Onglet "Général"
      JPanel subPanel = new JPanel(new GridBagLayout());
      subPanel.setOpaque(false);
      constraints.gridx = 0; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      JLabel label;
      subPanel.add(label = new JLabel("Alarme blocage clavier: "), constraints);
      constraints.gridx = 1; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      subPanel.add(alarmCombo = new JComboBox(
        new String[] { "Désactivée", "Activée" }), constraints);
      constraints.gridx = 0; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      // The three option rows go to gridy 0, 1 and 2 of generalPanel, which stacks them
      // vertically.
      generalPanel.add(subPanel, constraints);
      String tip = "<html>Si l'alarme est activée, lors de la saisie successive de X codes"
        + " erronés, le clavier est bloqué et<br>une sonnerie d'alarme est émise par le portier"
        + " pendant 30 secondes.<br>Si l'alarme est désactivée, le clavier est bloqué, mais aucun"
        + " son particulier n'est émis.</html>";
      label.setToolTipText(tip);
      alarmCombo.setToolTipText(tip);

      subPanel = new JPanel(new GridBagLayout());
      subPanel.setOpaque(false);
      constraints.gridx = 0; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      subPanel.add(label = new JLabel("Nombre d'erreurs avant blocage: "), constraints);
      constraints.gridx = 1; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      // The tooltip below states that a value of 0 turns keypad locking off.
      subPanel.add(errorCountField = new UpDownSelector(255, 0, 255, 1, 1, 0, 3), constraints);
      constraints.gridx = 0; constraints.gridy = 1;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      generalPanel.add(subPanel, constraints);
      tip = "<html>Indiquez le nombre de codes erronés successifs qu'il est possible de saisir"
        + " avant de provoquer un blocage du clavier.<br>Indiquez la valeur 0 pour désactiver le"
        + " blocage clavier (jamais de blocage)</html>";
      label.setToolTipText(tip);
      errorCountField.setToolTipText(tip);

      subPanel = new JPanel(new GridBagLayout());
      subPanel.setOpaque(false);
      constraints.gridx = 0; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      subPanel.add(label = new JLabel("<html>Durée du premier blocage: </html>"), constraints);
      constraints.gridx = 1; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      // The "mn" label at gridx 2 puts the unit just to the right of the selector.
      subPanel.add(blockDurationField = new UpDownSelector(10, 1, 10, 1, 1, 0, 2), constraints);
      constraints.gridx = 2; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      subPanel.add(new JLabel("mn"), constraints);
      constraints.gridx = 0; constraints.gridy = 2;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      generalPanel.add(subPanel, constraints);
      tip = "<html>Indiquez pendant combien de minutes le clavier sera bloqué après la saisie"
        + " successive de X codes erronés.<br>Toute saisie erronnée de plus après le déblocage provoquera"
        + " un nouveau blocage pour une durée double,<br> et ce jusqu'à la saisie d'un code valide"
        + " qui ré-initialise le processus.</html>";
      label.setToolTipText(tip);
      blockDurationField.setToolTipText(tip);

    advancedPanel = new JPanel(new GridBagLayout());
    advancedPanel.setOpaque(false);
    advancedPanel.setPreferredSize(new Dimension(400, 200));

      subPanel = new JPanel(new GridBagLayout());
      subPanel.setOpaque(false);
      constraints.gridx = 0; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      subPanel.add(label = new JLabel("Base de numération: "), constraints);
      constraints.gridx = 1; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      // The tooltip states that this value must match the one used by the code generation
      // software, and that 14 is usual.
      subPanel.add(baseField = new UpDownSelector(36, 2, 36, 1, 1, 0, 2), constraints);
      constraints.gridx = 0; constraints.gridy = 0;
      constraints.gridwidth = 1; constraints.gridheight = 1;
      advancedPanel.add(subPanel, constraints);
      tip = "<html>Indique combien de symboles distincts peut comporter un code.<br>Il s'agit du"
        + " nombre de touches du clavier de votre portier, sans<br>compter les touches COR et VAL"
        + " qui n'entrent pas dans la<br>composition des codes.<br>Ce paramètre doit être identique"
        + " dans le portier et dans le logiciel<br>de génération des codes sans quoi le système ne"
        + " fonctionnera pas.<br><br>Sur la plupart des portiers, la valeur correcte est 14.</html>";
      label.setToolTipText(tip);
      baseField.setToolTipText(tip);

    // Définition du panneau à onglets
    tabs = new JTabbedPane();
      subPanel.setOpaque(false);
      tabs.addTab("Paramètres généraux", null, generalPanel, "Gestion des paramètres g\u00e9n\u00e9raux");
      tabs.addTab("Paramètres avancés", null, advancedPanel, "Gestion des paramètres avancés");
    constraints.gridx = 0; constraints.gridy = 0;
    constraints.gridwidth = 1; constraints.gridheight = 1;
    constraints.insets = new Insets(10, 10, 10, 10);
    // The tabs take row 0 of the content pane and the button panel takes row 2. GridBagLayout
    // gives no height to the empty row 1, so the buttons sit directly below the tabs.
    contentPanel.add(tabs, constraints);

    // Position des boutons OK et Annuler
    subPanel = new JPanel(new GridBagLayout());
    subPanel.setOpaque(false);
    constraints.insets = new Insets(10, 10, 10, 10);
    constraints.fill = GridBagConstraints.BOTH;
    // Weights are set back to 1 here so the OK and Cancel buttons share the extra width of their
    // row evenly.
    constraints.weighty = constraints.weightx = 1F;
    constraints.gridx = 0; constraints.gridy = 0;
    constraints.gridwidth = 1; constraints.gridheight = 1;
    subPanel.add(okButton = new JButton("OK"), constraints);
    constraints.gridx = 1; constraints.gridy = 0;
    constraints.gridwidth = 1; constraints.gridheight = 1;
    subPanel.add(cancelButton = new JButton("Annuler"), constraints);
    constraints.gridx = 0; constraints.gridy = 2;
    constraints.gridwidth = 1; constraints.gridheight = 1;
    contentPanel.add(subPanel, constraints);

    // The dialog itself is the listener, and actionPerformed tells the two buttons apart by event
    // source.
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);

    // pack must come before centering because centerOnScreen uses the current size. For example, a
    // 1920x1080 screen and a 440x300 dialog give location (740, 390).
    pack();
    centerOnScreen();
  }
  /**
   * Implémente loadSettings (hérité de la classe abstraite BaseDialog) pour
   * initialiser la boite de dialogue avec les paramètres du portier.
   */
  protected final void loadSettings() {
    try {
      // The selectors hold float values. Here they are set straight from the device's current
      // values, which are also the reference that actionPerformed compares against later.
      errorCountField.value = (float)parent.portier.getByte90();
      blockDurationField.value = (float)parent.portier.getByte92();
      baseField.value = (float)parent.portier.getByte27();
      // Index 1 ("Activée") stands for a set flag and index 0 for a cleared one. actionPerformed
      // relies on this same mapping.
      alarmCombo.setSelectedIndex(
        parent.portier.isByte154Set() ? 1 : 0);
      // The advanced tab stays visible but can only be selected when the "ModeAvance" parameter
      // equals 1.
      tabs.setEnabledAt(tabs.indexOfComponent(advancedPanel),
        1 ==
          org.common.core.util.CryptoUtil.getParameter("ModeAvance")
      );

      // setVisible on this modal dialog blocks until the dialog is hidden, so the constructor
      // returns only after OK or Cancel closes it. If any read above throws, this line is skipped
      // and the dialog never opens. Only the error message box is shown.
      this.setVisible(true);
    } catch(Exception e) {
      logger.log(org.apache.log4j.Level.ERROR, "Erreur lors de l'initialisation: " + e.getMessage());
      javax.swing.JOptionPane.showMessageDialog(this,
        "<html>Erreur lors de l'initialisation:<br>" + e.getMessage() + "</html>",
        "Erreur",
        javax.swing.JOptionPane.ERROR_MESSAGE
      );
    }
  }
  /**
   * Implémente actionPerformed (hérité de l'interface ActionListener) afin de traiter
   * les clics sur OK et sur Annuler.
   */
  public final void actionPerformed(java.awt.event.ActionEvent evt) {
    // Cancel closes the dialog without writing anything to the device.
    if (evt.getSource().equals(cancelButton)) {
      logger.log(org.apache.log4j.Level.ERROR, "Opération annulée par l'utilisateur: Aucun paramètre clavier modifié.");
      setVisible(false);
      dispose();
      return;
    } else if (evt.getSource().equals(okButton)) {
      try {
        // The selector value is cast to int by truncation before the comparison. Only a differing
        // value is written. For example, if the stored value is 3 and the field holds 5.0, the
        // code logs "3 -> 5" and calls setByte90(5).
        if (parent.portier.getByte90() != (int)errorCountField.value) {
          logger.log(org.apache.log4j.Level.DEBUG, "Modification du nombre de codes erronés avant blocage: "
            + parent.portier.getByte90() + " -> " + (int)errorCountField.value);
          parent.portier.setByte90((int)errorCountField.value);
        }
        if (parent.portier.getByte92() != (int)blockDurationField.value) {
          logger.log(org.apache.log4j.Level.DEBUG, "Modification de la durée du blocage: "
            + parent.portier.getByte92() + " -> " + (int)blockDurationField.value);
          parent.portier.setByte92((int)blockDurationField.value);
        }
        if (parent.portier.getByte27() != (int)baseField.value) {
          logger.log(org.apache.log4j.Level.DEBUG, "Modification de la base de numération: "
            + parent.portier.getByte27() + " -> " + (int)baseField.value);
          parent.portier.setByte27((int)baseField.value);
        }
        // The XOR is true only when the stored flag and the selection differ. For example, a flag
        // that is set with index 0 selected gives true ^ false = true, which leads to
        // setByte154(false).
        if (parent.portier.isByte154Set() ^ (alarmCombo.getSelectedIndex() == 1)) {
          logger.log(org.apache.log4j.Level.DEBUG, (alarmCombo.getSelectedIndex() == 1)
            ? "Activation de l'alarme blocage clavier" : "Désactivation de l'alarme blocage clavier");
          parent.portier.setByte154(alarmCombo.getSelectedIndex() == 1);
        }
      } catch(Exception e) {
        // The first write that fails stops the ones after it. Writes made earlier in the block are
        // not undone.
        logger.log(org.apache.log4j.Level.ERROR, "Erreur lors de la sauvegarde: " + e.getMessage());
        javax.swing.JOptionPane.showMessageDialog(this,
          "<html>Erreur lors de la sauvegarde:<br>" + e.getMessage() + "</html>",
          "Erreur",
          javax.swing.JOptionPane.ERROR_MESSAGE
        );
        // Returning here keeps the dialog open after a save error, so the user can try OK again or
        // press Cancel.
        return;
      }
      // This line and the close are reached only when every write above succeeded.
      logger.log(org.apache.log4j.Level.ERROR, "Paramètres clavier modifiés avec succès.");
      // Hiding the dialog ends the blocking setVisible call in loadSettings, and dispose releases
      // its native window resources.
      setVisible(false);
      dispose();
      return;
    }
  }
}
