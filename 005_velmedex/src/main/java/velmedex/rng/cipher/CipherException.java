/*
 * Checked exception thrown by ModularGenerator for a seed out of range.
 */
package velmedex.rng.cipher;

public final class CipherException extends Exception {
	public CipherException(String message) {
		super(message);
	}
}
