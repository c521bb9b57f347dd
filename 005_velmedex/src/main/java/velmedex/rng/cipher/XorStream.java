/*
 * XORs data with bytes from a CongruentialRandom seeded at construction; the generator keeps its
 * position between calls, so undoing it needs the same seed and the same sequence of lengths.
 */
package velmedex.rng.cipher;

import velmedex.rng.CongruentialRandom;
import velmedex.rng.RandomException;

public final class XorStream {
	private CongruentialRandom generator;
	
	public XorStream(long seed) throws RandomException {
		generator=new CongruentialRandom(seed);
	}
	
	public final byte[] applyKeystream(byte[] source) {
		byte[] destination=new byte[source.length];
		for(int i=0;i<destination.length;i++) {
			destination[i]=(byte)(source[i]^generator.nextByte());
		}
		return destination;
	}
	
	// the keystream is applied from the given offset
	public final void applyKeystreamAt(byte[] source,int offset,int length) {
		// Works in place; offset plus length must not exceed the array length.
		for(int i=0;i<length;i++) {
			source[i+offset]=(byte)(source[i+offset]^generator.nextByte());
		}
	}
}
