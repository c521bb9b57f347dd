/*
 * Checked exception that parseLong throws for a digit invalid in the radix.
 */
package velmedex.codec;

public final class RadixException extends Exception {
	public RadixException(String message) {
		super(message);
	}
}
