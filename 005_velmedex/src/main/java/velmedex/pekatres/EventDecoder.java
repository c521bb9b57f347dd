/*
 * Turns one raw event record into a single line: the decoded date, a dash, then a fixed label
 * chosen by the operation code, sometimes followed by details from later bytes. For code-entry
 * events, and only when the profile's modeGest flag is set, findOwner rebuilds the entered code
 * from bytes 4 to 7. It appends that code, along with an owner name from CryptoUtil.lookup when
 * one is found. The date needs bytes 0 to 3, and the cases that read details need up to byte 7.
 */
package velmedex.pekatres;

import velmedex.codec.RadixConverter;
import velmedex.date.DateTime;

/**
 * Evenements decoder.
 */
public final class EventDecoder extends EventFormatter {

	/** The application logger */
	private static final org.apache.log4j.Logger log2 = AppLog.configure(org.apache.log4j.Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
	
	/**
	 * Décode un évènement
	 * @param event l'évènement à décoder
	 * @param profile le profil du portier émeteur de l'évènement
	 * @return une description textuelle de l'évènement
	 */
	public static String describe(byte[] event, Portier profile) {
		
		// Décodage du code d'opération sur 4 bits (normal) ou 8 bits (étendu)
		int code;
		// A clear high bit marks a normal event whose code is the low nibble: 0x1B gives 0x0B,
		// leaving bit 0x10 as the mode flag used by cases 0x0B and 0x0E. A set high bit keeps the
		// whole byte, 0x80 to 0xFF.
		if((event[0] & 0x80) == 0) code = event[0] & 0x0F;
		else code = event[0] & 0xFF;
		
		// Décodage de la date
		int raw_date = ((event[1] & 0xFF) << 16) | ((event[2] & 0xFF) << 8) | (event[3] & 0xFF);
		// The date is a 24-bit big-endian value from bytes 1 to 3. Bytes 0x01 0x02 0x03 give
		// 0x010203, which decodeDate turns into the printed DateTime.
		DateTime date = decodeDate(raw_date);
		
		StringBuffer buffer = new StringBuffer();
		// On commence par la date
		buffer.append(date.toString());
		// Puis le tiret
		buffer.append('-');
		
		// Labelled codes are 0x00 to 0x0E and 0x80 to 0x92. Any other code, normal 0x0F included,
		// reaches default.
		switch(code) {
		case 0x00:
			buffer.append("Ouverture sur code valide");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x01:
			buffer.append("Ouverture libre (agenda)");
			break;
		case 0x02:
			buffer.append("Ouverture libre (dérogation)");
			break;
		case 0x03:
			buffer.append("Ouverture sur entrée logique");
			break;
		case 0x04:
			buffer.append("Ouverture sur action fin de code");
			break;
		case 0x80:
			buffer.append("Hors plage de validité");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x81:
			buffer.append("Code inconsistant");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x82:
			buffer.append("Code opposé");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x83:
			buffer.append("Sorties incohérentes");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x84:
			buffer.append("Code usagé");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x85:
			buffer.append("Hors gabarit de semaine");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x86:
			buffer.append("Période de congé");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x87:
			buffer.append("Période fermée");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x88:
			buffer.append("Jour fermé");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x89:
			buffer.append("Code fonction inconnu/erroné");
			break;
		case 0x8A:
			buffer.append("Dérogation désactivée");
			break;
		case 0x8B:
			buffer.append("Entrée désactivée");
			break;
		case 0x8C:
			buffer.append("Mauvais n° de porte");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x8D:
			buffer.append("Type de code désactivé");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x8E:
			buffer.append("Appui sur VAL hors déro ou agenda");
			break;
		case 0x8F:
			buffer.append("Blocage clavier (");
			// This appends the byte as an unsigned value, so durations range from 0 to 255 minutes.
			buffer.append(event[4] & 0xFF);
			buffer.append("mn)");
			break;
		case 0x90:
			buffer.append("Mode gest/install refusé");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x91:
			buffer.append("Pb. de comm. avec carte fille");
			break;
		case 0x92:
			buffer.append("Mode gest/install refusé");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
			
		case 0x0A:
			buffer.append("Communication IrDA ");
			// Bytes 4 to 7 form a 32-bit big-endian identifier. One fixed value is labelled as the
			// configuration program, and any other is printed in signed decimal.
			int iddiag = ((event[4] & 0xFF) << 24) | ((event[5] & 0xFF) << 16) | ((event[6] & 0xFF) << 8) | (event[7] & 0xFF);
			if(iddiag == 0x5370504B) buffer.append("(Prog. de configuration)");
			else buffer.append("(ID n°" + iddiag + ")");
			break;
		case 0x0B:
			buffer.append("IrDA mode ");
			buffer.append(((event[0] & 0x10) == 0) ? "installateur " : "gestionnaire ");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x0C:
			buffer.append("Code fonction ");
			// The byte is compared with 0x31 to 0x36; 0x35 and all other values get the
			// unknown-function label.
			switch(event[4]) {
			case 0x31:
				buffer.append("(Ajout opposition)");
				break;
			case 0x32:
				buffer.append("(Suppression opposition)");
				break;
			case 0x33:
				buffer.append("(Ajout code perso)");
				break;
			case 0x34:
				buffer.append("(Suppression code perso)");
				break;
			case 0x36:
				buffer.append("(Réglage horloge)");
				break;
			default:
				buffer.append("(Fonction inconnue)");
				break;
			}
			break;
		case 0x0D:
			buffer.append("Communication RS232 ");
			// iddiag was declared in case 0x0A. All cases share one switch scope, so here it is
			// only reassigned, with the same decoding.
			iddiag = ((event[4] & 0xFF) << 24) | ((event[5] & 0xFF) << 16) | ((event[6] & 0xFF) << 8) | (event[7] & 0xFF);
			if(iddiag == 0x5370504B) buffer.append("(Prog. de configuration)");
			else buffer.append("(ID n°" + iddiag + ")");
			break;
		case 0x0E:
			buffer.append("RS232 mode ");
			buffer.append(((event[0] & 0x10) == 0) ? "installateur " : "gestionnaire ");
			if(profile.modeGest) buffer.append(findOwner(event, profile, date));
			break;
		case 0x09:
			buffer.append("Changement de piles (");
			// Only the low nibble of byte 4 is used as the index, so it stays between 0 and 15.
			buffer.append(DeviceSettings.voltages[event[4] & 0x0F]);
			buffer.append(" volts)");
			break;
		case 0x05:
			buffer.append("Entrée en mode dérogation (");
			// Zero means a 30-minute override. Any other value is printed as a number of hours, so
			// 2 gives "2 heure(s))".
			buffer.append((event[4] == 0) ? "30 minutes)" : event[4] + " heure(s))");
			break;
		case 0x06:
			buffer.append("Sortie du mode dérogation");
			break;
		case 0x07:
			buffer.append("Entrée en mode agenda");
			break;
		case 0x08:
			buffer.append("Sortie du mode agenda");
			break;
		default:
			buffer.append("Evenement inconnu (0x");
			// Prints the whole first byte in base 16, high nibble included, rather than the masked
			// code.
			buffer.append(RadixConverter.formatUnsigned(event[0], 16));
			buffer.append(")");
			
		}
		return buffer.toString();
	}
	
	/**
	 * Recherche le propriétaire du code d'ouverture associé à l'événement.
	 */
	private static String findOwner(byte[] event, Portier profile, DateTime dateouv) {
		
		// Recherche du type de code
		int type = ((event[7] & 0x07) == 0x05) ? 6 : 4;
		// Rajout de la taille du suffixe
		type += (event[4] >> 6) & 0x03;
		// The value is 30 bits: the low six bits of byte 4, then bytes 5 to 7, big-endian. The
		// length bits are masked out.
		int code = ((event[4] & 0x3F) << 24) | ((event[5] & 0xFF) << 16) | ((event[6] & 0xFF) << 8) | (event[7] & 0xFF);
		// The value is written in the base from getByte27 and left-padded with zeros. Bytes 0x40
		// 0x00 0x30 0x05 give length 7 and value 0x3005 = 12293, which in base 10 becomes
		// "0012293".
		String digicode = RadixConverter.formatUnsigned(code, profile.getByte27());
		// Si le code n'est pas assez long mais commence par zéro, on rajoute les zéros
		while(digicode.length() < type) digicode = '0' + digicode;
		
		try {
			String owner = org.common.core.util.CryptoUtil.lookup(profile.serial, digicode, dateouv);
			// Calling "".equals first lets a null owner pass without an exception, and only a
			// non-empty name is appended.
			if(!"".equals(owner) && owner != null) {
				digicode += " - " + owner;
			}
		} catch (Exception e) {
			log2.log(org.apache.log4j.Level.ERROR,"Erreur lors de la recherche du propriétaire du code: " + e.getMessage());
		}

		// Returns " (code)" or " (code - owner)"; the leading space lets it follow the label
		// directly.
		return " (" + digicode + ")";
	}
}
