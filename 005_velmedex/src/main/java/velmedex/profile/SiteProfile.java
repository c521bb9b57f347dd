/*
 * Holds ten fixed presets, each pairing a one-letter code with a display label and a string of
 * hexadecimal digits, and exposes them in a set order through VALUES. The constructor is private,
 * so these are the only instances, and the pattern is kept as given without being parsed here.
 */
package velmedex.profile;

/**
 * Preset site profile: code letter, label and parameter pattern.
 */
public final class SiteProfile {

	
	/**
	 * Letters differ across all ten presets, so a code letter picks out exactly one preset.
	 */
	public char code = (char)0;
	public String label = null;
	public String pattern = null;

	private SiteProfile(char code, String label, String pattern) {
		this.code = code;
		this.label = label;
		this.pattern = pattern;
	}

	/**
	 * Static fields initialize in source order, so each preset must stay declared above VALUES. If
	 * one were moved below it, its slot in the array would be null.
	 */
	private static SiteProfile PRO = new SiteProfile( 'P',"Pro","1E32050505050000000000000000000000000000000000030000000300000300020202020202000000000000000000000000000000000000020101010101");

	private static SiteProfile SPORT = new SiteProfile( 'S',"Sport","14140A0A0A0A0000000000000000000000000000000000030000000300000303030303030303000000000000000000000000000000000000030303030303");

	private static SiteProfile IMMEUBLE = new SiteProfile( 'I', "Immeuble", "321E000505050000000000000000000000000000000000050000000300000303030303030202000000000000000000000000000000000000020000000001");

	private static SiteProfile CONFERENCE = new SiteProfile( 'R', "Conférence", "0404030303020000000000000000000000000000000000030000000300000303020214141414000000000000000000000000000000000000020202020203");

	private static SiteProfile LIVRAISON = new SiteProfile( 'L', "Livraison", "0A0A0A0A0A0A00000000000000000000000000000000000A0000000500000505050505050503000000000000000000000000000000000000030302020203");

	private static SiteProfile TOURISME = new SiteProfile( 'T', "Tourisme", "0303030303030000000000000000000000000000000000030000000300000303030303030301000000000000000000000000000000000000010101010101");

	private static SiteProfile REUNION = new SiteProfile( 'D', "Réunion", "0202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202020202");

	private static SiteProfile TENNIS = new SiteProfile( 'N', "Tennis", "64000000000000000000000000000000000000000000000A0000000000000A00000000000200000000000000000000000000000000000000000000020202");

	private static SiteProfile MAD = new SiteProfile( 'M', "M.A.D.", "2A000000000000000000000000000000000000000000000000000000000000000000000000000A03030303030303030303030A0303030303030303030303");

	private static SiteProfile HOTEL = new SiteProfile( 'H', "Hotel/Location", "0A06030303030303030303030303030303030303030303030303030303030303030303030303000000000000000000000000000000000000000001010101");

	/**
	 * Entries follow the declaration order P, S, I, R, L, T, D, N, M, H.
	 */
	public static final SiteProfile[] VALUES = new SiteProfile[] {
		PRO,
		SPORT,
		IMMEUBLE,
		CONFERENCE,
		LIVRAISON,
		TOURISME,
		REUNION,
		TENNIS,
		MAD,
		HOTEL };

}
