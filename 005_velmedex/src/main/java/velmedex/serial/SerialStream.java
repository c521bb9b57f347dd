/*
 * Byte-stream contract with open, close, writes and reads bounded by a timeout.
 */
package velmedex.serial;

public interface SerialStream {
	void open() throws StreamException;
	void close() throws StreamException;
	int read(byte[] buffer,int offset,int length,int timeout) throws StreamException;
	int write(byte[] buffer,int offset,int length) throws StreamException;
}
