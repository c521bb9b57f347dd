package velmedex.pekatres;

/**
 * Exception générique Portier
 */
public final class PortierException extends Exception {
	/**
	 * Constructeur PortierException
	 * @param message Message décrivant l'erreur
	 */
	public PortierException(String message) {
		// Only a message is carried; there is no cause chain.
		super(message);
	}
}
