/*
 * Wraps AES in OfbCipher to encrypt 32-bit words and byte arrays, with the starting register built
 * from a key and a nonce. Each call restarts from that same register, so equal inputs give equal
 * outputs.
 */
package velmedex.rng.cipher;

import org.common.core.util.CryptoUtil;
import velmedex.crypto.aes.AesBlockCipher;

public final class ChannelCipher {
    private OfbCipher cipher;

    public ChannelCipher(String hexaKey, int nonce) {
        String fullKey = ("00000000000000000000000000000000" + hexaKey);
        // Only the last 32 characters are kept, so a shorter key is padded with leading zeros and
        // a longer one loses its leading characters.
        String realKey = fullKey.substring(fullKey.length() - 32);
        byte[] iv = new byte[16];
        // The nonce fills the last four register bytes big-endian; the first twelve stay zero.
        iv[12] = (byte) (nonce >>> 24);
        iv[13] = (byte) (nonce >> 16);
        iv[14] = (byte) (nonce >> 8);
        iv[15] = (byte) nonce;
        try {
            AesBlockCipher aes = new AesBlockCipher(CryptoUtil.decode(realKey));
            cipher = new OfbCipher(aes, iv);
        } catch (Exception e) {
            // Any failure while building the cipher is rethrown unchecked, with the cause
            // attached.
            throw new IllegalArgumentException("Unable to initialise channel cipher", e);
        }
    }

    public ChannelCipher(byte[] aesKey, byte[] nonceKey) {
        cipher = new OfbCipher(new AesBlockCipher(aesKey), nonceKey);
    }

    public final int encryptInt(int word) {
        byte[] input = new byte[4];
        input[0] = (byte) (word >>> 24);
        input[1] = (byte) (word >> 16);
        input[2] = (byte) (word >> 8);
        input[3] = (byte) word;
        byte[] buffer = cipher.encryptWord(input);

        // The masks undo the sign extension of each byte when the big-endian int is rebuilt.
        return (buffer[0] << 24) & 0xFF000000 |
                (buffer[1] << 16) & 0x00FF0000 |
                (buffer[2] << 8) & 0x0000FF00 |
                buffer[3] & 0x000000FF;
    }

    public final byte[] encryptBytes(byte[] input) {
        return cipher.encryptBytes(input);
    }
}
