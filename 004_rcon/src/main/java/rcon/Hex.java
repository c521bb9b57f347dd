package rcon;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex encoding and the salted password hash of the hashed logins.
 */
public class Hex {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
		}
		return sb.toString();
	}

	/**
	 * MD5 over the salt's bytes followed by the password's bytes, as hex.
	 * 
	 * @param saltHex The salt as sent by the other side, in hex.
	 */
	public static String hashPassword(String password, String saltHex) {
		byte[] salt = new byte[saltHex.length() / 2];
		for (int i = 0; i < salt.length; i++) {
			salt[i] = (byte) Integer.parseInt(saltHex.substring(2 * i, 2 * i + 2), 16);
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(salt);
			md5.update(password.getBytes(StandardCharsets.UTF_8));
			return toHex(md5.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
