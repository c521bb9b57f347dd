package velmedex.pekatres;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from a test as a user would: waits for a component to show, then
 * acts on it on the event thread. A click is queued, never waited for, because it may open a
 * modal dialog that only the test can close.
 */
final class Screen {

	private Screen() {
	}

	/** Chooses an item of the main window's menus, e.g. "A propos...". */
	static void menu(Pekatres window, String label) {
		for (Component menu : window.getJMenuBar().getComponents())
			for (Component item : ((JMenu) menu).getMenuComponents())
				if (label.equals(((JMenuItem) item).getText())) {
					SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
					return;
				}
		throw new AssertionError("no menu item " + label);
	}

	/** Waits (10 s at most) for a showing component of this type whose text holds text. */
	static <T extends Component> T find(Class<T> type, String text) throws InterruptedException {
		return find(type, shown -> text == null || (shown != null && shown.contains(text)), text);
	}

	private static <T extends Component> T find(Class<T> type, Predicate<String> text, String what)
			throws InterruptedException {
		for (int tries = 0; tries < 100; tries++) {
			for (Window window : Window.getWindows()) {
				T found = window.isShowing() ? search(window, type, text) : null;
				if (found != null)
					return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not shown: " + type.getSimpleName() + " \"" + what + "\"");
	}

	private static <T extends Component> T search(Component c, Class<T> type, Predicate<String> text) {
		String shown = c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JLabel ? ((JLabel) c).getText() : null;
		if (type.isInstance(c) && c.isShowing() && text.test(shown))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = search(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Clicks the showing button with exactly this text. */
	static void click(String text) throws InterruptedException {
		AbstractButton button = find(AbstractButton.class, text::equals, text);
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Runs on the event thread and waits, so that what was queued before has run. */
	static void onEventThread(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}
}
