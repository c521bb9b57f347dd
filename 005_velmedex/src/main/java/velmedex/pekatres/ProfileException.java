package velmedex.pekatres;

/**
 * Exception générique pour le profile
 */
public final class ProfileException extends Exception {
	/**
	 * Constructeur ProfileException
	 * @param message Message décrivant l'erreur
	 */
	public ProfileException(String message) {
		// Only a message is carried; there is no cause chain.
		super(message);
	}
}
