/*
 * Turns raw event records into one French text line each: a timestamp rebuilt from a minute
 * offset, a dash, then a message chosen by the event code. formatEvent decodes the time and picks
 * the message, and some branches read bytes 0 to 7 of the record. For code-based events, when the
 * Portier is in management mode, findOwner appends the entered code, written in the Portier's
 * radix, and any name that CryptoUtil.lookup returns for the Portier serial and event date. All
 * timestamps depend on the shared referenceDate set when the class loads.
 */
package velmedex.pekatres;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.common.core.util.CryptoUtil;
import velmedex.codec.RadixConverter;
import velmedex.date.DateTime;

public class EventFormatter {

	/**
	 * The logger name comes from the top stack frame during class initialisation, which is this
	 * class's own name.
	 */
	private static final Logger log = 
        AppLog.configure( Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));

	/**
	 * Shared by decodeDate and formatEvent; every event time is a minute offset from this date.
	 */
	protected static DateTime referenceDate;
	static { try { referenceDate = new DateTime(0,0,0,1,1,2003); } catch (Exception e) {} }

	/**
	 * Date d'un évènement à partir de ses minutes écoulées depuis la date de référence.
	 */
	protected static DateTime decodeDate(int minutes) {
		return referenceDate.plusMinutes(minutes);
	}

	public static String formatEvent(byte[] evt, Portier p) {
		// bytes 1..3 hold the event time as minutes since the reference date
		DateTime dt = referenceDate.plusMinutes((evt[1]&0xFF)<<16 | (evt[2]&0xFF)<<8 | evt[3]&0xFF);
		StringBuffer sb = new StringBuffer();
		sb.append(dt.toString());
		sb.append('-');
		// refusal events (high bit set) use the whole byte, others only the low nibble
		switch (evt[0] & ((evt[0]&0x80)==0?0x0F:0xFF)) {
		case 142: sb.append("Appui sur VAL hors d\u00e9ro ou agenda"); 
		break;
		case 143: sb.append("Blocage clavier (" + (evt[4] & 0xFF) + "mn)"); 
		break;
		case 140: sb.append("Mauvais n\u00b0 de porte");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 138: sb.append("D\u00e9rogation d\u00e9sactiv\u00e9e");
		break;
		case 145: sb.append("Pb. de comm. avec carte fille");
		break;
		case 139: sb.append("Entr\u00e9e d\u00e9sactiv\u00e9e");
		break;
		case 146:
		case 144: sb.append("Mode gest/install refus\u00e9");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 134: sb.append("P\u00e9riode de cong\u00e9");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 135: sb.append("P\u00e9riode ferm\u00e9e");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 136: sb.append("Jour ferm\u00e9");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 133: sb.append("Hors gabarit de semaine");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 137: sb.append("Code fonction inconnu/erron\u00e9");
		break;
		case 141: sb.append("Type de code d\u00e9sactiv\u00e9");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 129: sb.append("Code inconsistant");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 128: sb.append("Hors plage de validit\u00e9");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 132: sb.append("Code usag\u00e9");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 130: sb.append("Code oppos\u00e9");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 131: sb.append("Sorties incoh\u00e9rentes");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 11: sb.append("IrDA mode ");
		// Bit 0x10 lies outside the low-nibble mask used by the switch, so it can carry the mode
		// here without changing the case.
		if ((evt[0]&0x10)==0) sb.append("installateur "); else sb.append("gestionnaire ");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 14: sb.append("RS232 mode ");
		if ((evt[0]&0x10)==0) sb.append("installateur "); else sb.append("gestionnaire ");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		case 10: {
			sb.append("Communication IrDA ");
			// Bytes 4 to 7 form a big-endian 32-bit device ID, printed as negative when its top
			// bit is set.
			int devId = ((evt[4]&0xFF)<<24)|((evt[5]&0xFF)<<16)|((evt[6]&0xFF)<<8)|((evt[7]&0xFF));
			// this ID marks the configuration program
			if (devId==0x5370504B) sb.append("(Prog. de configuration)");
			else sb.append("(ID n°"+devId+")");
		}
		break;
		case 13: {
			sb.append("Communication RS232 ");
			int devId = ((evt[4]&0xFF)<<24)|((evt[5]&0xFF)<<16)|((evt[6]&0xFF)<<8)|((evt[7]&0xFF));
			if (devId==0x5370504B) sb.append("(Prog. de configuration)");
			else sb.append("(ID n°"+devId+")");
		}
		break;
		case 12: sb.append("Code fonction ");
		// Compared on the signed byte; 49 to 52 and 54 are named, and anything else, including 53,
		// gets the unknown text.
		switch (evt[4]) {
		case 49: sb.append("(Ajout opposition)"); break;
		case 50: sb.append("(Suppression opposition)"); break;
		case 51: sb.append("(Ajout code perso)"); break;
		case 52: sb.append("(Suppression code perso)"); break;
		case 54: sb.append("(R\u00e9glage horloge)"); 
		break;
		default: sb.append("(Fonction inconnue)");
		}
		break;
		case 9: sb.append("Changement de piles (");
		// Only the low nibble indexes the table, so the index is always 0 to 15.
		sb.append(DeviceSettings.voltages[evt[4]&0x0F]);
		sb.append(" volts)");
		break;
		case 8: sb.append("Sortie du mode agenda");
		break;
		case 7: sb.append("Entr\u00e9e en mode agenda");
		break;
		case 6: sb.append("Sortie du mode d\u00e9rogation");
		break;
		case 5: sb.append("Entr\u00e9e en mode d\u00e9rogation (");
		// Zero means a half-hour duration; any other value is shown as a number of hours.
		sb.append(evt[4]==0x00?"30 minutes)":(evt[4]+" heure(s))"));	
		break;
		case 4: sb.append("Ouverture sur action fin de code");
		break;
		case 3: sb.append("Ouverture sur entr\u00e9e logique");
		break;
		case 2: sb.append("Ouverture libre (d\u00e9rogation)");
		break;
		case 1: sb.append("Ouverture libre (agenda)");
		break;
		case 0: sb.append("Ouverture sur code valide");
		if (p.modeGest) sb.append(findOwner(evt,p,dt));
		break;
		default: sb.append("Evenement inconnu (0x");
		// Prints the raw event byte unsigned in hex, not the masked switch value.
		sb.append(RadixConverter.formatUnsigned(evt[0],16));
		sb.append(")");
		}
		return sb.toString();
	}

	private static String findOwner(byte[] evt, Portier p, DateTime dt) {
		// top 3 bits of byte 4 give the code length beyond 4 digits, the rest holds the code value
		int digits = 4+((evt[4]>>5)&0x07);
		// The low 5 bits of byte 4 and bytes 5 to 7 make a 29-bit code value, never negative.
		int mskInt = ((evt[4]&0x1F)<<24)|((evt[5]&0xFF)<<16)|((evt[6]&0xFF)<<8)|(evt[7]&0xFF);
		String owner = RadixConverter.formatUnsigned(mskInt,p.getByte27());
		while (owner.length()<digits) owner="0"+owner;
		try {
			String s = CryptoUtil.lookup(p.serial, owner, dt);
			// Null and empty results both leave the owner text unchanged.
			if (!"".equals(s) && s!=null)
				owner += " - " + s;
		} catch (Exception e) {
			// A failed lookup is only logged; the code digits are still returned, without a name.
			log.log(Level.ERROR, "Erreur lors de la recherche du propri\u00e9taire du code: " + e.getMessage());
		}
		return " ("+owner+")";
	}

}
