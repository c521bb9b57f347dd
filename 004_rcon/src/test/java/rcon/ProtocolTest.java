/*
 * Checks the wire rules without a network by passing commands of every MessageType through
 * RCONOutputStream into RCONInputStream over byte arrays. Also covers decoding the type from the
 * top two bits, refusing an empty packet, Hex's salted hash and which ClientCommands a set of
 * Rights permits.
 */
package rcon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumSet;

import org.junit.Test;

import rcon.client.ClientCommand;
import rcon.commands.Command;
import rcon.net.RCONInputStream;
import rcon.net.RCONOutputStream;
import rcon.players.Right;

/**
 * The rules both links rest on: the framing, the message types, the password hash, the rights.
 */
public class ProtocolTest {

	@Test
	public void framingKeepsWordsSequenceAndTypeOfEveryMessageType() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		RCONOutputStream out = new RCONOutputStream(bytes);
		for (MessageType type : MessageType.values()) {
			// 0x3FFFFFFF is the largest sequence below the two type bits, so any spill into those
			// bits would change the type that is read back.
			out.sendCommand(new Command("admin.say", type, 0x3FFFFFFF, "hello world", "", "all"));
		}
		byte[] first = bytes.toByteArray();
		// sequence word, total size (12 + 3 words of 4 + length + 1), word count
		assertEquals(12 + (4 + 9 + 1) + (4 + 11 + 1) + (4 + 1) + (4 + 3 + 1), first[4] & 0xFF);
		// Four words: the name plus three arguments, the empty one included.
		assertEquals(4, first[8]);
		RCONInputStream in = new RCONInputStream(new ByteArrayInputStream(first));
		for (MessageType type : MessageType.values()) {
			Command c = in.readCommand();
			assertEquals(type, c.getType());
			assertEquals(0x3FFFFFFF, c.getSeq());
			assertEquals("admin.say", c.getName());
			assertArrayEquals(new String[] { "hello world", "", "all" }, c.getArguments());
		}
	}

	@Test
	public void messageTypesAreTheTopTwoBits() {
		// Longs are used because 0x80000000 and 0xC0000000 do not fit in a positive int.
		assertEquals(MessageType.client_request, MessageType.get(0L));
		assertEquals(MessageType.client_response, MessageType.get(0x40000000L));
		assertEquals(MessageType.server_request, MessageType.get(0x80000000L));
		assertEquals(MessageType.server_response, MessageType.get(0xC0000000L));
	}

	@Test(expected = IOException.class)
	public void packetWithoutWordsIsRefused() throws IOException {
		// The header declares size 12 and zero words, so there is no name to read, and an
		// IOException is expected.
		new RCONInputStream(new ByteArrayInputStream(new byte[] { 1, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0 })).readCommand();
	}

	@Test
	public void passwordHashIsMd5OfSaltBytesThenPassword() {
		assertEquals("9D2AE523096CADE09DBE6B9C806245AA", Hex.hashPassword("secret", "00FF10"));
		// The salt text is turned into bytes first, so the case of its hex digits does not change
		// the hash.
		assertEquals(Hex.hashPassword("secret", "00ff10"), Hex.hashPassword("secret", "00FF10"));
		assertFalse(Hex.hashPassword("secret", "00FF11").equals(Hex.hashPassword("secret", "00FF10")));
		assertEquals("00FF10", Hex.toHex(new byte[] { 0, -1, 16 }));
	}

	@Test
	public void anonymousClientsMayOnlyAskVersionLoginLogoutQuit() {
		EnumSet<Right> none = EnumSet.noneOf(Right.class);
		for (String name : new String[] { "version", "login.hashed", "logout", "quit" }) {
			assertTrue(name, ClientCommand.get(name).hasRights(none));
		}
		assertFalse(ClientCommand.get("server.status").hasRights(none));
		// admins.list needs both console and admins; console alone is not enough.
		assertFalse(ClientCommand.get("admins.list").hasRights(EnumSet.of(Right.console)));
		assertTrue(ClientCommand.get("admins.list").hasRights(EnumSet.of(Right.console, Right.admins)));
		assertNull(ClientCommand.get("no.such"));
		// Unknown right names are skipped rather than rejected.
		assertEquals(EnumSet.of(Right.console, Right.ban), Right.parseRights(new String[] { "ban", "nonsense", "console" }));
	}
}
