package velmedex.pekatres;

import velmedex.codec.RadixConverter;
import velmedex.date.DateTime;

/**
 * Opposition sur code telle que le portier la range : 6 octets, poids faible en tête : fin (2),
 * valeur du code (4). Une date absente vaut -1.
 */
public final class OppositionRecord extends DeviceRecord {
	public DateTime opposedUntil;

	/** Nouvelle opposition, à remplir */
	public OppositionRecord() {
	}

	/**
	 * @param data les 6 octets lus
	 * @param radix base de numération des codes (octet 27)
	 */
	public OppositionRecord(byte[] data, int radix) {
		this.data = data;
		opposedUntil = DateTime.fromShort((short) ((data[0] & 0xff) | (data[1] & 0xff) << 8));
		code = RadixConverter.formatUnsigned(
				(data[2] & 0xff) | (data[3] & 0xff) << 8 | (data[4] & 0xff) << 16 | (data[5] & 0xff) << 24, radix);
	}
}
