package velmedex.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

/**
 * Stand-in for the door-entry device that 005_velmedex sets up over its serial line: a device that
 * can't be had here. It answers the device protocol on a serial line, one end of a socat
 * pseudo-terminal pair: frames (C0 ... C1, 7D escapes, CRC-16/X-25 FCS), the handshake, the key
 * exchange (g^x mod 2^31-1) and its keystream, then the commands: serial number (09), access code
 * (05), memory read (07) and write (08), shutdown (0C) and ping (0D). A frame sent after the
 * handshake and before any key exchange is a firmware block, and is acknowledged.
 *
 * It holds its own memory: EEPROM (space 1), oppositions, personal codes and journal (space 2),
 * clock (3, BCD, running from what was last written), battery (4), logic input (5), and output S0
 * (6: a write pulses it). The manager code is the one in the EEPROM (bytes 157-160, in the radix of
 * byte 27), 1234567 at start; the installer code is given at start. Its journal records each
 * connection, each code accepted or refused, and the events typed on its standard input, as far as
 * EEPROM byte 164 lets each kind be recorded.
 *
 * Start: StandInDevice tty [serial [installerCode]] (defaults 123456 and 1111111). Input lines:
 * event <type> [<byte4> .. <byte7>] (hex) | input <n> | battery <n>.
 */
public class StandInDevice implements Runnable {

	private static final long P = 2147483647L, G = 895235019L;
	private static final LocalDateTime JOURNAL_EPOCH = LocalDateTime.of(2003, 1, 1, 0, 0);

	public final byte[] eeprom = new byte[1024];
	public final byte[] data = new byte[32768];
	public final byte[] rtc = new byte[19];
	public int battery = 12, input, pulses;
	private final int serial;
	private final String installerCode;
	private final RandomAccessFile line;
	private final PrintStream log;
	private final SecureRandom random = new SecureRandom();
	private long clockOffset;
	private long key = -1;
	private int keyByte;

	/** Opens the serial line; log gets one line for each command answered. */
	public StandInDevice(String tty, int serial, String installerCode, PrintStream log) throws IOException {
		this.serial = serial;
		this.log = log;
		this.installerCode = installerCode;
		line = new RandomAccessFile(tty, "rw");
		eeprom[3] = 0x1B; // mode word: the current memory layout and event format
		eeprom[7] = 2; // door type: standard
		eeprom[27] = 14; // code radix: the keypad's 0-9 and A-D
		eeprom[90] = 5; // wrong codes before the keypad locks
		eeprom[91] = 4; // low-battery threshold
		eeprom[92] = 5; // lock duration
		eeprom[94] = 1; // one opposition, one personal code
		eeprom[96] = 1;
		eeprom[148] = (byte) 255; // standard outputs
		eeprom[149] = 5; // S0 pulses 5 s, S1 and S2 inactive
		eeprom[150] = eeprom[151] = (byte) 254;
		eeprom[163] = (byte) 0xFF; // every code type enabled
		eeprom[164] = (byte) 0xFF; // every event recorded
		eeprom[165] = 1; // summer time on
		eeprom[250] = eeprom[251] = eeprom[252] = 1;
		put(eeprom, 102, 2, packedDate(2024, 3, 1), false); // install date
		put(eeprom, 155, 2, packedDate(2024, 3, 1), false); // battery change
		put(eeprom, 157, 4, Long.parseLong("1234567", 14), true);
		put(data, 0, 2, packedDate(2030, 12, 31), true); // opposition on code 4242 until 31/12/2030
		put(data, 2, 4, Long.parseLong("4242", 14), true);
		int codes = personalCodesStart();
		put(data, codes, 2, packedDate(2024, 1, 1), true); // personal code 1234 for S0, 2024 to 2030
		put(data, codes + 2, 2, packedDate(2030, 12, 31), true);
		put(data, codes + 4, 2, Long.parseLong("1234", 14), true);
		data[codes + 6] = 1;
	}

	public static void main(String[] args) throws Exception {
		StandInDevice device = new StandInDevice(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 123456,
				args.length > 2 ? args[2] : "1111111", System.out);
		System.out.println("Device " + device.serial + " on " + args[0] + ", manager code 1234567, installer code "
				+ device.installerCode);
		new Thread(device).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String command; (command = in.readLine()) != null;) {
			String[] words = command.trim().split("\\s+");
			synchronized (device) {
				if (words[0].equals("event") && words.length > 1) {
					byte[] tail = new byte[4];
					for (int i = 2; i < words.length && i < 6; i++)
						tail[i - 2] = (byte) Integer.parseInt(words[i], 16);
					device.record(Integer.parseInt(words[1], 16), tail);
				} else if (words[0].equals("input") && words.length > 1)
					device.input = Integer.parseInt(words[1]);
				else if (words[0].equals("battery") && words.length > 1)
					device.battery = Integer.parseInt(words[1]);
				else
					System.out.println("event <type> [<byte4> .. <byte7>] (hex) | input <n> | battery <n>");
			}
		}
	}

	/** Reads frames until the line is gone. */
	@Override
	public void run() {
		try {
			ByteArrayOutputStream frame = null;
			boolean escaped = false;
			for (int b; (b = line.read()) >= 0;) {
				if (b == 0xC0) {
					frame = new ByteArrayOutputStream();
					escaped = false;
				} else if (frame == null) {
					continue;
				} else if (b == 0xC1) {
					answer(frame.toByteArray());
					frame = null;
				} else if (b == 0x7D) {
					escaped = true;
				} else {
					frame.write(escaped ? b ^ 0x20 : b);
					escaped = false;
				}
			}
		} catch (IOException gone) {
			log.println("Line closed: " + gone.getMessage());
		}
	}

	private synchronized void answer(byte[] frame) throws IOException {
		if (frame.length < 3 || fcs(frame, frame.length) != 0xF0B8) {
			send(new byte[] { 0x15 }); // NAK
			return;
		}
		byte[] p = Arrays.copyOf(frame, frame.length - 2);
		int cmd = p[0] & 0xff;
		if (cmd == 0xFE) { // handshake
			key = -1;
			send(new byte[] { 0x00, 0x73 });
		} else if (cmd == 0x04 && p.length == 6) { // key exchange
			long secret = 1 + random.nextInt((int) P - 2);
			key = power(get(p, 2, 4, false), secret);
			keyByte = 0;
			long half = power(G, secret);
			send(new byte[] { 4, 4, (byte) (half >> 24), (byte) (half >> 16), (byte) (half >> 8), (byte) half });
		} else if (key < 0) {
			log.println("firmware block of " + p.length + " bytes");
			send(new byte[] { 0x06 });
		} else {
			crypt(p, 2, p[1] & 0xff);
			command(cmd, p);
		}
	}

	private void command(int cmd, byte[] p) throws IOException {
		int mem = p.length > 6 ? p[2] : 0, address = p.length > 6 ? (int) get(p, 3, 4, false) : 0;
		switch (cmd) {
		case 0x09:
			log.println("serial number");
			record(0x0D, new byte[] { 'S', p[2], p[3], p[4] });
			reply(cmd, new byte[] { (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial });
			break;
		case 0x05:
			String code = "";
			for (int i = 2; i < p.length; i++)
				code += Character.toUpperCase(Character.forDigit(p[i], 16));
			int radix = eeprom[27] & 0xff;
			String manager = Long.toString(get(eeprom, 157, 4, true), radix).toUpperCase();
			manager = "0000000".substring(Math.min(7, manager.length())) + manager;
			int state = code.equals(manager) ? 1 : code.equals(installerCode) ? 2 : 0;
			log.println("code " + code + (state == 1 ? ": manager" : state == 2 ? ": installer" : ": refused"));
			long value = 0;
			for (char c : code.toCharArray())
				value = value * radix + Character.digit(c, 16);
			int shortest = (value & 7) == 5 ? 6 : 4;
			long digits = Math.max(0, Math.min(3, code.length() - shortest));
			byte[] tail = new byte[4];
			put(tail, 0, 4, value & 0x3FFFFFFF | digits << 30, false);
			record(state == 0 ? 0x90 : state == 1 ? 0x1E : 0x0E, tail);
			send(new byte[] { 0x05, 0x01, (byte) state }); // the state goes in clear
			break;
		case 0x07:
			int length = p[7] & 0xff;
			log.println("read " + mem + "/" + address + " " + length);
			byte[] space = space(mem), block = new byte[length];
			for (int i = 0; i < length; i++)
				block[i] = space[(address + i) % space.length];
			reply(cmd, block);
			break;
		case 0x08:
			log.println("write " + mem + "/" + address + " " + (p.length - 7));
			if (mem == 6) {
				pulses++;
				log.println("output S0 pulsed");
			} else {
				space = space(mem);
				for (int i = 7; i < p.length; i++)
					space[(address + i - 7) % space.length] = p[i];
				if (mem == 3)
					setClock();
			}
			reply(cmd, new byte[] { 0x06 });
			break;
		case 0x0C:
			log.println("shutdown");
			reply(cmd, new byte[0]);
			key = -1;
			break;
		case 0x0D:
			log.println("ping");
			reply(cmd, new byte[0]);
			break;
		default:
			send(new byte[] { 0x15 });
		}
	}

	/** The bytes of a memory space; the clock, battery and input are read fresh. */
	private byte[] space(int mem) {
		if (mem == 1)
			return eeprom;
		if (mem == 2)
			return data;
		if (mem == 3) {
			LocalDateTime now = now();
			int[] fields = { now.getSecond(), now.getMinute(), now.getHour(), now.getDayOfWeek().getValue(),
					now.getDayOfMonth(), now.getMonthValue(), now.getYear() % 100 };
			for (int i = 0; i < fields.length; i++)
				rtc[i] = (byte) (fields[i] / 10 << 4 | fields[i] % 10);
			return rtc;
		}
		return new byte[] { (byte) (mem == 4 ? battery : input) };
	}

	private LocalDateTime now() {
		return LocalDateTime.now().plusSeconds(clockOffset);
	}

	/** The clock runs on from the time the program wrote in BCD. */
	private void setClock() {
		int[] f = new int[7];
		for (int i = 0; i < f.length; i++)
			f[i] = (rtc[i] >> 4 & 0x0F) * 10 + (rtc[i] & 0x0F);
		try {
			LocalDateTime set = LocalDateTime.of(2000 + f[6], f[5], f[4], f[2], f[1], f[0]);
			clockOffset = ChronoUnit.SECONDS.between(LocalDateTime.now(), set);
			log.println("clock set to " + set);
		} catch (RuntimeException invalid) {
			log.println("clock left as it was: " + invalid.getMessage());
		}
	}

	/**
	 * Adds an event to the journal (8 bytes: type, minutes since 2003-01-01 on the device clock,
	 * four more bytes) unless EEPROM byte 164 turns its kind off; the journal wraps at the end of
	 * space 2. Counter (EEPROM 98-99) and write index (100-101) are little-endian.
	 */
	public synchronized void record(int type, byte[] tail) {
		int kind;
		switch ((type & 0x80) == 0 ? type & 0x0F : type) {
		case 0x01: case 0x02: case 0x8E: kind = 0x01; break; // VAL presses
		case 0x09: kind = 0x02; break; // battery
		case 0x0A: case 0x0B: case 0x0D: case 0x0E: kind = 0x04; break; // IrDA/RS232
		case 0x07: case 0x08: kind = 0x08; break; // agenda
		case 0x05: case 0x06: kind = 0x10; break; // derogation
		case 0x03: kind = 0x20; break; // logic input
		case 0x0C: kind = 0x40; break; // function codes
		default: kind = 0; // user codes are always recorded
		}
		if (kind != 0 && (eeprom[164] & kind) == 0)
			return;
		int start = personalCodesStart() + 70, zone = (data.length - start) / 8 * 8;
		int count = (int) get(eeprom, 98, 2, true), index = (int) get(eeprom, 100, 2, true) % zone;
		data[start + index] = (byte) type;
		put(data, start + index + 1, 3, ChronoUnit.MINUTES.between(JOURNAL_EPOCH, now()), false);
		System.arraycopy(tail, 0, data, start + index + 4, 4);
		put(eeprom, 98, 2, Math.min(count + 1, zone / 8), true);
		put(eeprom, 100, 2, (index + 8) % zone, true);
	}

	/** Personal codes follow the oppositions at 1880, or 1830 when the mode word is below 0x1B. */
	private int personalCodesStart() {
		return get(eeprom, 0, 4, false) < 0x1B ? 1830 : 1880;
	}

	private void reply(int cmd, byte[] body) throws IOException {
		byte[] p = new byte[body.length + 2];
		p[0] = (byte) cmd;
		p[1] = (byte) body.length;
		System.arraycopy(body, 0, p, 2, body.length);
		crypt(p, 2, body.length);
		send(p);
	}

	/** Frames a payload: C0, payload and FCS (low byte first) with C0, C1 and 7D escaped, C1. */
	private void send(byte[] payload) throws IOException {
		int fcs = ~fcs(payload, payload.length) & 0xFFFF;
		byte[] body = Arrays.copyOf(payload, payload.length + 2);
		body[payload.length] = (byte) fcs;
		body[payload.length + 1] = (byte) (fcs >> 8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xC0);
		for (byte b : body) {
			if (b == (byte) 0xC0 || b == (byte) 0xC1 || b == 0x7D) {
				out.write(0x7D);
				b ^= 0x20;
			}
			out.write(b);
		}
		out.write(0xC1);
		line.write(out.toByteArray());
	}

	/** CRC-16/X-25 register over the bytes: complemented it is the FCS; over a good frame it is F0B8. */
	private static int fcs(byte[] bytes, int length) {
		int crc = 0xFFFF;
		for (int i = 0; i < length; i++) {
			crc ^= bytes[i] & 0xff;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 1) != 0 ? crc >>> 1 ^ 0x8408 : crc >>> 1;
		}
		return crc;
	}

	/** XORs with the keystream: the bytes of a 32-bit LCG (69069), high byte first, seeded with the shared key. */
	private void crypt(byte[] bytes, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			bytes[i] ^= key >>> 24 - 8 * keyByte;
			if (++keyByte == 4) {
				keyByte = 0;
				key = key * 69069 % 4294967296L;
			}
		}
	}

	private static long power(long base, long exponent) {
		long result = 1;
		for (base %= P; exponent > 0; exponent >>= 1, base = base * base % P)
			if ((exponent & 1) != 0)
				result = result * base % P;
		return result;
	}

	private static int packedDate(int year, int month, int day) {
		return day + (month << 5) + (year % 100 << 9);
	}

	private static long get(byte[] bytes, int offset, int length, boolean littleEndian) {
		long value = 0;
		for (int i = 0; i < length; i++)
			value = value << 8 | bytes[offset + (littleEndian ? length - 1 - i : i)] & 0xff;
		return value;
	}

	private static void put(byte[] bytes, int offset, int length, long value, boolean littleEndian) {
		for (int i = 0; i < length; i++)
			bytes[offset + (littleEndian ? i : length - 1 - i)] = (byte) (value >> 8 * i);
	}
}
