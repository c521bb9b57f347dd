package rcon.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in game server (see StandInGameServer): one packet of the remote-console
 * protocol. All numbers are 32-bit little-endian: the sequence word (bit 31 set when the server
 * started the exchange, bit 30 set on a response), the packet's total size, the word count, then
 * each word as its length, its ASCII bytes and a zero byte.
 */
class Packet {

	static final int RESPONSE = 0x40000000;
	static final int FROM_SERVER = 0x80000000;

	final int sequence;
	final String[] words;

	Packet(int sequence, String... words) {
		this.sequence = sequence;
		this.words = words;
	}

	boolean isResponse() {
		return (sequence & RESPONSE) != 0;
	}

	static Packet read(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		int sequence = readInt(in);
		readInt(in); // total size
		String[] words = new String[readInt(in)];
		for (int i = 0; i < words.length; i++) {
			byte[] word = new byte[readInt(in)];
			in.readFully(word);
			in.readByte();
			words[i] = new String(word, StandardCharsets.US_ASCII);
		}
		return new Packet(sequence, words);
	}

	void write(OutputStream out) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String word : words) {
			byte[] bytes = word.getBytes(StandardCharsets.US_ASCII);
			body.write(intBytes(bytes.length));
			body.write(bytes);
			body.write(0);
		}
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(intBytes(sequence));
		packet.write(intBytes(12 + body.size()));
		packet.write(intBytes(words.length));
		body.writeTo(packet);
		packet.writeTo(out);
		out.flush();
	}

	private static int readInt(DataInputStream in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private static byte[] intBytes(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String word : words) {
			sb.append(sb.length() == 0 ? "" : " ").append(word.isEmpty() || word.contains(" ") ? '"' + word + '"' : word);
		}
		return sb.toString();
	}
}
