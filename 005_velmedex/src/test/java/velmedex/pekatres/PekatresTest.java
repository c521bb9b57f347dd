/*
 * Opens the main window through Screen.open with no device loaded and checks the jobs that need
 * none: database set-up, menu states, the background, preferences, the support archive, a failed
 * import and the about box. The preferences and archive tests read stored parameters through
 * CryptoUtil. After building the archive, the archive test reads a parameter again to check that
 * the database reopens.
 */
package velmedex.pekatres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.common.core.util.CryptoUtil;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window started as main starts it, on an empty data folder, with no device: the jobs
 * that need none (preferences, support archive, about).
 */
public class PekatresTest {

	private static Pekatres window;

	@BeforeClass
	public static void start() throws Exception {
		window = Screen.open();
	}

	@Test
	public void startBuildsTheDatabaseAndOffersTheDeviceDialogsOnlyOnceADeviceIsLoaded() throws Exception {
		// STRUCT_VERSION 3 shows that start created and filled the database.
		assertEquals(3, CryptoUtil.getParameter("STRUCT_VERSION"));
		// Each item's text is the failure message; only items in the Paramètres menu may be
		// enabled with no device loaded.
		for (Component menu : window.getJMenuBar().getComponents())
			for (Component item : ((JMenu) menu).getMenuComponents())
				assertEquals(((JMenuItem) item).getText(), !"Paramètres".equals(((JMenu) menu).getText()),
						item.isEnabled());
		// the background image shows in the corner, not the panel's own colour
		JComponent panel = (JComponent) window.getContentPane();
		// Painting the content pane into an image lets the pixel at (1, 1) be compared with the
		// colour the background image has there.
		BufferedImage shown = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Screen.onEventThread(() -> panel.paint(shown.getGraphics()));
		assertEquals(0xDDE4EE, shown.getRGB(1, 1) & 0xFFFFFF);
	}

	@Test
	public void preferencesAreStoredAndTheRetentionIsDroppedWhenUnticked() throws Exception {
		Screen.menu(window, "Préférences...");
		JCheckBox keep = Screen.find(JCheckBox.class, "Ne conserver");
		JCheckBox clear = Screen.find(JCheckBox.class, "Effacer le journal");
		Screen.onEventThread(() -> {
			keep.setSelected(true);
			clear.setSelected(true);
		});
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		// Ticking "Ne conserver" stores a retention of 24 months.
		assertEquals(24, CryptoUtil.getParameter("keepEventsNbMonth"));
		assertEquals(1, CryptoUtil.getParameter("clearJournalAfterDownload"));

		Screen.menu(window, "Préférences...");
		JCheckBox keepAgain = Screen.find(JCheckBox.class, "Ne conserver");
		assertTrue(keepAgain.isSelected());
		Screen.onEventThread(() -> keepAgain.setSelected(false));
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		// Unticking deletes the parameter instead of storing 0, so reading it throws SQLException.
		try {
			CryptoUtil.getParameter("keepEventsNbMonth");
			fail("the retention is still set");
		} catch (SQLException expected) {
		}
		assertEquals(1, CryptoUtil.getParameter("clearJournalAfterDownload"));
	}

	@Test
	public void supportArchiveZipsTheDatabaseAndTheLog() throws Exception {
		File zip = new File(Pekatres.getDataPath(), "sav.zip");
		Screen.menu(window, "Fichier S.A.V...");
		Screen.click("OK");
		Screen.choose(zip);
		Screen.find(JLabel.class, "succès");
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		List<String> names = new ArrayList<String>();
		String script;
		try (ZipFile archive = new ZipFile(zip)) {
			// getSize is -1 when unknown, so only entries known to have content are listed.
			for (ZipEntry entry : Collections.list(archive.entries()))
				if (entry.getSize() > 0)
					names.add(entry.getName());
			script = new String(archive.getInputStream(archive.getEntry("pekatresDB.script")).readAllBytes());
		}
		// the tables' rows are in the archived script
		assertTrue(script, script.contains("INSERT INTO PARAMETRES VALUES('STRUCT_VERSION',3)"));
		assertTrue(names.toString(), names.contains("Pékatres.log"));
		// the database closed for the archive opens again
		assertEquals(3, CryptoUtil.getParameter("STRUCT_VERSION"));
	}

	@Test
	public void importFromAPortWhereNoDeviceAnswersFailsInsteadOfHanging() throws Exception {
		File dir = Files.createTempDirectory("tty").toFile();
		String port = dir + "/ttyA";
		// socat links two pseudo-terminals, ttyA and ttyB; nothing reads ttyB, so whatever the
		// program sends on ttyA is never answered.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port,
				"pty,raw,echo=0,link=" + dir + "/ttyB").start();
		try {
			// The link appears only once socat has started, so the test waits for it before naming
			// the port.
			while (!new File(port).exists())
				Thread.sleep(50);
			// RXTX takes its list of serial ports from this property, so the import opens ttyA.
			System.setProperty("gnu.io.rxtx.SerialPorts", port);
			Screen.menu(window, "Importer par infrarouge...");
			Screen.click("OK");
			Screen.find(JLabel.class, "Connexion impossible !");
			Screen.click("OK");
			Screen.onEventThread(() -> { });
			// The failed import leaves no current device.
			assertEquals(null, window.portier);
		} finally {
			// The property is cleared and socat stopped even when a check fails, so later tests do
			// not see the extra port.
			System.clearProperty("gnu.io.rxtx.SerialPorts");
			socat.destroy();
		}
	}

	@Test
	public void aboutBoxShowsTheVersionAndCloses() throws Exception {
		Screen.menu(window, "A propos...");
		Screen.find(JLabel.class, "Version 1.4.0.1");
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		// Window.getWindows also lists windows that are no longer showing, so only an AboutDialog
		// still showing fails the test.
		for (java.awt.Window shown : java.awt.Window.getWindows())
			assertTrue(!(shown instanceof AboutDialog) || !shown.isShowing());
	}
}
