/*
 * Abstract single-block encryption used as the keystream source by OfbCipher.
 */
package velmedex.rng.cipher;

public abstract class BlockCipher {
	public abstract byte[] encryptBlock(byte[] input);
}
