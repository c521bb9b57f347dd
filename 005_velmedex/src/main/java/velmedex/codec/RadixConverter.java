/*
 * Turns numbers into digit strings and back for radixes 2 to 36, with 0-9 then A-Z as digits;
 * negative longs print as unsigned 64-bit values.
 */
package velmedex.codec;

public final class RadixConverter {
	private final static char[] digits=new char[] {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
	
	private static String formatLong(long value,int radix) {			
		StringBuffer buffer=new StringBuffer();
		if ((radix>36)||(radix<2)) {
			// An out-of-range radix yields an empty string rather than an exception.
			return "";
		} else if (value<0) {			
			// Clearing the sign bit leaves the unsigned value minus 2^63, which is MAX_VALUE+1, so
			// both parts are divided and their remainders summed with at most one carry; for -1 in
			// radix 16 the remainder is 31, giving digit F, and the result is sixteen F.
			value=value&Long.MAX_VALUE;
			long maxQuotient=Long.MAX_VALUE/radix;
			long quotient=value/radix+maxQuotient;
			long remainder=value%radix+Long.MAX_VALUE%radix+1;
			if (remainder>=radix) {
				quotient++;
			}
			buffer.append(digits[(int)(remainder%radix)]);
			return formatLong(quotient,radix)+buffer.toString();
		} else {
			do {
				buffer.append(digits[(int)(value%radix)]);
				value/=radix;
			} while (value!=0);
			// Digits were collected least significant first, so they are reversed here; zero still
			// yields "0".
			char[] temp=new char[buffer.length()];
			buffer.getChars(0,temp.length,temp,0);
			buffer=new StringBuffer();
			for (int i=0;i<temp.length;i++) {
				buffer.append(temp[temp.length-1-i]);
			}
			return buffer.toString();
		}
	}
	
	public final static String formatUnsigned(int value,int radix) {
		// Masking widens the int without sign, so -1 in radix 16 becomes FFFFFFFF.
		return formatLong((long)value&0xFFFFFFFFL,radix);
	}
	
	public final static long parseLong(String value,int radix) throws RadixException {
		long result=0;		
		char[] chars=value.toCharArray();
		int vlength=value.length();
		for (int i=0;i<vlength;i++) {
			int digit;
			char c=chars[i];
			if ((c>='0')&&(c<='9')) {
				digit=c-'0';
			} else if ((c>='A')&&(c<='Z')) {
				digit=c-'A'+10;
			} else if ((c>='a')&&(c<='z')) {
				digit=c-'a'+10;
			} else {
				digit=-1;
			}
			if ((digit>=radix)||(digit<0)) {
				throw new RadixException("Digit incorrect:"+value.substring(i,i+1)+'('+digit+')');
			}		
			// Letters of either case count; values beyond the long range wrap without an error.
			result+=power(radix,vlength-i-1)*digit;
		}
		return result;
	}
	
	private final static long power(int x,int p) {		
		if (p==0) {
			return 1;
		} else if (p==1) {
			return x;
		} else {
			return x*power(x,p-1);
		}
	}
	
	public static int digitCount(int bitCount,int radix) {
		double n=Math.pow(2,bitCount); 
		// Example: 32 bits in radix 10 gives ceil(9.63), that is 10 digits.
		return (int)Math.ceil(Math.log(n)/Math.log(radix));
	}	
}
