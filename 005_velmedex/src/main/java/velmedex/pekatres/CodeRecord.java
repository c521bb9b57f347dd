package velmedex.pekatres;

import velmedex.codec.RadixConverter;
import velmedex.date.DateTime;

/**
 * Code perso tel que le portier le range : 7 octets, poids faible en tête : début (2), fin (2),
 * valeur du code (2), sorties (1). Une date absente vaut -1.
 */
public final class CodeRecord extends DeviceRecord {
	/** Sorties ouvertes par ce code : 1 = S0, 2 = S1, 4 = S2 */
	public int validity;
	public DateTime startDate;
	public DateTime endDate;

	/** Nouveau code, à remplir */
	public CodeRecord() {
	}

	/**
	 * @param data les 7 octets lus
	 * @param radix base de numération des codes (octet 27)
	 */
	public CodeRecord(byte[] data, int radix) {
		this.data = data;
		startDate = DateTime.fromShort((short) ((data[0] & 0xff) | (data[1] & 0xff) << 8));
		endDate = DateTime.fromShort((short) ((data[2] & 0xff) | (data[3] & 0xff) << 8));
		code = RadixConverter.formatUnsigned((data[4] & 0xff) | (data[5] & 0xff) << 8, radix);
		while (code.length() < RadixConverter.digitCount(15, radix))
			code = "0" + code;
		validity = data[6] & 0xff;
	}
}
