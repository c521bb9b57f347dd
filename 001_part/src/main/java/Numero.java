import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Numeros del programa: se escriben con coma decimal (tambien se acepta el punto) y se guardan
 * con punto, el formato de Java.
 */
public class Numero {

	/** Nota maxima. */
	public static final Double notaMax = 10.0;

	/**
	 * Devuelve el numero decimal del texto con formato Java (7,5 -> "7.5"), o null si no es un
	 * numero entre 0 y max (sin limite si max es null); con aviso, lo dice al usuario.
	 */
	public static String validarNumeroDecimal(String texto, Double max, boolean aviso) {
		Double numero = numeroDecimal(texto);
		boolean valido = numero != null && numero >= 0 && (max == null || numero <= max);
		return valido ? String.valueOf(numero) : noValido(texto, max, aviso);
	}

	/** Como validarNumeroDecimal, para numeros enteros ("07" -> "7"). */
	public static String validarNumeroEntero(String texto, Integer max, boolean aviso) {
		Integer numero = numeroEntero(texto);
		boolean valido = numero != null && numero >= 0 && (max == null || numero <= max);
		return valido ? String.valueOf(numero) : noValido(texto, max, aviso);
	}

	private static String noValido(String texto, Number max, boolean aviso) {
		if (aviso) {
			PCuaderno.MiPCuaderno.error("'" + texto + "' no es un número válido"
					+ (max != null ? " entre 0 y " + max : "") + ". Use coma ',' para los decimales.");
		}
		return null;
	}

	/** El numero decimal del texto (con coma o punto), o null si no lo es. */
	public static Double numeroDecimal(String texto) {
		try {
			return Double.valueOf(texto.trim().replace(',', '.'));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	/** El numero entero del texto, o null si no lo es. */
	public static Integer numeroEntero(String texto) {
		try {
			return Integer.valueOf(texto.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	/** Con dos decimales: subtotales y totales. */
	public static String cadena(double numero) {
		return forma("0.00", numero);
	}

	/** Con un decimal: notas. */
	public static String cadenaDecimal(double numero) {
		return forma("0.0", numero);
	}

	public static String cadenaEntero(int numero) {
		return String.valueOf(numero);
	}

	private static String forma(String patron, double numero) {
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		return new DecimalFormat(patron, simbolos).format(numero);
	}
}
