package velmedex.pekatres;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.Timer;

import javax.swing.JComponent;

import velmedex.date.DateTime;

/**
 * Cette classe représente le module "Calendrier" de Pekatres.
 */
public final class CalendarWidget extends JComponent implements MouseListener {
  /**
   * La date et l'heure courantes.
   */
  protected DateTime calendar = new DateTime();

  /**
   * L'image de fond du module.
   */
  private static Image calendarImage;

  /**
   * Les images de chiffres.
   */
  private static Image[] digitImages = new Image[10];

  /**
   * L'image du séparateur de chiffres.
   */
  private static Image digitSeparatorImage;


  /**
   * ActionListener qui recevra les évènements déclenchés par ce composant.
   */
  private ActionListener actionListener;

  /**
   * The fixed 120x120 size matches the coordinates hard-coded in paintComponent.
   */
  public CalendarWidget() {
    Dimension size = new Dimension(120,120);
    setSize(size);
    setPreferredSize(size);
    setMinimumSize(size);
    setMaximumSize(size);

    // Images are static and loaded only once, by the first widget built; later instances reuse
    // them.
    if (null == calendarImage)
      calendarImage = ImageLoader.loadImage("images/calendar.gif", this);
    if (null == digitSeparatorImage)
      digitSeparatorImage = ImageLoader.loadImage("images/digit_sep.gif", this);
    for(int i = 0; i < 10; i++)
      if (null == digitImages[i])
        digitImages[i] = ImageLoader.loadImage("images/digit" + i + ".gif", this);

    // The timer thread is a daemon, so it never keeps the JVM alive; it starts at once and fires
    // every 1000 ms, and nothing here ever cancels it.
    new Timer(true).scheduleAtFixedRate(
      new CalendarRefreshTask(this), 0, 1000);

    addMouseListener(this);
  }
  /**
   * Définit la date et l'heure courantes
   * @param calendar La date et l'heure à définir.
   */
  public final void setCalendar(DateTime calendar) {
    // No null check: a null calendar makes the next paint throw.
    this.calendar = calendar;
    repaint();
  }
  /**
   * Redéfinition de la méthode de rendu de composant pour Swing, afin de prendre en
   * charge le dessin du calendrier.
   * @param g Le contexte graphique du composant.
   */
  protected final void paintComponent(Graphics g) {
    Graphics2D g2;
    Rectangle2D drawnText;
    g2 = (Graphics2D)g;
    g2.drawImage(calendarImage, 0, 0, null);
    // The bold 16-point font is derived from the current one; the date line below switches to 20
    // points.
    g2.setFont(g2.getFont().deriveFont(Font.BOLD).deriveFont(16F));

    String year = calendar.getYear() + "";
    drawnText = g2.getFont().getStringBounds(year, g2.getFontRenderContext());
    // Text is centred horizontally on x=60, half of the 120-pixel width, and vertically around
    // y=24.
    g2.drawString(year,
      (int)(60 - drawnText.getWidth() / 2),
      (int)(24 + drawnText.getHeight() / 2)
    );

    String[] monthNames = { "Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet",
                            "Août", "Septembre", "Octobre", "Novembre", "Décembre" };
    // getMonth() is taken as 1-based (1 = January); 0 or 13 would throw
    // ArrayIndexOutOfBoundsException.
    String month = monthNames[calendar.getMonth()-1] + "";
    drawnText = g2.getFont().getStringBounds(month, g2.getFontRenderContext());
    g2.drawString(month,
      (int)(60 - drawnText.getWidth() / 2),
      (int)(72 + drawnText.getHeight() / 2)
    );

    String[] fullNames = new String[] { "Lun.", "Mar.", "Mer.", "Jeu.", "Ven.", "Sam.", "Dim." };
    g2.setFont(g2.getFont().deriveFont(Font.BOLD).deriveFont(20F));
    // dayOfWeek() is used as a 0-based index with 0 = Monday; any value outside 0..6 throws.
    String fullDate = fullNames[calendar.dayOfWeek()] + " "
      + calendar.getDay();
    drawnText = g2.getFont().getStringBounds(fullDate, g2.getFontRenderContext());
    g2.drawString(fullDate,
      (int)(60 - drawnText.getWidth() / 2),
      (int)(50 + drawnText.getHeight() / 2)
    );

    // Dessine l'heure (hh:mm:ss) avec les séparateurs
    g2.drawImage(digitImages[calendar.getHour() / 10], 12, 98, null);
    // Each two-digit field is split into tens and units; for 14 h, digitImages[1] is drawn at x=12
    // and digitImages[4] at x=27. Values of 100 or more would index past digit9.
    g2.drawImage(digitImages[calendar.getHour() % 10], 27, 98, null);
    g2.drawImage(digitSeparatorImage, 40, 98, null);
    g2.drawImage(digitImages[calendar.getMinute() / 10], 46, 98, null);
    g2.drawImage(digitImages[calendar.getMinute() % 10], 61, 98, null);
    g2.drawImage(digitSeparatorImage, 76, 98, null);
    g2.drawImage(digitImages[calendar.getSecond() / 10], 82, 98, null);
    g2.drawImage(digitImages[calendar.getSecond() % 10], 97, 98, null);
  }
  /**
   * Ne fait rien
   */
  public final void mousePressed(MouseEvent e) {}
  /**
   * Ne fait rien
   */
  public final void mouseReleased(MouseEvent e) {}
  /**
   * Ne fait rien
   */
  public final void mouseEntered(MouseEvent e) {}
  /**
   * Ne fait rien
   */
  public final void mouseExited(MouseEvent e) {}
  /**
   * Génère un évènement sur l'actionListener lors d'un clic sur le composant.
   */
  public final void mouseClicked(MouseEvent e) {
    // Only a single listener is kept; with none set, clicks are ignored.
    if (actionListener != null)
      actionListener.actionPerformed(new ActionEvent(this,
        ActionEvent.ACTION_PERFORMED, "Mouse clicked"
      ));
  }
  /**
   * Définit l'ActionListener qui recevra les évènements déclenchés par ce composant.
   * @param listener L'ActionListener qui recevra les évènements.
   */
  public final void setActionListener(ActionListener listener) {
    actionListener = listener;
  }
}
