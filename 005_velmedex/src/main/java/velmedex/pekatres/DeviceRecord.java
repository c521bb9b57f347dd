package velmedex.pekatres;

import java.util.Arrays;

/**
 * Code rangé dans le portier (code perso ou opposition) : sa forme binaire, celle que le portier
 * enregistre, et le code en clair. Deux enregistrements sont égaux quand leurs octets le sont.
 */
abstract class DeviceRecord implements Comparable<DeviceRecord> {
	/** Forme binaire, celle que le portier enregistre */
	public byte[] data;
	public String code;

	@Override
	public final int compareTo(DeviceRecord other) {
		return Arrays.compare(data, other.data);
	}

	@Override
	public final boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && Arrays.equals(data, ((DeviceRecord) other).data);
	}

	@Override
	public final int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public final String toString() {
		return code;
	}
}
