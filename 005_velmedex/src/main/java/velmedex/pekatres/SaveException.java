package velmedex.pekatres;

/**
 * Echec de l'enregistrement d'un réglage.
 */
public final class SaveException extends Exception {
	public SaveException(String message) {
		super(message);
	}
}
