package velmedex.pekatres;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Indicateur de tension et d'état des piles.
 */
public final class BatteryGauge
	extends JComponent implements MouseListener {
	
	
	
	// Journal des opérations
	private final static org.apache.log4j.Logger log =
		AppLog.configure(org.apache.log4j.Logger.getLogger(
			new Throwable().getStackTrace()[0].getClassName()));
	
	
	
	// Couleurs de remplissage de la jauge
	private Color	gradientColors[] = new Color[]{
									new Color(255, 0, 0),
									new Color(227, 28, 0),
									new Color(198, 57, 0),
									new Color(170, 85, 0),
									new Color(142, 113, 0),
									new Color(113, 142, 0),
									new Color(85, 170, 0),
									new Color(57, 198, 0),
									new Color(28, 227, 0),
									new Color(0, 255, 0)};
	
	// Niveau de charge de la pile (0 à 100)
	private int 	level = 10;
	// Niveau de tension de pile
	private float	voltage = 1.5f;
	// Mode de présentation des informations
	private boolean showPercent = true;
	
	// Images
	private static Image batteryImage;
	/**
	 * This image is per instance because setLevel replaces it with a rescaled copy. The battery
	 * outline is static and loaded only once.
	 */
	private Image darkImage;
	// Image sombre d'origine, jamais redimensionnée
	private Image darkSource;
	
	
	
	/**
	 * Constructeur de l'indicateur de tension de pile
	 */
	public BatteryGauge(){
		super();
		// The fixed 50x120 size matches the hard-coded drawing coordinates in paintComponent.
		Dimension dims = new Dimension(50, 120);
		setSize(dims);
		setPreferredSize(dims);
		setMinimumSize(dims);
		setMaximumSize(dims);
		// Chargement des images
		if (batteryImage == null)
			batteryImage = ImageLoader.loadImage("images/battery.gif", this);
		darkSource = ImageLoader.loadImage("images/darker.gif", this);
		darkImage = darkSource;
		// Ecouteurs d'évènements
		addMouseListener(this);
	}
	
	
	
	/**
	 * Réglage du niveau de tension de la pile
	 * 
	 * @param levelV Niveau de voltage de la pile
	 */
	public final void setVoltage(final float levelV){
		voltage = levelV;
		repaint();
	}
	
	
	
	/**
	 * Réglage du niveau de la pile
	 *
	 * @param levelP Niveau de la pile, de 0 à 100
	 */
	public final void setLevel(final int levelP){
		// The level is clamped to 0..100. For example, 130 becomes 100 and -5 becomes 0.
		if (levelP > 100) level = 100;
		else if (levelP < 0) level = 0;
		else level = levelP;
		// At level 0 nothing is overlaid, so no rescale is done.
		if (level > 0){
			// Redimensionnement de l'image sombre
			darkImage = darkSource.getScaledInstance(44, level, Image.SCALE_SMOOTH);
			try {
				// Attente du chargement de l'image redimensionnée
				MediaTracker tracker = new MediaTracker(this);
				tracker.addImage(darkImage, 0);
				// This blocks until the scaled image is ready, so painting never draws a partly
				// built overlay.
				tracker.waitForAll();
			} catch (Exception e){
				log.log(org.apache.log4j.Level.ERROR,
					"Erreur lors du re-dimensionnement de l'image "
						+ "\"darker\":" + e.getMessage());
			}
		}
		repaint();
	}
	
	
		
	/**
	 * Peinture de l'indicateur de niveau de pile
	 *
	 * @param g Contexte graphique à utiliser pour la peinture
	 */
	@Override
	protected final void paintComponent(final Graphics g){
		
		// Préparation du contexte graphique
		Graphics2D g2d = (Graphics2D) g;
		// Each colour covers 10 levels: 1..10 map to index 0 (red) and 91..100 to index 9 (green).
		// Level 0 also maps to 0, because -1/10 truncates to 0.
		g2d.setColor(gradientColors[(level - 1) / 10]);
		
		// Peinture du fond
		g2d.drawImage(batteryImage, 0, 0, null);
		
		// Peinture du niveau effectif de la pile
		if (level > 0){
			// The fill rises from y=115. For example, level 100 covers y 15..115 and level 40
			// covers 75..115.
			g2d.fillRect(3, 115 - level, 44, level);
		}
		
		// Peinture du texte
		String drawString;
		if (showPercent) drawString = level + "%";
		else drawString =  voltage + "v";
		g2d.setFont(g2d.getFont().deriveFont(Font.BOLD));
		g2d.setColor(Color.BLACK);
		Rectangle2D stringBounds = 
			g2d.getFont().getStringBounds(
				drawString, g2d.getFontRenderContext());
		// The text is centred on about (25, 60), the middle of the 50-pixel-wide gauge.
		g2d.drawString(
			drawString,
			(int) (25 - stringBounds.getWidth() / 2),
			(int) (60 + stringBounds.getHeight() / 2));
		
		// Dessin de l'image sombre
		if (level > 0){
			// The dark image is blended at 50% over the fill to shade it.
			g2d.setComposite(
				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			g2d.drawImage(darkImage, 3, 115 - level, null);
		}
			
	}
	
	
		
	/** 
	 * Traitement de l'évènement <i>mouseClick</i>.
	 * 
	 * @param evt Evènement à l'origine de l'appel de cette méthode par la JVM.
	 */
	@Override
	public final void mouseClicked(final MouseEvent evt){
		// A click toggles between showing the percentage and showing the voltage.
		showPercent = !showPercent;
		repaint();
	}
	
	
	
	/** 
	 * Traitement de l'évènement <i>mousePressed</i>.
	 * 
	 * @param evt Evènement à l'origine de l'appel de cette méthode par la JVM.
	 */
	@Override
	public final void mousePressed(final MouseEvent evt){}
	
	
	
	/** 
	 * Traitement de l'évènement <i>mouseReleased</i>.
	 * 
	 * @param evt Evènement à l'origine de l'appel de cette méthode par la JVM.
	 */
	@Override
	public final void mouseReleased(final MouseEvent evt){}
	
	
	
	/** 
	 * Traitement de l'évènement <i>mouseEntered</i>.
	 * 
	 * @param evt Evènement à l'origine de l'appel de cette méthode par la JVM.
	 */
	@Override
	public final void mouseEntered(final MouseEvent evt){}
	
	
	
	/** 
	 * Traitement de l'évènement <i>mouseExited</i>.
	 * 
	 * @param evt Evènement à l'origine de l'appel de cette méthode par la JVM.
	 */
	@Override
	public final void mouseExited(final MouseEvent evt){}
	
	
	
}
