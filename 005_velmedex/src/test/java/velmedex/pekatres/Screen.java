package velmedex.pekatres;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from a test as a user would: waits for a component to show, then
 * acts on it on the event thread. A click is queued, never waited for, because it may open a
 * modal dialog that only the test can close.
 */
final class Screen {

	private Screen() {
	}

	/**
	 * Opens the main window on a temporary data folder, unless the JVM has one already: the
	 * database is one per JVM.
	 */
	static Pekatres open() throws IOException {
		if (System.getProperty("pekatres.data") == null)
			System.setProperty("pekatres.data", Files.createTempDirectory("pekatres").toString());
		Pekatres window = new Pekatres();
		window.setVisible(true);
		return window;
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
		return find(type, text, 0);
	}

	/** The nth (from 0) such component. */
	static <T extends Component> T find(Class<T> type, String text, int nth) throws InterruptedException {
		return find(type, shown -> text == null || (shown != null && shown.contains(text)), text, nth);
	}

	/**
	 * Waits for the nth (from 0) such component in the newest window that has one, so that a
	 * modal dialog is searched before the windows under it.
	 */
	private static <T extends Component> T find(Class<T> type, Predicate<String> text, String what, int nth)
			throws InterruptedException {
		for (int tries = 0; tries < 100; tries++) {
			Window[] windows = Window.getWindows();
			for (int i = windows.length - 1; i >= 0; i--) {
				List<T> found = new ArrayList<T>();
				if (windows[i].isShowing())
					search(windows[i], type, text, found);
				if (found.size() > nth)
					return found.get(nth);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not shown: " + type.getSimpleName() + " \"" + what + "\"");
	}

	private static <T extends Component> void search(Component c, Class<T> type, Predicate<String> text, List<T> found) {
		String shown = c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JLabel ? ((JLabel) c).getText() : null;
		if (type.isInstance(c) && c.isShowing() && text.test(shown))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				search(child, type, text, found);
	}

	/** Clicks the showing button with exactly this text. */
	static void click(String text) throws InterruptedException {
		click(text, 0);
	}

	/** Clicks the nth (from 0) showing button with exactly this text in the newest window. */
	static void click(String text, int nth) throws InterruptedException {
		AbstractButton button = find(AbstractButton.class, text::equals, text, nth);
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Types into the first showing text field of the newest window that has one. */
	static void type(String text) throws Exception {
		JTextField field = find(JTextField.class, null);
		onEventThread(() -> field.setText(text));
	}

	/** Selects a tab of the newest window's tabbed pane, without waiting: a tab may open a dialog. */
	static void tab(int index) throws Exception {
		JTabbedPane tabs = find(JTabbedPane.class, null);
		SwingUtilities.invokeLater(() -> tabs.setSelectedIndex(index));
	}

	/** Answers the showing option pane (e.g. JOptionPane.YES_OPTION), whatever the buttons say. */
	static void answer(int option) throws Exception {
		JOptionPane pane = find(JOptionPane.class, null);
		SwingUtilities.invokeLater(() -> pane.setValue(option));
	}

	/** Picks a file in the showing file chooser. */
	static void choose(File file) throws Exception {
		JFileChooser chooser = find(JFileChooser.class, null);
		onEventThread(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Runs on the event thread and waits, so that what was queued before has run. */
	static void onEventThread(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}
}
