/*
 * Mouse listener for the journal list that enables the delete item only when a row is selected. It
 * shows the panel's popup menu on either press or release, whichever the platform treats as the
 * popup trigger.
 */
package velmedex.pekatres;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class JournalMouseHandler extends MouseAdapter {

	private JournalPanel panel;

	JournalMouseHandler(final JournalPanel journalPanel) {
		super();
		panel = journalPanel;
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		handlePopup(e);
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		handlePopup(e);
	}

	private void handlePopup(final MouseEvent e) {
		panel.deleteItem.setEnabled(panel.journalList.getSelectedIndex() != -1);

		if(e.isPopupTrigger()) {
			panel.popupMenu.show(e.getComponent(),e.getX(),e.getY());
		}
	}
}
