/*
 * Encodes Command objects into the same framed layout and writes them through a buffered stream.
 * The body is built first in a scratch buffer because the header's size field must precede it;
 * sendCommand is synchronized since that buffer is shared between calls.
 */
package rcon.net;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import rcon.MessageType;
import rcon.commands.Command;

public class RCONOutputStream {
	static Logger logger = Logger.getLogger(RCONOutputStream.class);

	private ByteArrayOutputStream bout;

	private OutputStream out;

	public RCONOutputStream(OutputStream out) {
		this.bout = new ByteArrayOutputStream();
		this.out = new BufferedOutputStream(out);
	}

	private void writeWord(String string) throws IOException {
		writeInt(this.bout, string.length());
		this.bout.write(string.getBytes("US-ASCII"));
		this.bout.write(0);
	}

	public synchronized void sendCommand(Command command) throws IOException {
		// The name is the one word counted beyond command.size().
		int words = command.size() + 1;
		writeInt(this.bout, words);
		writeWord(command.getName());

		for (String argument : command.getArguments()) {
			writeWord(argument);
		}

		// The header goes out once the body's length is known; flush then pushes the whole packet
		// and reset empties the scratch buffer.
		writeHeader(command.getSeq(), command.getType());
		this.out.flush();
		this.bout.reset();
		logger.trace("-> " + command);
	}

	private void writeHeader(int sequence, MessageType type) throws IOException {
		writeInt(this.out, (sequence | type.flags));
		// The +8 covers the sequence and size fields, since bout already holds the word count;
		// e.g. "ver" alone gives 12 body bytes and size 20.
		writeInt(this.out, this.bout.size() + 4 + 4);
		this.out.write(this.bout.toByteArray());
	}

	/**
	 * Lowest byte first, matching readU32.
	 */
	private void writeInt(OutputStream out, long value) throws IOException {
		out.write(((int) (value & 0xFF)));
		out.write(((int) ((value & 0xFF00) >> 8)));
		out.write(((int) ((value & 0xFF0000) >> 16)));
		out.write(((int) ((value & 0xFF000000) >> 24)));
	}
}
