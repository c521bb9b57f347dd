/*
 * Checks the program's serial protocol layer by layer, from FramedStream's frames through the
 * handshake and the wait request to the key exchange and its keystream. Line feeds canned bytes in
 * and keeps what is sent. The last test runs PecsProtocol over a real port against a device from
 * StandIn, so stop must shut that device after each test.
 */
package velmedex.pekatres;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;

import velmedex.pecs.PecsProtocol;
import velmedex.rng.cipher.ModularGenerator;
import velmedex.rng.cipher.XorStream;
import velmedex.serial.FramedStream;
import velmedex.serial.SerialPortStream;
import velmedex.serial.StreamException;
import velmedex.standin.StandInDevice;

/**
 * The device protocol as the program speaks it: frames with their FCS, the handshake, the wait
 * request, the key exchange and its keystream, then a session with the stand-in device.
 */
public class ProtocolTest {

	/** A serial line that keeps what is written to it and gives what it was handed. */
	private static final class Line extends SerialPortStream {
		/**
		 * Keeps everything passed to write, in order, for comparison with expected frames.
		 */
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		private final ByteArrayInputStream received;

		Line(byte[] received) {
			super("test");
			this.received = new ByteArrayInputStream(received);
		}

		@Override
		public void open() {
		}

		@Override
		public void close() {
		}

		@Override
		public int read(byte[] buffer, int offset, int length, int timeout) {
			// ByteArrayInputStream gives -1 at its end, which max turns into 0 bytes read; the
			// timeout is ignored, so a read past the canned bytes returns at once.
			return Math.max(0, received.read(buffer, offset, length));
		}

		@Override
		public int write(byte[] buffer, int offset, int length) {
			sent.write(buffer, offset, length);
			return length;
		}
	}

	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		return bytes;
	}

	/** The frame the program sends for this payload. */
	private static byte[] frame(byte[] payload) throws StreamException {
		Line line = new Line(new byte[0]);
		// A Line with nothing to read is enough, since writing a frame reads nothing back.
		new FramedStream(line).write(payload, 0, payload.length);
		return line.sent.toByteArray();
	}

	@After
	public void stop() {
		StandIn.stopAll();
	}

	@Test
	public void aFrameEscapesItsControlBytesAndEndsWithItsFcsLowByteFirst() throws Exception {
		// CRC-16/X-25 of "123456789" is 906E
		assertArrayEquals(bytes(0xFF, 0xFF, 0xC0, '1', '2', '3', '4', '5', '6', '7', '8', '9', 0x6E, 0x90, 0xC1),
				frame("123456789".getBytes()));
		// Each C0, 7D or C1 inside the payload becomes 7D followed by the byte XOR 0x20: C0 gives
		// E0, 7D gives 5D, C1 gives E1.
		byte[] escaped = frame(bytes(0xC0, 0x7D, 0xC1));
		// Offsets 3 to 8 skip the FF FF C0 lead.
		assertArrayEquals(bytes(0x7D, 0xE0, 0x7D, 0x5D, 0x7D, 0xE1), java.util.Arrays.copyOfRange(escaped, 3, 9));
		byte[] read = new byte[256];
		// Reading the escaped frame back undoes the escapes and gives the 3 payload bytes.
		assertEquals(3, new FramedStream(new Line(escaped)).read(read, 0, read.length, 200));
		assertArrayEquals(bytes(0xC0, 0x7D, 0xC1), java.util.Arrays.copyOf(read, 3));
	}

	@Test
	public void aFrameIsReadPastTheNoiseBeforeItAndRefusedWhenItsFcsIsWrong() throws Exception {
		byte[] read = new byte[256];
		// The 0x55 before C0 is skipped, and reading starts at the frame's C0.
		assertEquals(9, new FramedStream(new Line(bytes(0x55, 0xC0, '1', '2', '3', '4', '5', '6', '7', '8', '9', 0x6E,
				0x90, 0xC1))).read(read, 0, read.length, 200));
		assertEquals("123456789", new String(read, 0, 9));
		try {
			// Only the FCS high byte differs, 0x91 instead of 0x90.
			new FramedStream(new Line(bytes(0xC0, '1', '2', '3', '4', '5', '6', '7', '8', '9', 0x6E, 0x91, 0xC1)))
					.read(read, 0, read.length, 200);
			fail("a wrong FCS is taken");
		} catch (StreamException expected) {
			assertEquals("Erreur de CRC !", expected.getMessage());
		}
	}

	@Test
	public void aWaitRequestIsAnsweredInKindAndTheNextFrameIsRead() throws Exception {
		ByteArrayOutputStream device = new ByteArrayOutputStream();
		// The (0, 0) frame comes first; FramedStream must answer it with the same frame and go on
		// to the 3-byte frame behind it.
		device.write(frame(bytes(0, 0)));
		device.write(frame(bytes(7, 1, 42)));
		Line line = new Line(device.toByteArray());
		byte[] read = new byte[256];
		assertEquals(3, new FramedStream(line).read(read, 0, read.length, 200));
		assertEquals(42, read[2]);
		assertArrayEquals(frame(bytes(0, 0)), line.sent.toByteArray());
	}

	@Test
	public void theHandshakeWantsA73AnswerElseTheConnectionFails() throws Exception {
		// open sends FE 03 A4 in a frame and reads the answer; the connection succeeds only when
		// the second byte is 0x73.
		Line line = new Line(frame(bytes(0, 0x73)));
		new FramedStream(line).open();
		assertArrayEquals(frame(bytes(0xFE, 0x03, 0xA4)), line.sent.toByteArray());
		try {
			new FramedStream(new Line(frame(bytes(0, 0x74)))).open();
			fail("a wrong answer is taken");
		} catch (StreamException expected) {
			assertEquals("Connexion impossible !", expected.getMessage());
		}
	}

	@Test
	public void bothEndsOfTheKeyExchangeGetTheSameKeyAndTheKeystreamIsTheLcg() throws Exception {
		ModularGenerator program = new ModularGenerator(0x1234), device = new ModularGenerator(987654321);
		assertEquals(895235019L, new ModularGenerator(1).nextValue()); // g itself
		// Each side raises the other's public value to its own secret, so both must reach the same
		// key.
		assertEquals(program.powerFrom(device.nextValue()), device.powerFrom(program.nextValue()));
		// seed 1, then 69069 * 1: each state high byte first
		assertArrayEquals(bytes(0, 0, 0, 1, 0, 1, 0x0D, 0xCD), new XorStream(1).applyKeystream(new byte[8]));
	}

	@Test
	public void aSessionTellsTheCodesApartAndKeepsItsKeystreamInStepAcrossBlocks() throws Exception {
		StandInDevice device = StandIn.start(220001);
		// A real port to the device, unlike Line, so the whole stack runs: PecsProtocol over
		// FramedStream over SerialPortStream.
		PecsProtocol pecs = new PecsProtocol(new FramedStream(new SerialPortStream(StandIn.port())));
		try {
			pecs.connect(0x1234);
			assertEquals(220001, pecs.readSerial(0));
			// sendCode gives 0 for a refused code, 2 for the installer's and 1 for the manager's.
			assertEquals("refused", 0, pecs.sendCode("0000000"));
			assertEquals("installer", 2, pecs.sendCode("1111111"));
			assertEquals("manager", 1, pecs.sendCode(StandIn.MANAGER));
			byte[] block = new byte[45]; // three writes of at most 20 bytes
			for (int i = 0; i < block.length; i++)
				block[i] = (byte) (0xC0 + i);
			// 45 bytes split at 20 take writes of 20, 20 and 5, each advancing the keystream, so
			// any slip shows in the bytes after the first write.
			pecs.writeMemory(1, 600, block);
			assertArrayEquals(block, java.util.Arrays.copyOfRange(device.eeprom, 600, 645));
			// 1024 bytes in reads of at most 127 take 9 reads: 8 of 127 and one of 8.
			assertArrayEquals(device.eeprom, pecs.readMemory(1, 0, 1024)); // reads of at most 127 bytes
		} finally {
			// Disconnects even when a check fails.
			pecs.disconnect();
		}
	}
}
