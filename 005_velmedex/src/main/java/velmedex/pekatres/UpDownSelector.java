/*
 * A numeric spinner drawn as the formatted value with up and down triangles to its left. Pressing
 * the upper or lower half of the arrow strip steps value by step times multiplier, wrapping
 * between minimum and maximum. The press also schedules a SelectorRepeatTask that keeps stepping
 * every 100 ms after a 500 ms delay, and releasing the button cancels it. That task reads and
 * changes value and the pressed flags directly, which is why they are not private.
 */
package velmedex.pekatres;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.Timer;

public final class UpDownSelector extends javax.swing.JComponent implements
        MouseListener {

    public int multiplier;
    public float minimum, maximum, step;
    public float value;

    /**
     * decimals is the number of digits after the point; width is the minimum number of digits
     * before it, zero-padded in toString.
     */
    private int decimals = 2;
    private int width = 2;

    protected boolean upPressed = false;
    protected boolean downPressed = false;

    /**
     * A daemon timer, so a running repeat does not keep the JVM alive.
     */
    private Timer repeatTimer = new Timer("UpDownSelecterTimer", true);


    public UpDownSelector(float value, float minimum, float maximum, float step, int minWidth, int decPlaces, int decMinWidth) {

        this.minimum = minimum;
        this.maximum = maximum;
        this.multiplier = 1;
        this.step = step;

        this.value = value;
        this.decimals = decPlaces;
        this.width = decMinWidth;

        setFont(new Font("Monospaced", Font.BOLD, 16));

        updateSize();

        addMouseListener(this);

    }


    private void updateSize() {

        Dimension size;

        try {
            // Before the component is displayable getGraphics returns null, and the resulting
            // exception selects the fallback size: 40 by 28 with width 2 and decimals 2.
            Graphics2D g = (Graphics2D) getGraphics();
            g.setFont(getFont());
            Rectangle2D bounds = g.getFont().getStringBounds(toString(),
                    g.getFontRenderContext());
            // Half the text height plus 2 px is added for the arrow strip, which matches the x
            // where paintComponent starts the text.
            size = new Dimension((int) (bounds.getWidth()
                    + (bounds.getHeight() / 2) + 2),
                    (int) bounds.getHeight());
            g.dispose();
        }
        catch (Exception e) {
            size = new Dimension(10 * (width + decimals), 14 * 2);
        }

        setSize(size);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);

    }

    @Override
    protected final void paintComponent(Graphics gg) {

        Graphics2D g = (Graphics2D) gg;

        // Re-measured on every paint because the text width changes with value.
        updateSize();

        Dimension dim = getSize();
        // The height sets both the arrow strip width, scale / 2, and the text baseline.
        int scale = (int) dim.getHeight();

        gg.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
        g.drawString(toString(), scale / 2 + 2, scale
                - g.getFontMetrics().getDescent());

        gg.setColor((isEnabled()) ?
                (upPressed) ?
                        Color.RED
                        : Color.DARK_GRAY
                : Color.GRAY
        );

        // The up triangle has its apex at (scale/4, 0) and its base at y scale/2 - 1. The down
        // triangle mirrors it, with its apex at scale - 1 and its base at scale/2 + 1, leaving a 2
        // px gap.
        int xs[] = new int[3];
        xs[0] = scale / 4;
        xs[1] = scale / 2;
        xs[2] = 0;
        int ys[] = new int[3];
        ys[0] = 0;
        ys[1] = scale / 2 - 1;
        ys[2] = scale / 2 - 1;
        gg.fillPolygon(xs, ys, 3);

        gg.setColor((isEnabled()) ?
                (downPressed) ?
                        Color.RED
                        : Color.DARK_GRAY
                : Color.GRAY
        );

        int ys2[] = new int[3];
        ys2[0] = scale - 1;
        ys2[1] = scale / 2 + 1;
        ys2[2] = scale / 2 + 1;
        gg.fillPolygon(xs, ys2, 3);
    }


    @Override
    public final String toString() {

        String toDisplay;
        // Zeros are appended so enough decimals always exist, then the string is cut without
        // rounding. With value 3.5, decimals 2 and width 2, the cut at 1 + 2 + 1 gives 3.50,
        // padded to 03.50; with decimals 0 the point is dropped, giving 03.
        String fullstring = value + "000000000000000000";

        int commaPlace = fullstring.indexOf(".");
        toDisplay = fullstring.substring(0, commaPlace + decimals
                + ((decimals > 0) ? 1 : 0));

        while (toDisplay.length() < width + decimals
                + ((decimals != 0) ? 1 : 0))
            toDisplay = "0" + toDisplay;

        return toDisplay;
    }


    @Override
    public final void mousePressed(MouseEvent mouse) {

        if (!isEnabled())
            return;

        int x = mouse.getX();
        int y = mouse.getY();

        int scale = this.getSize().height;

        // A press outside the left strip, or at exactly y = scale / 2, changes nothing and starts
        // no timer.
        if (x > 0 && x < (scale / 2)) {
            if (y > 0 && y < (scale / 2)) {
                value += step * multiplier;
                // With minimum 0, maximum 10 and step 1, stepping up from 10 gives 11, which wraps
                // to 0 + (11 - 10 - 1) = 0.
                if (value > maximum)
                    value = minimum + (value - maximum - step);
                upPressed = true;
            }
            else if (y > scale / 2 && y < scale) {
                value -= step * multiplier;
                if (value < minimum)
                    value = maximum - (minimum - value - step);
                downPressed = true;
            }
        }

        // Scheduled only when an arrow is pressed; the task only acts while a pressed
        // flag is set.
        if (upPressed || downPressed)
            repeatTimer.scheduleAtFixedRate(new SelectorRepeatTask(this), 500, 100);

        repaint();
    }

    @Override
    public final void mouseReleased(MouseEvent mouse) {

        if (!isEnabled())
            return;

        if (downPressed || upPressed) {
            // A cancelled Timer cannot take new tasks, so a fresh one is created for the next
            // press.
            repeatTimer.cancel();
            repeatTimer = new Timer("UpDownSelecterTimer", true);

            upPressed = false;
            downPressed = false;
        }

        repaint();

    }


    @Override
    public final void mouseEntered(MouseEvent arg0) {
    }

    @Override
    public final void mouseExited(MouseEvent arg0) {
    }

    @Override
    public final void mouseClicked(MouseEvent arg0) {
    }

}
