package velmedex.pekatres;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panneau avec une image de fond et, si activée, une image semi-transparente au centre.
 */
final class ImagePanel extends JPanel {
    
    private Image background = null;
    private Image overlay = null;
    public boolean overlayEnabled = false;
    
    public ImagePanel(Image bg, Image ol) {
        super(new GridBagLayout(), true);
        background = bg;
        overlay = ol;
    }

    /**
     * Graphisme à utiliser pour ce panneau.
     */
    public final void paintComponent(Graphics grphcs) {
        // Each image draw is guarded, so a missing image leaves the area blank instead of stopping
        // the paint.
        Graphics2D g2 = (Graphics2D) grphcs;
        // The parent paint runs first, so that an opaque panel fills its background colour under
        // the images and not over them.
        super.paintComponent(g2);
        try {

            g2.drawImage(background, 0, 0, this.getWidth(), this.getHeight(), this);
        } catch(Exception e) {
        }
        if (overlayEnabled) {
            Composite old = g2.getComposite();
            // The overlay is drawn at 20% opacity, centred at a fixed 250 by 225 size. The old
            // composite is restored afterwards so later painting stays opaque.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    0.2f));
            try {
                g2.drawImage(overlay, (this.getWidth() - 250) / 2,
                        (this.getHeight() - 225) / 2, 250, 225, this);
            } catch (Exception e) {}
            g2.setComposite(old);
        }
    }
}
