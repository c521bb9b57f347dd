import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class BBDD {
	/** Directorio donde esta alojada la BD */
	public static final String dirBBDD = PCuaderno.MiPCuaderno.titulo + "_bbdd" + File.separatorChar;
	/** Archivo de la BD */
	public static final String archivo = dirBBDD + "bbdd.hsqldb";

	/**
	 * Importar un índice de programación disponible en un archivo con tabulaciones
	 *
	 * @param
	 *   idMateria "id" de la materia
	 *
	 */
	public static void importarProgramacion(String idMateria) {
		FileDialog fd = new FileDialog(PCuaderno.MiPCuaderno.shellPrincipal, SWT.OPEN);
        fd.setText("Importar \u00edndice desde");
        fd.setFilterPath(dirBBDD);
        String [] filterExt = { "*.txt", "*.*" };
        fd.setFilterExtensions(filterExt);
        String nomArchivo = fd.open();
        int nlinea = 0;

        if (nomArchivo != null) {
            File archivo = new File (nomArchivo);

            FileReader fr = null;
			try {
				fr = new FileReader(archivo);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
            BufferedReader br = new BufferedReader(fr);
            String linea = null;

			nlinea = 1;
			int nivel = 0, nivelAnterior = 0;
			Vector<String> idPadres = new Vector<String>();
			idPadres.add("NULL");
			Vector<Integer> posiciones = new Vector<Integer>();
			posiciones.add(0);
            String idNodo = null;
            String enunciado, sql;
        	Connection conexion = abrirConexion();

			while (true) {
				try {
					linea = br.readLine();

					if (linea != null) {
						// El nivel del nodo es el número de tabulaciones iniciales
						nivel = 0;
						while (linea.charAt(nivel) == '\t') {
							nivel++;
						}
						if (nivel == nivelAnterior + 1) {
							idPadres.add(idNodo);
							posiciones.add(1);
						} else if (nivel != nivelAnterior) {
							if (nivel < nivelAnterior) {
								for (int i=0; i<(nivelAnterior-nivel); i++) {
									idPadres.remove(idPadres.size()-1);
									posiciones.remove(posiciones.size()-1);
									Integer ultimo = posiciones.lastElement();
									posiciones.set(posiciones.size()-1, ultimo+1);
								}
							} else break;
						} else {
							Integer ultimo = posiciones.lastElement();
							posiciones.set(posiciones.size()-1, ultimo+1);
						}
						enunciado = linea.substring(nivel);
						if (enunciado.length() > 256) {
							enunciado = enunciado.substring(0, 256);
						}
						sql = "INSERT INTO PROGRAMACION_NODO "
							+ "(PADRE,POSICION,MATERIA,ENUNCIADO,SUMARIO) VALUES ("
							+ (idPadres.size()==0 ? null : idPadres.lastElement())
							+ "," + posiciones.lastElement()
							+ "," + MateriaClase.getIdMateriaDeTrabajo()
							+ ",'" + enunciado.replace("'", "''") + "','');";
						idNodo = insertarIdSQLAbierta(conexion, sql, "PROGRAMACION_NODO");
						nivelAnterior = nivel;
						nlinea++;
					}
				} catch (IOException e2) {
					e2.printStackTrace();
				}
		        if (linea == null) break;
			}
        	cerrarConexion(conexion);
    		return;
    	}
	}

	/**
	 * Borrar un evento junto con su contenido
	 *
	 * @param
	 *   idEvento el id del evento
	 *
	 */
	public static void borrarEvento(String idEvento) {
		int ejecucion = -1;

		if (idEvento != null && idEvento != "") {
			String sql = null;

			//Borramos las entradas relacionadas en otras tablas
			sql = "SELECT EVENTOS.TIPO FROM EVENTOS "
				+ "WHERE EVENTOS.ID="
				+ idEvento
				+ ";";
			Vector<Vector<String>> respuesta = consultaSQL(sql);
			if (respuesta != null) {
				if (Integer.parseInt(respuesta.get(0).get(0))==1) { //evaluación
					sql = "DELETE FROM EVALUACIONES "
						+ "WHERE EVALUACIONES.ID="
						+ idEvento
						+ ";";
				} else if (Integer.parseInt(respuesta.get(0).get(0))==2) { //claustro
					sql = "DELETE FROM CLAUSTROS "
						+ "WHERE CLAUSTROS.ID="
						+ idEvento
						+ ";";
				} else if (Integer.parseInt(respuesta.get(0).get(0))==3) { //c. escolar
					sql = "DELETE FROM C_ESCOLARES "
						+ "WHERE C_ESCOLARES.ID="
						+ idEvento
						+ ";";
				} else if (Integer.parseInt(respuesta.get(0).get(0))==4) { //cita de tutores
					sql = "DELETE FROM ESTUDIANTES_CITATUTORES "
						+ "WHERE ESTUDIANTES_CITATUTORES.EVENTO_CITATUTORES="
						+ idEvento
						+ ";";
					ejecutaSQL(sql);
					sql = "DELETE FROM CITAS_TUTORES "
						+ "WHERE CITAS_TUTORES.ID="
						+ idEvento
						+ ";";
				} else if (Integer.parseInt(respuesta.get(0).get(0))==5) { //del eTCP
					sql = "DELETE FROM ETCPS "
						+ "WHERE ETCPS.ID="
						+ idEvento
						+ ";";
				} else if (Integer.parseInt(respuesta.get(0).get(0))==6) { //otros eventos
					sql = "DELETE FROM OTROS_EVENTOS "
						+ "WHERE OTROS_EVENTOS.ID="
						+ idEvento
						+ ";";
				}
			}
			sql += "DELETE FROM EVENTOS "
				+ "WHERE EVENTOS.ID="
				+ idEvento
				+ ";";

			ejecucion = ejecutaSQL(sql);
		}
	}

	/**
	 * Modificar los estudiantes de una cita de tutores.
	 *
	 * @param
	 *   idCita el id de la cita
	 * @param
	 *   nuevos Vector con los id's de los estudiantes en la cita
	 *
	 */
	public static void modificarEstudiantesCitaTutor(String idCita, Vector<String> nuevos) {
		if (idCita != null && nuevos != null && !idCita.isEmpty()) {
			borrarEstudiantesCitaTutores(idCita);
			for (int i=0; i<nuevos.size(); i++) {
				insertarEstudianteCitaTutores(idCita, nuevos.get(i));
			}
		}
	}

	/**
	 * Insertar un estudiante.
	 *
	 * @param
	 *   idClase el id de la clase al que pertenece el estudiante
	 * @param
	 *   nombre nombre del estudiante
	 * @param
	 *   apellidos apellidos del estudiante
	 *
	 * @return
	 *   id del estudiante insertado
	 *
	 */
	public static String insertarEstudiante(String idClase, String nombre, String apellidos) {
		String id = null;

		if ((idClase != null) && (nombre != null) && (apellidos != null)
			&& (!idClase.isEmpty()) && (!nombre.isEmpty()) && (!apellidos.isEmpty())) {
			String sql = "INSERT INTO ESTUDIANTES "
				+ "(CLASE,NOMBRE,APELLIDOS) "
				+ "VALUES ("
				+ idClase + ",'"
				+ nombre.replace("'", "''") + "','"
				+ apellidos.replace("'", "''") + "');";
			id = BBDD.insertarIdSQL("ESTUDIANTES", sql);
		}

		return id;
	}

	/**
	 * Borrar un estudiante de la BBDD
	 *
	 * @param
	 *   idEstudiante el id del estudiante a borrar
	 *
	 */
	public static void borrarEstudiante(String idEstudiante) {
		int ejecucion = -1;
		Vector<Vector<String>> citasTutores = null, evalEvaluable = null;

		if (idEstudiante != null && !idEstudiante.equals("")) {
			//Borramos las entradas relacionadas en otras tablas
			String sql = "DELETE FROM ESTUDIANTES_CITATUTORES "
				+ "WHERE ESTUDIANTES_CITATUTORES.ESTUDIANTE=" + idEstudiante + ";";
			citasTutores = consultaSQL("SELECT EVENTO_CITATUTORES FROM ESTUDIANTES_CITATUTORES "
				+ "WHERE ESTUDIANTES_CITATUTORES.ESTUDIANTE=" + idEstudiante + ";");
			if (citasTutores != null && citasTutores.size()>0) {
				for (int i=0; i<citasTutores.size(); i++) {
					Vector<Vector<String>> citas;
					citas = consultarEstudiantesCitaTutores(citasTutores.get(i).get(0));
					if (citas != null && citas.size() == 1) { //sería el único estudiante
						sql += "DELETE FROM CITAS_TUTORES "
							+ "WHERE CITAS_TUTORES.ID=" + citasTutores.get(i).get(0) + ";";
						sql += "DELETE FROM EVENTOS "
							+ "WHERE EVENTOS.ID=" + citasTutores.get(i).get(0) + ";";
					}
				}
			}
			//Borrar las evaluables - estudiante
			evalEvaluable = consultaSQL("SELECT EVALUACIONES_EVALUABLES.ID,EVALUACIONES_EVALUABLES.GRUPO "
					+ "FROM EVALUACIONES_EVALUABLES,EE_ESTUDIANTES "
					+ "WHERE EVALUACIONES_EVALUABLES.ID=EE_ESTUDIANTES.E_EVALUABLE "
					+ "AND EE_ESTUDIANTES.ESTUDIANTE=" + idEstudiante + ";");
			sql += "DELETE FROM EE_ESTUDIANTES "
				+ "WHERE EE_ESTUDIANTES.ESTUDIANTE=" + idEstudiante + ";";
			// de la evaluación-estudiante, si no queda ninguno más la borramos
			if (evalEvaluable != null && evalEvaluable.size()>0) {
				for (int i=0; i<evalEvaluable.size(); i++) {
					if (evalEvaluable.get(i).get(1).isEmpty()) { //es individual
						sql += "DELETE FROM EVALUACIONES_EVALUABLES "
							+ "WHERE EVALUACIONES_EVALUABLES.ID="
							+ evalEvaluable.get(i).get(0) + ";";
					} else { //es una evaluable de grupo
						Vector<Vector<String>> estudiantesGrupo;
						estudiantesGrupo = consultarEstudiantesEvalEvaluable(evalEvaluable.get(i).get(0));
						if (estudiantesGrupo != null && estudiantesGrupo.size() == 1) {
							//sería el único estudiante
							sql += "DELETE FROM EVALUACIONES_EVALUABLES "
								+ "WHERE EVALUACIONES_EVALUABLES.ID="
								+ evalEvaluable.get(i).get(0) + ";";
						}
					}
				}
			}
			sql += "DELETE FROM ESTUDIANTE_MATERIACLASE "
				+ "WHERE ESTUDIANTE_MATERIACLASE.ESTUDIANTE=" + idEstudiante + ";";

			sql += "DELETE FROM ESTUDIANTES WHERE ESTUDIANTES.ID=" + idEstudiante + ";";

			ejecucion = ejecutaSQL(sql);
		}
	}

	/**
	 * Insertar otro estudiante en la cita de tutores
	 *
	 * @param
	 *   idCita el id de la cita a la que se añade el estudiante
	 * @param
	 *   idEstudiante el id del estudiante a añadir en la cita
	 *
	 */
	public static void insertarEstudianteCitaTutores(String idCita, String idEstudiante) {
		int ejecucion = -1;

		if (idCita != null && idEstudiante != null && !idCita.isEmpty() && !idEstudiante.isEmpty()) {
			String sql = "INSERT INTO ESTUDIANTES_CITATUTORES "
				+ "(ESTUDIANTE,EVENTO_CITATUTORES) "
				+ "VALUES (" + idEstudiante + "," + idCita + ");";
			ejecucion = ejecutaSQL(sql);
		}
	}

	/**
	 * Borrar los estudiantes de una cita de tutores de la BBDD
	 *
	 * @param
	 *   idCita el id de la cita
	 *
	 */
	public static void borrarEstudiantesCitaTutores(String idCita) {
		int ejecucion = -1;

		if (idCita != null && idCita != "") {
			String sql = "DELETE FROM ESTUDIANTES_CITATUTORES "
				+ "WHERE EVENTO_CITATUTORES=" + idCita + ";";

			ejecucion = ejecutaSQL(sql);
		}
	}

	/**
	 * Cambiar de clase una evaluación de la BBDD
	 *
	 * @param
	 *   idEvaluacion el id de la evaluación a cambiar de clase
	 * @param
	 *   idClase el id de la nueva clase
	 *
	 */
	public static void modificarClaseEvaluacion(String idEvaluacion, String idClase) {
		int ejecucion = -1;

		if (idEvaluacion != null && idClase != null && !idEvaluacion.equals("") && !idClase.equals("")) {
			String sql = "UPDATE EVALUACIONES SET EVALUACIONES.CLASE=" + idClase
					+ " WHERE EVALUACIONES.ID=" + idEvaluacion + ";";

			ejecucion = ejecutaSQL(sql);
		}
	}

	/**
	 * Cambiar el tutor de una clase en la BBDD
	 *
	 * @param
	 *   idClase el id de la clase correspondiente
	 * @param
	 *   idTutor el id del nuevo tutor de la clase
	 *
	 */
	public static void modificarClaseTutor(String idClase, String idTutor) {
		int ejecucion = -1;

		if (idClase != null && idTutor != null && !idClase.equals("") && !idTutor.equals("")) {
			String sql = "UPDATE CLASES SET CLASES.TUTOR=" + idTutor
					+ " WHERE CLASES.ID=" + idClase + ";";

			ejecucion = ejecutaSQL(sql);
		}
	}

	/**
	 * Modificar un evento de la BBDD a ord/extra (solo claustros y c. escolares)
	 *
	 * @param
	 *   idEvento el id del evento a modificar
	 * @param
	 *   Ordinario true si el evento pasa a ordinario, false si es extraordinario
	 *
	 */
	public static void modificarOrdinarioEvento(String idEvento, boolean Ordinario) {
		int ejecucion = -1;

		if (idEvento != null && !idEvento.equals("")) {
			String sql = null;

			//Modificamos la entrada tabla correspondiente
			sql = "SELECT EVENTOS.TIPO FROM EVENTOS "
				+ "WHERE EVENTOS.ID="
				+ idEvento
				+ ";";
			Vector<Vector<String>> respuesta = consultaSQL(sql);
			if (respuesta != null) {
				if (Integer.parseInt(respuesta.get(0).get(0))==2) { //claustro
					sql = "UPDATE CLAUSTROS SET CLAUSTROS.ORDINARIO='"
						+ String.valueOf(Ordinario).toUpperCase() + "'"
						+ " WHERE CLAUSTROS.ID=" + idEvento + ";";
				} else if (Integer.parseInt(respuesta.get(0).get(0))==3) { //c. escolar
					sql = "UPDATE C_ESCOLARES SET C_ESCOLARES.ORDINARIO='"
						+ String.valueOf(Ordinario).toUpperCase() + "'"
						+ " WHERE C_ESCOLARES.ID=" + idEvento + ";";
				}
			}

			ejecucion = ejecutaSQL(sql);
		}
	}
}
