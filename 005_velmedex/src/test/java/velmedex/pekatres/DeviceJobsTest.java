/*
 * Drives the shared main window through its menus as a user would, one menu job per test, each
 * against a device from StandIn.start with its own serial and, in most tests, a stored copy opened
 * with StandIn.load. Screen opens menus, clicks buttons, types into prompts and finds labels. The
 * asserts read back the window's current Portier, the stored copy through new Portier(serial), the
 * device's memory, and the JOURNAL table. The window is opened once for the whole class, so stop
 * must run after each test to shut the devices and drop the current device before the next test
 * loads its own.
 */
package velmedex.pekatres;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.common.core.util.CryptoUtil;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import velmedex.standin.StandInDevice;

/**
 * Each job of the main window against the stand-in device, which starts with manager code
 * 1234567 (radix 14), one personal code (1234) and one opposition (4242). Every test has its own
 * device, with its own serial.
 */
public class DeviceJobsTest {

	/** Where the stand-in keeps its journal: after the oppositions and the personal codes */
	private static final int JOURNAL = 1950;

	private static Pekatres window;

	@BeforeClass
	public static void start() throws Exception {
		window = Screen.open();
	}

	@After
	public void stop() {
		// Runs after failing tests too, so no device from one test is still running when the next
		// test starts its own.
		StandIn.stopAll();
		// Without this, the next test would begin with the previous serial as the current device.
		window.portier = null;
	}

	@Test
	public void importReadsTheDeviceOnceItsCodeIsGivenAndStoresItUnderItsName() throws Exception {
		// The device is started but not loaded, so the copy the checks read back can only come
		// from the import.
		StandInDevice device = StandIn.start(210001);
		Screen.menu(window, "Importer par infrarouge...");
		Screen.click("OK");
		Screen.find(JLabel.class, "code Gestionnaire ou Installateur"); // the default code is refused
		Screen.type(StandIn.MANAGER);
		Screen.click("OK");
		Screen.find(JLabel.class, "Import infrarouge terminé avec succès !");
		Screen.click("OK");
		Screen.find(JLabel.class, "donner un nom");
		Screen.type("Hall");
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		// modeGest is set because the accepted code is the manager's, and the imported copy must
		// match the device's memory byte for byte.
		assertTrue(window.portier.modeGest);
		assertArrayEquals(device.eeprom, window.portier.eeprom);
		assertEquals("1234", window.portier.getCards()[0].code);
		assertEquals("4242", window.portier.getLocks()[0].code);
		// A new Portier built from the serial reads the stored copy, so this proves the typed name
		// was saved and not only shown; the manager code is stored per serial as well.
		assertEquals("Hall", new Portier(210001).name);
		assertEquals(StandIn.MANAGER, CryptoUtil.getManagerCode(210001));
	}

	@Test
	public void exportWritesTheChangesIntoTheDeviceAndTheStoredCopyIsNoLongerChanged() throws Exception {
		StandInDevice device = StandIn.start(210002);
		// Byte 90 is changed only in the stored copy; the device keeps its own value, 5, as
		// closingTheExportPromptWritesNothing expects, until the export writes it.
		StandIn.load(window, 210002).setByte90(9);
		Screen.menu(window, "Exporter vers le portier...");
		Screen.click("OK");
		Screen.find(JLabel.class, "Export infrarouge terminé avec succès !");
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		assertEquals(9, device.eeprom[90]);
		// After a successful export, the stored copy no longer counts as differing from the
		// device.
		assertFalse(new Portier(210002).hasChanged);
	}

	@Test
	public void openingAStoredCopyMakesItTheCurrentDeviceAndOffersItsSettings() throws Exception {
		StandIn.start(210003);
		StandIn.load(window, 210003);
		// Only StandIn.load happens here, so both the title and the enabled menu item come from
		// opening the stored copy.
		assertEquals("Pékatrès - Portier 210003 (N°210003)", window.getTitle());
		assertTrue(((JMenu) window.getJMenuBar().getComponent(1)).getItem(0).isEnabled());
	}

	@Test
	public void journalDownloadStoresEveryEventThenClearsTheDeviceJournal() throws Exception {
		StandInDevice device = StandIn.start(210004);
		StandIn.load(window, 210004);
		// Fills the device's journal with 300 identical events, so the number of downloaded rows
		// checked below is known.
		for (int i = 0; i < 300; i++)
			device.record(0x03, new byte[4]);
		// With this parameter at 1, the download ends by clearing the journal in the device, which
		// the last check on bytes 98 to 101 looks for.
		CryptoUtil.setParameter("clearJournalAfterDownload", 1);
		// the windows that show or hide off the event thread
		List<String> offThread = new CopyOnWriteArrayList<String>();
		// Hierarchy events fire when a component is shown or hidden; the listener records the
		// class of any component whose event arrives off the event dispatch thread.
		AWTEventListener watch = e -> {
			if (!SwingUtilities.isEventDispatchThread())
				offThread.add(e.getSource().getClass().getSimpleName());
		};
		// Registered only around the download and removed before the asserts, so windows from
		// other tests are not watched.
		Toolkit.getDefaultToolkit().addAWTEventListener(watch, AWTEvent.HIERARCHY_EVENT_MASK);
		Screen.menu(window, "Journal...");
		Screen.click("Télécharger");
		Screen.find(JLabel.class, "Activez le port infrarouge");
		Screen.click("OK");
		Screen.find(JLabel.class, "Téléchargement terminé avec succès !");
		Screen.click("OK");
		Screen.click("Annuler");
		Toolkit.getDefaultToolkit().removeAWTEventListener(watch);
		// distinct keeps the failure message short; an empty list means every window the download
		// showed or hid did so on the event thread.
		assertEquals("[]", offThread.stream().distinct().collect(Collectors.toList()).toString());
		// 300 inputs, and a connection with its code for the import and for the download
		assertEquals(304, journalLines(210004));
		// Bytes 98 to 101 read zero after the clear; byte 98 is also the value read as recorded by
		// the tests that check no event was added.
		assertArrayEquals(new byte[4], Arrays.copyOfRange(device.eeprom, 98, 102));
	}

	@Test
	public void journalLinesSelectedInTheListAreDeleted() throws Exception {
		StandIn.start(210005);
		StandIn.load(window, 210005);
		for (int i = 0; i < 10; i++)
			new Journal(210005, JOURNAL + 8 * i, new byte[] { 3, 0, 0, (byte) i, 0, 0, 0, 0 }).save();
		Screen.menu(window, "Journal...");
		JList<?> list = Screen.find(JList.class, null);
		// Only the first row is selected, so exactly one of the ten must go.
		Screen.onEventThread(() -> list.setSelectedIndex(0));
		JournalPanel panel = (JournalPanel) SwingUtilities.getAncestorOfClass(JournalPanel.class, list);
		// The click is queued with invokeLater and not waited for, because it opens a confirmation
		// that the test thread must then answer with YES.
		SwingUtilities.invokeLater(panel.deleteItem::doClick);
		Screen.answer(JOptionPane.YES_OPTION);
		Screen.click("Annuler");
		Screen.onEventThread(() -> { });
		// Ten rows saved minus the one selected gives 9, so loading the copy and opening the
		// dialog add no rows.
		assertEquals(9, journalLines(210005));
	}

	@Test
	public void codeHistoryFileNamesTheOwnerOfTheCodeInTheJournal() throws Exception {
		StandInDevice device = StandIn.start(210006);
		StandIn.load(window, 210006);
		File history = File.createTempFile("historique", ".csv");
		// The first line ties serial 210006 to holder Martin and code 1234567, with a validity
		// window; the second line cannot be parsed.
		Files.writeString(history.toPath(), "P(210006),Martin,x,\"1234567\",a,b,c,d,e,f,01/01/2020 00h00mn,31/12/2099 23h59mn\n"
				+ "illisible\n", StandardCharsets.ISO_8859_1);
		Screen.menu(window, "Journal...");
		Screen.click("Consolider");
		Screen.choose(history);
		// Only the readable line counts; the line "illisible" adds nothing and does not stop the
		// consolidation.
		Screen.find(JLabel.class, "1 nouvelles lignes");
		Screen.click("OK");
		Screen.click("Annuler");
		// the device's record of the import's connection in manager mode, with its code
		byte[] managerMode = Arrays.copyOfRange(device.data, JOURNAL + 8, JOURNAL + 16);
		// describe decodes the 8-byte record against the current Portier, so it can name Martin
		// only if the consolidation saved the history line.
		assertTrue(EventDecoder.describe(managerMode, window.portier).endsWith("RS232 mode gestionnaire  (1234567 - Martin)"));
	}

	@Test
	public void journalExportWritesTheDecodedLinesToHtml() throws Exception {
		StandInDevice device = StandIn.start(210007);
		StandIn.load(window, 210007);
		// The first 8 bytes of the device's journal are saved as a row, so the export has a known
		// event to decode.
		new Journal(210007, JOURNAL, Arrays.copyOfRange(device.data, JOURNAL, JOURNAL + 8)).save();
		File html = new File(Files.createTempDirectory("export").toFile(), "Journal210007.html");
		Screen.menu(window, "Journal...");
		Screen.click("Sauver");
		Screen.choose(html);
		Screen.find(JLabel.class, "Enregistrement terminé !");
		Screen.click("OK");
		Screen.click("Annuler");
		assertTrue(Files.readString(html.toPath()).contains("Communication RS232 (Prog. de configuration)</font><BR>"));
	}

	@Test
	public void journalSettingsChooseTheEventsTheDeviceRecords() throws Exception {
		StandInDevice device = StandIn.start(210008);
		Portier portier = StandIn.load(window, 210008);
		CryptoUtil.setParameter("ModeAvance", 1);
		Screen.menu(window, "Journal...");
		Screen.tab(1);
		JCheckBox connections = Screen.find(JCheckBox.class, "IrDA/RS232");
		// Unticking IrDA/RS232 is the setting under test; OK saves it into the current copy.
		Screen.onEventThread(() -> connections.setSelected(false));
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		// refresh writes the copy into the device over the port; this connection comes before
		// recorded is read, so only the isConnected connection after it is measured.
		portier.refresh(StandIn.port());
		int recorded = device.eeprom[98];
		assertTrue(Portier.isConnected(StandIn.port()));
		// Byte 98 is unchanged after a fresh connection, which shows the device no longer records
		// connections.
		assertEquals(recorded, device.eeprom[98]);
	}

	@Test
	public void codesDialogAddsAPersonalCodeAndAnOppositionAndChangesTheManagerCode() throws Exception {
		StandIn.start(210009);
		StandIn.load(window, 210009);
		CryptoUtil.setParameter("ModeAvance", 1);
		Screen.menu(window, "Codes...");
		Screen.tab(1);
		// Index 0 picks the first of the "Ajouter" buttons, for personal codes; index 1 below is
		// the one for oppositions.
		Screen.click("Ajouter", 0);
		// Choosing S1 gives the new code validity 2, against validity 1 for code 1234, as the
		// sorted check expects.
		Screen.click("S1");
		Screen.type("2B3D");
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		Screen.click("Ajouter", 1);
		Screen.type("1357913");
		Screen.click("OK");
		Screen.tab(3);
		// The label names the profile by serial, so finding it confirms that the manager code tab
		// belongs to this device.
		Screen.find(JLabel.class, "Profil perso 210009");
		Screen.type("7654321");
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		Portier stored = new Portier(210009);
		// Sorting makes the check independent of the order of codes in the copy; each entry is the
		// code's text, a slash, then its validity.
		assertEquals("[1234/1, 2B3D/2]", Arrays.stream(stored.getCards()).map(c -> c + "/" + c.validity).sorted()
				.collect(Collectors.toList()).toString());
		assertEquals("[1357913, 4242]", Arrays.stream(stored.getLocks()).map(String::valueOf).sorted()
				.collect(Collectors.toList()).toString());
		// refresh sends the stored copy, new manager code included, to the device; the stored
		// manager code is then changed so isConnected logs in with 7654321, which only works if
		// the device took it.
		stored.refresh(StandIn.port());
		CryptoUtil.setManagerCode(210009, "7654321");
		assertTrue("the device takes its new manager code", Portier.isConnected(StandIn.port()));
	}

	@Test
	public void configurationSetsTheDoorTypeAndTheOperatingMode() throws Exception {
		StandIn.start(210010);
		StandIn.load(window, 210010);
		CryptoUtil.setParameter("ModeAvance", 1);
		Screen.menu(window, "Configuration...");
		JComboBox<?> doorType = Screen.find(JComboBox.class, null);
		// Choosing "Entrée" is expected to set byte 7 to 4, and "Utilisateurs étendus" on the next
		// tab sets byte 148 to 8.
		Screen.onEventThread(() -> doorType.setSelectedItem("Entrée"));
		Screen.tab(1);
		Screen.click("Utilisateurs étendus");
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		assertEquals(4, window.portier.getByte7());
		assertEquals(8, window.portier.getByte148());
		// The change is saved in the stored copy and marked as not yet exported.
		assertTrue(new Portier(210010).hasChanged);
	}

	@Test
	public void dateAndTimeGoIntoTheDeviceClock() throws Exception {
		StandInDevice device = StandIn.start(210011);
		StandIn.load(window, 210011);
		Screen.menu(window, "Date et heure...");
		Screen.click("Utiliser l'horloge du système local");
		// Index 2 is the third UpDownSelector in the dialog, the year, the one value this test
		// changes.
		UpDownSelector year = Screen.find(UpDownSelector.class, null, 2);
		Screen.onEventThread(() -> year.value = 2031);
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		assertEquals(2031, window.portier.getClock().getYear());
		window.portier.refresh(StandIn.port());
		// The device clock keeps the year's last two digits one per nibble, so 2031 arrives as
		// 0x31 in rtc[6], but only after refresh writes the copy.
		assertEquals(0x31, device.rtc[6]);
	}

	@Test
	public void derogationAndAgendaSlotsAreStored() throws Exception {
		StandIn.start(210012);
		StandIn.load(window, 210012);
		Screen.menu(window, "Dérogation et agenda...");
		JComboBox<?> derogation = Screen.find(JComboBox.class, null);
		Screen.onEventThread(() -> derogation.setSelectedItem("Activée"));
		Screen.tab(1);
		// Selectors 0 and 2 set Monday's slot from 8 to 12: 8 << 1 = 16, 12 >> 2 = 3, and 12 << 6
		// = 768, whose low byte is 0, giving {16, 3, 0}.
		UpDownSelector mondayFrom = Screen.find(UpDownSelector.class, null, 0);
		UpDownSelector mondayTo = Screen.find(UpDownSelector.class, null, 2);
		Screen.onEventThread(() -> {
			mondayFrom.value = 8;
			mondayTo.value = 12;
		});
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		// "Activée" for the derogation sets byte 97.
		assertTrue(window.portier.isByte97Set());
		// 3 bytes a slot: start hour << 1, then end hour >> 2, then end hour << 6
		assertArrayEquals(new byte[] { 16, 3, 0 }, Arrays.copyOf(window.portier.getBytes106(), 3));
	}

	@Test
	public void energySetsTheLowBatteryThresholdAndTheEcoMode() throws Exception {
		StandIn.start(210013);
		StandIn.load(window, 210013);
		Screen.menu(window, "Energie...");
		// The first UpDownSelector and JComboBox found are the threshold and the eco mode; the
		// threshold takes a float.
		UpDownSelector threshold = Screen.find(UpDownSelector.class, null);
		JComboBox<?> eco = Screen.find(JComboBox.class, null);
		Screen.onEventThread(() -> {
			threshold.value = 3.0f;
			eco.setSelectedItem("Activé");
		});
		Screen.find(JLabel.class, "01/03/2024"); // when the device's batteries were changed
		// the OK button has no text: it is the one beside Annuler
		SwingUtilities.invokeLater(
				((JButton) Screen.find(JButton.class, "Annuler").getParent().getComponent(0))::doClick);
		Screen.onEventThread(() -> { });
		// A threshold of 3.0 reads back as a scale of 3.12, hence the 0.001 tolerance on a float.
		assertEquals(3.12f, window.portier.getScale(), 0.001f);
		assertTrue(window.portier.isByte153Set());
	}

	@Test
	public void inputsAndOutputsReadTheInputAndPulseS0() throws Exception {
		StandInDevice device = StandIn.start(210014);
		StandIn.load(window, 210014);
		CryptoUtil.setParameter("ModeAvance", 1);
		// The device reports its logic input as active, which the "Lire l'entrée" message must
		// then state.
		device.input = 1;
		Screen.menu(window, "Entrées / sorties...");
		Screen.tab(4);
		// The fifth tab opens only after its warning is acknowledged with OK.
		Screen.find(JLabel.class, "Attention");
		Screen.click("OK");
		Screen.click("Lire l'entrée");
		Screen.find(JLabel.class, "L'entrée logique est actuellement activée");
		Screen.click("OK");
		Screen.click("Activer la sortie");
		// Polls every 100 ms for at most 50 tries, about five seconds, because the pulse reaches
		// the device after the click returns; exactly one pulse is then expected.
		for (int tries = 0; tries < 50 && device.pulses == 0; tries++)
			Thread.sleep(100);
		Screen.click("Annuler");
		assertEquals(1, device.pulses);
	}

	@Test
	public void keypadSetsTheErrorCountAndTheLockAlarm() throws Exception {
		StandIn.start(210015);
		StandIn.load(window, 210015);
		Screen.menu(window, "Clavier...");
		UpDownSelector errors = Screen.find(UpDownSelector.class, null);
		JComboBox<?> alarm = Screen.find(JComboBox.class, null);
		Screen.onEventThread(() -> {
			errors.value = 7;
			alarm.setSelectedItem("Activée");
		});
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		// Seven errors go straight into byte 90, and the lock alarm sets byte 154.
		assertEquals(7, window.portier.getByte90());
		assertTrue(window.portier.isByte154Set());
	}

	@Test
	public void multiActivityTemplateFillsItsBytesAndGivesTheManagerCode() throws Exception {
		StandIn.start(210016);
		StandIn.load(window, 210016);
		// Eight pages are written into the template: the manager code as text, then blocks of 30,
		// 40, 12, 9, 1, 16 and 16 bytes whose places in memory the asserts give.
		byte[][] pages = { "7654321".getBytes(), new byte[30], new byte[40], new byte[12],
				{ -1, 0, -1, 0, -1, 0, 0, -1, 0 }, { 3 }, new byte[16], new byte[16] };
		Arrays.fill(pages[1], (byte) 1);
		Arrays.fill(pages[7], (byte) 0x22);
		File template = new File(Files.createTempDirectory("gabarit").toFile(), "gabarit210016.pdb");
		// All eight pages go into one directory, so their data starts at 72 + 6 + 8 * 8 = 142.
		writeTemplate(template, pages, pages.length);
		Screen.menu(window, "Multi-activité...");
		Screen.type(template.getPath());
		Screen.click("OK");
		Screen.find(JLabel.class, "Planning/Gabarit importé avec succès !");
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		byte[] eeprom = new Portier(210016).eeprom;
		// Page 1 fills bytes 167 to 196, page 5 fills byte 166, page 7 fills bytes 399 to 414, and
		// page 0 becomes the stored manager code.
		assertArrayEquals(pages[1], Arrays.copyOfRange(eeprom, 167, 197));
		assertEquals(0x55, eeprom[249]);
		assertEquals(3, eeprom[166]);
		assertArrayEquals(pages[7], Arrays.copyOfRange(eeprom, 399, 415));
		assertEquals("7654321", CryptoUtil.getManagerCode(210016));
	}

	@Test
	public void multiActivityTemplateInTwoDirectoriesIsImportedAndKeptAsItWas() throws Exception {
		StandIn.start(210052);
		StandIn.load(window, 210052);
		byte[][] pages = { "7654321".getBytes(), new byte[30], new byte[40], new byte[12],
				{ -1, 0, -1, 0, -1, 0, 0, -1, 0 }, { 3 }, new byte[16], new byte[16] };
		// Page 3 is the last record of the first directory; its data ends at 199, exactly where
		// that directory's link points.
		Arrays.fill(pages[3], (byte) 0x33);
		// pages 0-3 in the first directory, which links to the second one, after their data
		File template = new File(Files.createTempDirectory("gabarit").toFile(), "gabarit210052.pdb");
		byte[] written = writeTemplate(template, pages, 4);
		Screen.menu(window, "Multi-activité...");
		Screen.type(template.getPath());
		Screen.click("OK");
		Screen.find(JLabel.class, "Planning/Gabarit importé avec succès !");
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		assertArrayEquals(pages[3], Arrays.copyOfRange(new Portier(210052).eeprom, 237, 249));
		assertArrayEquals("the template saved after the import", written, Files.readAllBytes(template.toPath()));
	}

	@Test
	public void anOppositionOnACodeOver32BitsIsRefused() throws Exception {
		StandIn.start(210051);
		StandIn.load(window, 210051);
		Screen.menu(window, "Codes...");
		Screen.tab(1);
		Screen.click("Ajouter", 1);
		Screen.type("ABCDABCDAB"); // 14^10 is over 2^32: four bytes would block another code
		Screen.click("OK");
		Screen.find(JLabel.class, "n'est pas un code valide");
		Screen.click("OK");
		// The first Annuler closes the rejected code's prompt; the second, once the event thread
		// has caught up, closes the codes dialog without saving.
		Screen.click("Annuler");
		Screen.onEventThread(() -> { });
		Screen.click("Annuler");
		Screen.onEventThread(() -> { });
	}

	@Test
	public void firmwareUpdateStopsAtTheFileItCannotDecodeWithoutTheKey() throws Exception {
		File firmware = File.createTempFile("firmware", ".spef");
		// The two hex lines are readable, but without the key they cannot be decoded, so the
		// update must report a corrupt file; no device is started in this test.
		Files.writeString(firmware.toPath(), "00112233445566778899AABBCCDDEEFF\n0102030405060708\n");
		Screen.menu(window, "Mise à jour du firmware...");
		Screen.click("Parcourir...");
		Screen.choose(firmware);
		Screen.click("Mise à jour");
		Screen.click("OK");
		Screen.find(JLabel.class, "Le fichier est corrompu ou n'est pas un fichier firmware valide !");
		Screen.click("OK");
	}

	static int journalLines(int serial) throws Exception {
		// Counts the JOURNAL rows for one serial, meaning the rows downloaded or saved for that
		// device.
		PreparedStatement count = Database.getConnection().prepareStatement("SELECT COUNT(*) FROM JOURNAL WHERE PORTIER=?");
		count.setInt(1, serial);
		ResultSet rs = count.executeQuery();
		rs.next();
		int lines = rs.getInt(1);
		count.close();
		return lines;
	}

	/**
	 * A template in DataFile's format: 72-byte header, then directories of perDirectory records,
	 * each followed by its records' data and linked to the next one. Gives the bytes written.
	 */
	private static byte[] writeTemplate(File file, byte[][] pages, int perDirectory) throws Exception {
		// 1024 bytes must hold the header, every directory and every page, or put throws
		// BufferOverflowException.
		ByteBuffer out = ByteBuffer.allocate(1024);
		// The name fills the first 32 bytes, zero-padded or cut; 0x0808 goes at offset 32, and
		// bytes 34 to 59 and 68 to 71 stay zero.
		out.put(Arrays.copyOf(file.getName().getBytes(), 32)).putShort((short) 0x0808).position(60);
		out.put("dataSpSp".getBytes()).position(72);
		for (int first = 0; first < pages.length; first += perDirectory) {
			// Each directory is a 4-byte link and a 2-byte count, then 8 bytes per record, so its
			// data starts 6 + 8 * perDirectory after it. With perDirectory 4, the first directory
			// at 72 puts data at 110 and its 89 bytes end at 199; the second directory at 199 puts
			// data at 237, ending at 279.
			int start = out.position() + 6 + 8 * perDirectory, end = start;
			// pages.length must be a multiple of perDirectory, or pages[i] here runs past the
			// array.
			for (int i = first; i < first + perDirectory; i++)
				end += pages[i].length;
			// The link is the offset of the next directory, right after this one's data, and 0 for
			// the last directory.
			out.putInt(first + perDirectory < pages.length ? end : 0).putShort((short) perDirectory);
			for (int i = first; i < first + perDirectory; i++) {
				// Each record holds its data offset followed by a zero int.
				out.putInt(start).putInt(0);
				start += pages[i].length;
			}
			for (int i = first; i < first + perDirectory; i++)
				out.put(pages[i]);
		}
		// Only the bytes written are kept, so the file ends at the last page and not at 1024.
		byte[] written = Arrays.copyOf(out.array(), out.position());
		Files.write(file.toPath(), written);
		return written;
	}

	@Test
	public void closingTheImportPromptImportsNothing() throws Exception {
		StandInDevice device = StandIn.start(210017);
		Portier portier = StandIn.load(window, 210017);
		// Read before the prompt, so any connection made after closing it would show as a change
		// in byte 98.
		int recorded = device.eeprom[98];
		Screen.menu(window, "Importer par infrarouge...");
		Screen.answer(JOptionPane.CLOSED_OPTION);
		Screen.onEventThread(() -> { });
		// Closing the prompt leaves the loaded copy as the current device.
		assertEquals(portier, window.portier);
		assertEquals(recorded, device.eeprom[98]);
	}

	@Test
	public void aShortJournalIsListedOldestFirst() throws Exception {
		StandIn.start(210019);
		StandIn.load(window, 210019);
		for (int i = 0; i < 3; i++)
			new Journal(210019, JOURNAL + 8 * i, new byte[] { 3, 0, 0, (byte) (2 - i), 0, 0, 0, 0 }).save();
		Screen.menu(window, "Journal...");
		JList<?> list = Screen.find(JList.class, null);
		StringBuilder shown = new StringBuilder();
		Screen.onEventThread(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (list.getModel().getElementAt(i) != null)
					shown.append(((Journal) list.getModel().getElementAt(i)).eventDate.toString().substring(11)).append(' ');
		});
		Screen.click("Annuler");
		assertEquals("00h00mn 00h01mn 00h02mn ", shown.toString());
	}

	@Test
	public void closingTheExportPromptWritesNothing() throws Exception {
		StandInDevice device = StandIn.start(210018);
		// The 9 is set in the stored copy only; the device's byte 90 is 5 until an export writes
		// it.
		StandIn.load(window, 210018).setByte90(9);
		Screen.menu(window, "Exporter vers le portier...");
		Screen.answer(JOptionPane.CLOSED_OPTION);
		Screen.onEventThread(() -> { });
		// The device still holds 5, so closing the export prompt sent nothing.
		assertEquals(5, device.eeprom[90]);
	}
}
