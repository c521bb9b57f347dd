/*
 * Checked exception thrown when generator parameters fall outside their ranges.
 */
package velmedex.rng;

public final class RandomException extends Exception {
	public RandomException(String message) {
		super(message);
	}
}
