import java.util.Vector;

/**
 * La materia y la clase de trabajo, con su materia-clase, nivel, titulo y enseñanza. Al fijarlas
 * se cargan los parciales de la materia y los dias no lectivos de la clase.
 */
public class MateriaClase {

	// {idMateriaClase, idMateria, idClase, idNivel, idTitulo, idEnsenanza}
	private static Vector<String> deTrabajo = null;

	/** Empieza con la primera materia-clase que haya. */
	public static void inicializar() {
		fijarMateriaClase(BBDD.consultarIdMateriaClasePrimera());
	}

	public static void fijarMateriaClase(String idMateriaClase) {
		fijar(BBDD.consultarIdMateriaClase(idMateriaClase));
	}

	/** Con la materia o la clase null se fija solo la otra, y su nivel, titulo y enseñanza. */
	public static void fijarMateriaClase(String idMateria, String idClase) {
		fijar(BBDD.consultarIdMateriaClase(idMateria, idClase));
	}

	private static void fijar(Vector<String> registro) {
		deTrabajo = registro;
		Parcial.defParciales();
		Fecha.actualizarDiasNoLectivosClase();
	}

	private static String id(int columna) {
		return deTrabajo != null ? deTrabajo.get(columna) : null;
	}

	public static String getIdMateriaClaseDeTrabajo() {
		return id(0);
	}

	public static String getIdMateriaDeTrabajo() {
		return id(1);
	}

	public static String getIdClaseDeTrabajo() {
		return id(2);
	}

	public static String getIdNivelDeTrabajo() {
		return id(3);
	}

	public static String getIdTituloDeTrabajo() {
		return id(4);
	}

	public static String getIdEnsenanzaDeTrabajo() {
		return id(5);
	}

	/** La materia-clase de una materia y una clase, o null si no la hay. */
	public static String getIdMateriaClase(String idMateria, String idClase) {
		Vector<String> registro = (idMateria != null && idClase != null) ? BBDD.consultarIdMateriaClase(idMateria, idClase) : null;
		return registro != null ? registro.get(0) : null;
	}

	/** Texto de una clase: nivel, clase y titulo, como "1ºA ESO". */
	public static String formaClase(String idClase) {
		Vector<Vector<String>> clase = idClase != null ? BBDD.consultarClase(null, idClase) : null;
		return (clase != null && clase.size() > 0) ? clase.get(0).get(1) + "º" + clase.get(0).get(2) + " " + clase.get(0).get(3) : "";
	}
}
