package velmedex.pekatres;

/**
 * Vue rafraîchie par RefreshTask avec la valeur lue à sa source.
 */
abstract class MonitorView {

	/** Ce qui fournit les valeurs de la vue. */
	interface Source {
		int read(int count);
	}

	Source source;

	abstract void update(int value);
}
