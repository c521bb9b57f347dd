/*
 * Checks the byte rules the jobs rely on. Some tests use in-memory copies built by portier(int).
 * Others use a device process reached through StandIn over a pseudo-terminal. Those tests start
 * the device, give CryptoUtil its manager code, then open it. stop() runs after each test, so the
 * next device started is the only port listed.
 */
package velmedex.pekatres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import org.common.core.util.CryptoUtil;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import velmedex.codec.RadixConverter;
import velmedex.date.DateTime;
import velmedex.standin.StandInDevice;

/**
 * The rules the jobs rest on: the device's records and codes in the code radix, the journal's
 * dates and events, its retention, and the device check before an export.
 */
public class RulesTest {

	/**
	 * The data folder is set once per JVM, so test classes run in the same JVM share one database.
	 */
	@BeforeClass
	public static void data() throws Exception {
		if (System.getProperty("pekatres.data") == null)
			System.setProperty("pekatres.data", Files.createTempDirectory("pekatres").toString());
	}

	@After
	public void stop() {
		StandIn.stopAll();
	}

	/** A device copy in radix 14 that knows the owners of its codes */
	private static Portier portier(int serial) {
		Portier portier = new Portier();
		portier.serial = serial;
		portier.eeprom = new byte[1024];
		// Byte 27 holds the radix the device writes its codes in. The other bytes stay zero, so
		// the copy starts with no manager code.
		portier.eeprom[27] = 14;
		portier.modeGest = true;
		return portier;
	}

	@Test
	public void recordsAreLittleEndianAndTheirCodesWrittenInTheCodeRadix() {
		byte[] card = { 0x21, 0x30, (byte) 0x9F, 0x3D, 0x6E, 0x0C, 0x02 };
		CodeRecord code = new CodeRecord(card, 14);
		assertEquals("1234", code.code);
		assertEquals("01/01/2024", code.startDate.toString().substring(0, 10));
		assertEquals("31/12/2030", code.endDate.toString().substring(0, 10));
		assertEquals(2, code.validity);
		assertEquals("the same 15 bits take 5 digits in base 10", "03182", new CodeRecord(card, 10).code);
		OppositionRecord opposition = new OppositionRecord(new byte[] { -1, -1, 0x2D, (byte) 0xC3, (byte) 0x8E, 0 }, 14);
		assertEquals("1357913", opposition.code);
		assertNull("no end date", opposition.opposedUntil);
	}

	@Test
	public void theManagerCodeHasTheSevenDigitsOf26BitsInRadix14() {
		Portier portier = portier(1);
		assertEquals("no manager code", "", portier.getCode());
		// 3182 is 1·2744 + 2·196 + 3·14 + 4, so radix 14 gives 1234, padded to seven digits.
		portier.eeprom[157] = 0x6E; // 3182, little-endian
		portier.eeprom[158] = 0x0C;
		assertEquals("0001234", portier.getCode());
		// 14^6 = 7,529,536 < 2^26 = 67,108,864 < 14^7, so 26 bits need 7 digits in radix 14. 10^7
		// < 2^26 < 10^8 gives 8 digits in base 10.
		assertEquals(7, RadixConverter.digitCount(26, 14));
		assertEquals(8, RadixConverter.digitCount(26, 10));
	}

	@Test
	public void journalEventsAreDatedInMinutesSince2003AndDecodedWithTheirCode() throws Exception {
		byte[] connection = { 0x0D, 0, 0, 61, 'S', 'p', 'P', 'K' };
		assertEquals("01/01/2003 01h01mn", new Journal(1, 0, connection).eventDate.toString());
		Portier portier = portier(240001);
		assertEquals("01/01/2003 01h01mn-Communication RS232 (Prog. de configuration)",
				EventDecoder.describe(connection, portier));
		// refused: 2962 (1118 in radix 14), its top bits asking for one digit more than 4
		byte[] opposed = { (byte) 0x82, 0, 0, 0, 0x40, 0, 0x0B, (byte) 0x92 };
		assertEquals("01/01/2003 00h00mn-Code opposé (01118)", EventDecoder.describe(opposed, portier));
		assertEquals("the older format reads 3 bits of length", "01/01/2003 00h00mn-Code opposé (001118)",
				EventFormatter.formatEvent(opposed, portier));
		// With modeGest off, the same event is described without its code.
		portier.modeGest = false;
		assertEquals("01/01/2003 00h00mn-Code opposé", EventDecoder.describe(opposed, portier));
	}

	@Test
	public void retentionDeletesTheLinesOlderThanTheMonthsKept() throws Exception {
		// Minute 1 after the start of 2003 is far older than the 24 months kept. The second line
		// is dated now, so only it should survive the deletion.
		new Journal(240002, 0, new byte[] { 3, 0, 0, 1, 0, 0, 0, 0 }).save();
		int minutes = (int) ChronoUnit.MINUTES.between(LocalDateTime.of(2003, 1, 1, 0, 0), LocalDateTime.now());
		// The minute count goes big-endian into bytes 1 to 3, 24 bits wide, which holds up to
		// 16,777,215 minutes.
		new Journal(240002, 8, new byte[] { 3, (byte) (minutes >> 16), (byte) (minutes >> 8), (byte) minutes, 0, 0, 0, 0 })
				.save();
		Journal.deleteBefore(new Timestamp(new DateTime().minusMonths(24).toEpochMillis()));
		assertEquals(1, DeviceJobsTest.journalLines(240002));
		// 2208988800 seconds is above 2^31 − 1 = 2147483647, so this date cannot be held as a
		// signed 32-bit count of seconds.
		assertEquals("past 2038", 2208988800000L, new DateTime(0, 0, 0, 1, 1, 2040).toEpochMillis());
	}

	@Test
	public void exportToAnotherDeviceIsRefusedAndWritesNothing() throws Exception {
		StandIn.start(240003);
		CryptoUtil.setManagerCode(240003, StandIn.MANAGER);
		Portier portier = Portier.open(StandIn.port());
		portier.setByte90(9);
		// Starting a second device points the port list at its port alone. refresh therefore
		// reaches device 240004 while the copy belongs to 240003.
		StandInDevice other = StandIn.start(240004);
		try {
			portier.refresh(StandIn.port());
			fail("exported to another device");
		} catch (PortierException expected) {
			assertEquals("Mauvais portier (240004 / 240003)!", expected.getMessage());
		}
		// The other device's byte 90 still holds 5, not the 9 set on the copy, so nothing was
		// written to it.
		assertEquals(5, other.eeprom[90]);
	}

	@Test
	public void aJournalLineDownloadedThreeTimesIsKeptOnce() throws Exception {
		for (int i = 0; i < 3; i++)
			new Journal(240007, 0, new byte[] { 3, 0, 0, 1, 0, 0, 0, 0 }).save();
		Journal.deleteDuplicates();
		assertEquals(1, DeviceJobsTest.journalLines(240007));
	}

	@Test
	public void aSettingChangedOnItsOwnLeavesTheStoredCopyChanged() throws Exception {
		StandIn.start(240005);
		CryptoUtil.setManagerCode(240005, StandIn.MANAGER);
		Portier.open(StandIn.port()).setByte90(9);
		// Building a Portier from the serial reads the stored copy, which must show the change
		// made on the device.
		assertTrue(new Portier(240005).hasChanged);
	}

	@Test
	public void aDeviceWithMoreThan127OppositionsIsRead() throws Exception {
		StandInDevice device = StandIn.start(240006);
		// 200 stored in a Java byte reads as -56 when signed, so the count must be taken unsigned
		// to yield 200 locks.
		device.eeprom[94] = (byte) 200;
		CryptoUtil.setManagerCode(240006, StandIn.MANAGER);
		assertEquals(200, Portier.open(StandIn.port()).getLocks().length);
	}
}
