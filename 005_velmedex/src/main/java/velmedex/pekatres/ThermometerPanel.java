/*
 * Draws a fixed 50 by 120 pixel thermometer. A bulb and a column take their colour and height from
 * the temperature, the value and °C are centred in the bulb, and a shared thermometer image is
 * laid over them at half opacity. setTemperature clamps the value to -40..60 and repaints.
 */
package velmedex.pekatres;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;


public final class ThermometerPanel extends javax.swing.JComponent {


	private float temperature = 50;
	private static Image thermometerImage = null;
	/**
	 * 21 colours from blue through green to red, indexed by (temperature + 40) / 5, which runs
	 * from 0 to 20 over the clamped range.
	 */
	private static final Color colors[] = { new Color(0, 0, 255),
			new Color(0, 28, 227), new Color(0, 57, 198),
			new Color(0, 85, 170), new Color(0, 113, 142),
			new Color(0, 142, 113), new Color(0, 170, 85),
			new Color(0, 198, 57), new Color(0, 227, 28), new Color(0, 255, 0),
			new Color(0, 255, 0), new Color(28, 227, 0), new Color(57, 198, 0),
			new Color(85, 170, 0), new Color(113, 142, 0),
			new Color(142, 113, 0), new Color(170, 85, 0),
			new Color(198, 57, 0), new Color(227, 28, 0), new Color(255, 0, 0),
			new Color(255, 0, 0) };


	public ThermometerPanel() {
		Dimension size = new Dimension(50, 120);
		setSize(size);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);

		// The image is static, so only the first instance loads it.
		if (thermometerImage == null)
			thermometerImage = ImageLoader.loadImage("images/thermometer.gif",
					this);
	}


	/**
	 * The clamp keeps the colour index inside the array used by paintComponent.
	 */
	public final void setTemperature(float temperature) {
		if (temperature < -40)
			this.temperature = -40;
		else if (temperature > 60)
			this.temperature = 60;
		else
			this.temperature = temperature;

		repaint();
	}


	@Override
	protected final void paintComponent(Graphics gg) {

		Graphics2D g = (Graphics2D) gg;


		// At 20 °C the index is 60, giving colors[12] and a column 38 px high whose top is at y
		// 36; at 60 °C the column is 64 px high, top at y 10.
		int colorIndex = (int) (temperature + 40);
		g.setColor(colors[colorIndex / 5]);

		gg.fillOval(2, 72, 46, 46);

		gg.fillRect(17, (int) (74 - (0.64 * colorIndex)), 15,
				(int) (0.64 * colorIndex));

		g.setColor(Color.BLACK);
		g.setFont(g.getFont().deriveFont(Font.BOLD).deriveFont(12f));

		String message = new StringBuilder().append(temperature).toString();
		Rectangle2D bounds = g.getFont().getStringBounds(message,
				g.getFontRenderContext());
		g.drawString(message, (int) (25 - (bounds.getWidth() / 2)) + 0,
				(int) (86 + (bounds.getHeight() / 2)));
		message = "\u00B0C";
		bounds = g.getFont().getStringBounds(message, g.getFontRenderContext());
		g.drawString(message, (int) (25 - (bounds.getWidth() / 2)) + 0,
				(int) (86 + 16 + (bounds.getHeight() / 2)));

		// Set after the text is drawn so that only the overlaid image is translucent.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g.drawImage(thermometerImage, 0, 0, null);

	}

}
