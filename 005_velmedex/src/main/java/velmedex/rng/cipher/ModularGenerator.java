/*
 * Raises numbers to a seed fixed at construction, modulo 2^31-1: nextValue returns 895235019 to
 * the power of the seed and powerFrom(x) returns x to that power. No call changes state, so
 * nextValue keeps returning the same value.
 */
package velmedex.rng.cipher;

public final class ModularGenerator {
	private long seed;
	private long modulus=(2147483647L<=2147483647L)?2147483647L:-1L;
	private long generator=(0L<895235019L)&&(895235019L<2147483647L)?895235019L:-1L;
	
	private ModularGenerator(long seed,long generator,long modulus) throws CipherException {
		// Seeds from 1 to 2147483646 are accepted; any other throws CipherException.
		this.seed=(0<seed)&&(seed<2147483647L)?seed:-1L;
		if ((this.seed==-1L)||(this.generator==-1L)||(this.modulus==-1L)) {
			throw new CipherException("Paramètres invalides !");
		}
	}
	
	public ModularGenerator(int seed) throws CipherException {
		this(seed,895235019L,2147483647L);
	}
	
	public final long nextValue() {
		return modPow(seed,generator,modulus);
	}
	
	public final long powerFrom(long x) {
		return modPow(seed,x,modulus);
	}
	
	// computes g^x mod n by square-and-multiply
	private static long modPow(long x,long g,long n) {	
	    // With a base below the modulus every product stays under 2^62, so long arithmetic does
	    // not overflow.
	    long r=1;
	    while (x!=0) {
	    	if ((x&1)!=0) {
	    		r=(r*g)%n;	    			
	    	}
	    	x>>=1;
	    	g=(g*g)%n;	    		
	    }
	    return r;
	}	
}
