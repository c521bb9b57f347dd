/*
 * Encrypts bytes in a byte-wise feedback mode: each step encrypts a 16-byte register, XORs the
 * input byte with the last block byte, then shifts the register left and appends a byte. Both
 * methods copy the stored register first and walk the input from last byte to first.
 */
package velmedex.rng.cipher;

public final class OfbCipher {
	private byte[] register;
	private BlockCipher cipher;
	
	public OfbCipher(BlockCipher cipher,byte[] register) {
		this.cipher=cipher;
		// The array is stored, not copied, and needs at least 16 bytes.
		this.register=register;
	}
		
	public final byte[] encryptWord(byte[] input) {		
		byte[] register=new byte[16];
		for (int i=0;i<16;i++) {
			register[i]=this.register[i];
		}
		byte[] result=new byte[4];		
		for (int i=3;i>=0;i--) {
			byte[] k=cipher.encryptBlock(register);
			result[i]=(byte)(input[i]^k[15]);
			for (int j=1;j<16;j++) {
				register[j-1]=register[j];
			}
			// The output byte is fed back here, while encryptBytes feeds back its input, so
			// encryptBytes turns a word from encryptWord back into the original.
			register[15]=result[i];
		}
		return result;
	}
	
	public final byte[] encryptBytes(byte[] input) {
		byte[] register=new byte[16];
		for (int i=0;i<16;i++) {
			register[i]=this.register[i];
		}		
		byte[] result=new byte[input.length];
		for (int i=input.length-1;i>=0;i--) {
			byte[] k=cipher.encryptBlock(register);
			result[i]=(byte)(input[i]^k[15]);
			for (int j=1;j<16;j++) {
				register[j-1]=register[j];
			}
			register[15]=input[i];
		}		
		return result;
	}
}
