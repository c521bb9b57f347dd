package velmedex.pekatres;

import java.awt.Frame;

/**
 * Réglages du portier ouvert dans la fenêtre principale.
 */
final class AppSettings {

	private AppSettings() {
	}

	/**
	 * Base de numération des codes du portier courant (octet 27).
	 * @throws IllegalStateException si aucun portier n'est ouvert.
	 */
	static int getCodeRadix() {
		for (Frame frame : Frame.getFrames())
			if (frame instanceof Pekatres && ((Pekatres) frame).portier != null)
				return ((Pekatres) frame).portier.getByte27();
		throw new IllegalStateException("Aucun portier courant !");
	}
}
