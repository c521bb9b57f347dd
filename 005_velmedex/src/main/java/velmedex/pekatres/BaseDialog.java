package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Cette classe représente une classe dont chaque classe de boite de dialogue
 * devra hériter afin de bénéficier de certaines fonctionnalités. Elle dispose
 * notamment d'un panneau de contenu qui prend en charge le fond d'écran.
 * Ses classes descendantes devront définir les méthodes buildUi et loadSettings.
 */
public abstract class BaseDialog extends JDialog implements ActionListener {
  protected Pekatres parent;
  protected Image background;
  /**
   * Les contraintes de l'agencement du panneau de contenu (GridBagLayout).
   */
  protected final GridBagConstraints constraints = new GridBagConstraints();
  /**
   * Le panneau de contenu de la boite de dialogue.
   */
  protected JPanel contentPanel;

  /**
   * Constructeur. Se charge d'initialiser les contraintes pour
   * le réagencement du panneau de contenu, définit le panneau de contenu,
   * construit l'interface via buildUi et initialise la boite de dialogue
   * en fonction des paramètres actuels, via l'appel à loadSettings.
   */
  public BaseDialog(Pekatres parent, String title) {
    // The dialog is modal, so setVisible(true) blocks until it is hidden.
    super(parent, title, true);
    this.parent = parent;
    Image icon = parent.icon;
    background = parent.background;
    constraints.fill = GridBagConstraints.BOTH;
    // Defaults shared by all subclasses; they may overwrite these constraints freely, as the
    // object is reused for every add.
    constraints.weighty = constraints.weightx = 1F;
    constraints.insets = new Insets(10, 10, 10, 10);
    constraints.anchor = GridBagConstraints.CENTER;

    // The boolean passed here is ignored by BackgroundPanel.
    contentPanel = new BackgroundPanel(this, new GridBagLayout(), true);
    contentPanel.setOpaque(false);

    setContentPane(contentPanel);

    // buildUi and loadSettings run from the super constructor, before the subclass field
    // initialisers; subclass fields must not rely on their declared initial values there.
    buildUi();
    loadSettings();
  }
  /**
   * Centre la boite de dialogue sur l'écran. Doit être applé après l'appel à
   * pack() ou à setVisible() afin que la boite de dialogue ait une taille déjà
   * définie qui puisse être prise en compte lors du calcul de position.
   */
  protected final void centerOnScreen() {
    // Must run after the size is known: with a size of 0 the top-left corner, not the centre,
    // lands at the middle of the screen.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation(
      (int)((screenSize.getWidth() - getWidth()) / 2),
      (int)((screenSize.getHeight() - getHeight()) / 2)
    );
  }
  /**
   * Méthode destinée à contenir la construction de l'interface graphique de
   * la boite de dialogue. Sera automatiquement appelé au moment de l'initialisation.
   */
  protected abstract void buildUi();
  /**
   * Méthode destinée à contenir la relecture des paramètres et l'initialisation
   * de la boite de dialogue en fonction de ceux-ci. Sera automatiquement appelé
   * au moment de l'initialisation.
   */
  protected abstract void loadSettings();
}
