package velmedex.pekatres;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.common.core.util.CryptoUtil;

import gnu.io.CommPortIdentifier;
import velmedex.standin.StandInDevice;

/**
 * The stand-in device on one end of a socat pseudo-terminal pair, the program's serial port
 * pointed at the other end, as the README starts them. Each device gets its own pair.
 */
final class StandIn {

	/** The manager code the stand-in device starts with */
	static final String MANAGER = "1234567";

	private static final List<Process> started = new ArrayList<Process>();

	private StandIn() {
	}

	/** A new device with this serial; the program lists only its port. */
	static StandInDevice start(int serial) throws Exception {
		File dir = Files.createTempDirectory("pty").toFile();
		// lock files are named after the port, so names differ between builds run side by side
		String name = "tty" + serial + "p" + ProcessHandle.current().pid();
		File port = new File(dir, name), device = new File(dir, name + "d");
		started.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device)
				.start());
		while (!port.exists() || !device.exists())
			Thread.sleep(20);
		StandInDevice standIn = new StandInDevice(device.getPath(), serial, "1111111",
				new PrintStream(OutputStream.nullOutputStream()));
		Thread thread = new Thread(standIn);
		thread.setDaemon(true);
		thread.start();
		System.setProperty("gnu.io.rxtx.SerialPorts", port.getPath());
		return standIn;
	}

	/** The port the program talks to: the first it lists, as its dialogs take it. */
	static String port() {
		return ((CommPortIdentifier) CryptoUtil.getSerialPorts().nextElement()).getName();
	}

	/**
	 * Reads the device with the manager code already known, as after a first import, stores the
	 * copy and opens it in the main window.
	 */
	static Portier load(Pekatres window, int serial) throws Exception {
		CryptoUtil.setManagerCode(serial, MANAGER);
		Portier portier = Portier.open(port());
		portier.name = "Portier " + serial;
		portier.save();
		Screen.menu(window, "Ouvrir une copie locale...");
		JComboBox<?> copies = Screen.find(JComboBox.class, null);
		Screen.onEventThread(() -> copies.setSelectedItem(portier));
		Screen.click("OK");
		Screen.onEventThread(() -> { });
		return window.portier;
	}

	static void stopAll() {
		for (Process socat : started)
			socat.destroy();
		started.clear();
		System.clearProperty("gnu.io.rxtx.SerialPorts");
	}
}
