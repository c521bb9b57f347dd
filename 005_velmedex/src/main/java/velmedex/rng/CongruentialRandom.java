/*
 * Produces bytes from a linear congruential generator with multiplier 69069, increment 0 and
 * modulus 2^32, handing out each 32-bit state from its high byte to its low byte before stepping.
 * A seed outside 0 to 2^32-1 throws RandomException.
 */
package velmedex.rng;

public final class CongruentialRandom {
	private int count=0;
	private long modulus;
	private long state;
	private long multiplier;
	private long increment;
	private int byteIndex;
	
	public CongruentialRandom(long seed) throws RandomException {
		this(69069L,0L,seed,4294967296L);
	}
	
	private CongruentialRandom(long multiplier,long increment,long seed,long modulus) throws RandomException {
		this.modulus=(modulus>0L)?modulus:-1L;
		this.state=(0L<=seed)&&(seed<modulus)?seed:-1L;
		this.multiplier=(0L<=multiplier)&&(multiplier<modulus)?multiplier:-1L;
		this.increment=(0L<=increment)&&(increment<modulus)?increment:-1L;
		this.byteIndex=0;
		if ((modulus==-1L)||(state==-1L)||(this.multiplier==-1L)||(this.increment==-1L)) {
			throw new RandomException("Paramètres du générateur aléatoire incorrects");
		}
	}
	
	public final byte nextByte() {
		count++;	
		// Shifts of 24, 16, 8 and 0 pick the bytes; seed 1 gives 0, 0, 0, 1, then the state
		// becomes 69069.
		byte result=(byte)((state>>(24-(byteIndex<<3)))&255);
		if (byteIndex<3) {
			byteIndex++;
		} else {
			byteIndex=0;
			state=(multiplier*this.state+increment)%modulus;
		}
		return result;
	}
}
