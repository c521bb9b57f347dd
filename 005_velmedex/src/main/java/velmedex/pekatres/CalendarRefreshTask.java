package velmedex.pekatres;

import java.util.TimerTask;

import velmedex.date.DateTime;

/**
 * Remet le calendrier à l'heure courante à chaque exécution.
 */
final class CalendarRefreshTask extends TimerTask {
	private final CalendarWidget widget;

	CalendarRefreshTask(CalendarWidget widget) {
		this.widget = widget;
	}

	@Override
	public void run() {
		widget.setCalendar(new DateTime());
	}
}
