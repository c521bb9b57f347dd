package velmedex.pekatres;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Cette classe représente le panneau de contenu des boites de dialogues. Elle a pour
 * particularité de pouvoir dessiner, sous les autres composants, un fond personnalisé
 * au format d'image.
 */
final class BackgroundPanel extends JPanel {
  private BaseDialog dialog;
  /**
   * Constructeur. Prend en paramètre la boite de dialogue dont le fond doit être
   * dessiné, un gestionnaire d'agencement et une valeur booléenne (ignorée : le
   * double-buffering est toujours actif sur ce composant).
   */
  BackgroundPanel(BaseDialog dialog, LayoutManager layout, boolean isDoubleBuffered) {
    // Double buffering is forced on whatever isDoubleBuffered says.
    super(layout, true);
    this.dialog = dialog;
  }
  /**
   * Redéfinition de la méthode de rendu de composant pour Swing, afin de prendre en
   * charge correctement l'image de fond.
   * @param g Le contexte graphique du composant.
   */
  public final void paintComponent(Graphics g) {
    // The background is stretched to the panel's current size on each paint; a null image draws
    // nothing.
    if (dialog.background != null)
      g.drawImage(dialog.background, 0, 0, getWidth(), getHeight(), this);
    // The panel is not opaque, so super.paintComponent does not cover the image.
    super.paintComponent(g);
  }
}
