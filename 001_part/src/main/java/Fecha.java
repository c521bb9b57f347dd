import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Fechas del programa: el curso (de septiembre a junio), la fecha de trabajo, la semana lectiva,
 * los dias no lectivos y los textos de fecha y hora. Los dias, meses y años llegan como texto en
 * ese orden (dia, mes, año), tal como los devuelve el SQL, y el mes empieza en 1.
 */
public class Fecha {

	/** Fecha y hora sobre la que se trabaja (la del parcial de trabajo). */
	public static Calendar fechaDeTrabajo = null;
	/** Primer y ultimo dia del curso. */
	public static Calendar inicioCurso = null;
	public static Calendar finCurso = null;

	/**
	 * La semana: los dias van de 0 a NDiasSemana-1 como Calendar.DAY_OF_WEEK modulo 7, asi que el
	 * sabado (7) es tambien el 0. Los laborales van de lunes a viernes y el primer festivo es el
	 * sabado.
	 */
	public static final int NDiasSemana = 7;
	public static final int NDiasSemanaLaborales = 5;
	public static final int PrimerDiaSemanaLaboral = Calendar.MONDAY;
	public static final int PrimerDiaSemanaFestivo = Calendar.SATURDAY % NDiasSemana;

	// Dias no lectivos (aaaammdd) de todas las clases y de la clase de trabajo
	private static Vector<Integer> diasNoLectivosCompletos = new Vector<Integer>();
	private static Vector<Integer> diasNoLectivosClase = new Vector<Integer>();

	/**
	 * Fija el curso que contiene hoy (en julio y agosto, el que empieza en septiembre), carga los
	 * dias no lectivos y toma como fecha de trabajo la primera hora de clase desde hoy, o desde el
	 * inicio del curso si aun no ha empezado.
	 */
	public static void inicializar() {
		Calendar hoy = Calendar.getInstance();
		int anio = hoy.get(Calendar.YEAR) - (hoy.get(Calendar.MONTH) < Calendar.JULY ? 1 : 0);
		inicioCurso = fecha(1, Calendar.SEPTEMBER + 1, anio);
		finCurso = fecha(30, Calendar.JUNE + 1, anio + 1);
		actualizarDiasNoLectivosCompletos();
		actualizarDiasNoLectivosClase();
		fechaDeTrabajo = getFechaHoraLaboralOSiguiente(hoy.before(inicioCurso) ? inicioCurso : hoy, true);
	}

	public static void actualizarDiasNoLectivosCompletos() {
		diasNoLectivosCompletos = diasDe(BBDD.consultarDiasNoLectivosDiaCompletoYClase(null));
	}

	public static void actualizarDiasNoLectivosClase() {
		String idClase = MateriaClase.getIdClaseDeTrabajo();
		diasNoLectivosClase = idClase == null ? new Vector<Integer>() : diasDe(BBDD.consultarDiasNoLectivosClase(idClase));
	}

	// Filas {id, clase, dia, mes, año, descripcion} -> fechas aaaammdd
	private static Vector<Integer> diasDe(Vector<Vector<String>> filas) {
		Vector<Integer> dias = new Vector<Integer>();
		if (filas != null) {
			for (Vector<String> fila : filas) {
				dias.add(formaFechaInt(fecha(fila.get(2), fila.get(3), fila.get(4))));
			}
		}
		return dias;
	}

	/** Sabado, domingo... segun la semana lectiva; acepta el dia de la semana de 0 a 7. */
	public static boolean diaSemanaFestivo(int diaSemana) {
		return Math.floorMod(diaSemana - PrimerDiaSemanaLaboral, NDiasSemana) >= NDiasSemanaLaborales;
	}

	/** Dia lectivo: ni festivo de la semana ni no lectivo para todos (ni para la clase de trabajo si clase). */
	public static boolean diaLaboral(Calendar f, boolean clase) {
		Integer dia = formaFechaInt(f);
		return !diaSemanaFestivo(f.get(Calendar.DAY_OF_WEEK)) && !diasNoLectivosCompletos.contains(dia)
				&& !(clase && diasNoLectivosClase.contains(dia));
	}

	public static Calendar diaLaboralOSiguiente(Calendar f, boolean clase) {
		return diaLaboralDesde(f, clase, 1);
	}

	public static Calendar diaLaboralOAnterior(Calendar f, boolean clase) {
		return diaLaboralDesde(f, clase, -1);
	}

	// Busca un dia lectivo desde f en el sentido dado, como mucho un año
	private static Calendar diaLaboralDesde(Calendar f, boolean clase, int sentido) {
		Calendar d = (Calendar) f.clone();
		for (int i = 0; i < 366 && !diaLaboral(d, clase); i++) {
			d.add(Calendar.DATE, sentido);
		}
		return d;
	}

	/**
	 * La fecha y hora si cae dentro de una unidad horaria de un dia lectivo, o el comienzo de la
	 * siguiente. Con clase, solo cuentan las unidades horarias de la materia-clase de trabajo y
	 * los dias no lectivos de su clase. Sin unidades horarias devuelve la misma fecha.
	 */
	public static Calendar getFechaHoraLaboralOSiguiente(Calendar f, boolean clase) {
		String idMateriaClase = clase ? MateriaClase.getIdMateriaClaseDeTrabajo() : null;
		Calendar d = (Calendar) f.clone();
		if (!BBDD.consultarUHvacio(idMateriaClase)) {
			for (int i = 0; i < 366; i++) {
				if (diaLaboral(d, clase)) {
					String actual = (i == 0) ? BBDD.consultarIdMateriaClaseParaFechaHora(d) : null;
					if (actual != null && (idMateriaClase == null || actual.equals(idMateriaClase))) {
						return d;
					}
					Calendar siguiente = BBDD.consultarHoraSiguienteParaFechaMateriaClase(d, idMateriaClase);
					if (siguiente != null) {
						return siguiente;
					}
				}
				d = fechaHoraCero(d);
				d.add(Calendar.DATE, 1);
			}
		}
		return (Calendar) f.clone();
	}

	public static Calendar fecha(int dia, int mes, int anio) {
		Calendar f = Calendar.getInstance();
		f.clear();
		f.set(anio, mes - 1, dia);
		return f;
	}

	public static Calendar fecha(String dia, String mes, String anio) {
		return fecha(Integer.parseInt(dia), Integer.parseInt(mes), Integer.parseInt(anio));
	}

	public static Calendar fechaHora(String dia, String mes, String anio, String hora, String minuto) {
		Calendar f = fecha(dia, mes, anio);
		f.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora));
		f.set(Calendar.MINUTE, Integer.parseInt(minuto));
		return f;
	}

	/** Una hora del dia (sobre el 1 de enero de 1970). */
	public static Calendar hora(int hora, int minuto) {
		Calendar f = Calendar.getInstance();
		f.clear();
		f.set(Calendar.HOUR_OF_DAY, hora);
		f.set(Calendar.MINUTE, minuto);
		return f;
	}

	public static Calendar hora(String hora, String minuto) {
		return hora(Integer.parseInt(hora), Integer.parseInt(minuto));
	}

	public static Calendar fechaHoraCero(Calendar f) {
		return fecha(f.get(Calendar.DAY_OF_MONTH), f.get(Calendar.MONTH) + 1, f.get(Calendar.YEAR));
	}

	public static String bbddSoloDia(Calendar f) {
		return forma("yyyy-MM-dd", f);
	}

	public static String bbddSoloHora(Calendar f) {
		return forma("HH:mm:ss", f);
	}

	public static String nomArchivoFecha(Calendar f) {
		return forma("yyyyMMdd_HHmmss", f);
	}

	/** aaaammdd: identifica un dia. */
	public static Integer formaFechaInt(Calendar f) {
		return f.get(Calendar.YEAR) * 10000 + (f.get(Calendar.MONTH) + 1) * 100 + f.get(Calendar.DAY_OF_MONTH);
	}

	public static String formaFecha(String dia, String mes, String anio) {
		return forma("dd/MM/yyyy", fecha(dia, mes, anio));
	}

	public static String formaFechaDia(Calendar f) {
		return forma("EEE dd-MMM-yyyy", f);
	}

	public static String formaFechaDia(String dia, String mes, String anio) {
		return formaFechaDia(fecha(dia, mes, anio));
	}

	public static String formaFechaDiaHora(Calendar f) {
		return forma("EEE dd-MMM-yyyy HH:mm", f);
	}

	public static String formaHora(String hora, String minuto) {
		return forma("HH:mm", hora(hora, minuto));
	}

	public static String formaUHoraria(String horaInicio, String minutoInicio, String horaFin, String minutoFin) {
		return formaHora(horaInicio, minutoInicio) + "-" + formaHora(horaFin, minutoFin);
	}

	private static String forma(String patron, Calendar f) {
		return new SimpleDateFormat(patron).format(f.getTime());
	}
}
