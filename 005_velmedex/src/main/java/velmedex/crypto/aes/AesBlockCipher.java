package velmedex.crypto.aes;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import velmedex.rng.cipher.BlockCipher;

/**
 * Chiffrement AES d'un bloc de 16 octets (javax.crypto).
 */
public final class AesBlockCipher extends BlockCipher {
	private final Cipher cipher;

	/**
	 * @throws IllegalArgumentException si la clé n'est pas une clé AES.
	 */
	public AesBlockCipher(byte[] key) {
		try {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	@Override
	public byte[] encryptBlock(byte[] input) {
		try {
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
