/*
 * Checked exception reporting serial port and framing failures with a message.
 */
package velmedex.serial;

public final class StreamException extends Exception {
	public StreamException(String message) {
		super(message);
	}
}
