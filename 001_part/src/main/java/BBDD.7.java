import java.util.Calendar;
import java.util.Vector;

// Database helper: builds the SQL for evaluables, their results, students,
// subjects and classes, and runs it through the shared query helpers.
public class BBDD {

	/**
	 * Writes a value as an SQL string literal, doubling quotes and backslashes.
	 * @param valor the value to write
	 * @return the quoted literal
	 */
	private static String literal(String valor) {
		return "'" + valor.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	// ******************************************************************************
	// Functions to call with extreme care, because they delete records from the DB.

	/**
	 * Deletes an evaluable type plus all its components: (all its evaluables, all the
	 * evaluable results, and the evaluation of the students for that type of evaluable)
	 * @param idTipo the evaluable type identifier
	 */
	public static void borrarTipoEvaluable(String idTipo) {
		int ejecucion = -1;
		String sql;
		Vector<String> evaluables = null;
		Vector<String> evalEvaluables = null;

		if (idTipo != null && !idTipo.isEmpty()) {
			// Search for the evaluables of the type
			sql = "SELECT EVALUABLES.ID FROM EVALUABLES WHERE EVALUABLES.TIPO=" + literal(idTipo)+";";
			evaluables = consulta1ColumnaSQL(sql);
			sql = "";
			if (evaluables != null && evaluables.size()>0) {
				// If it has evaluables, each must be cancelled:
				// for each evaluable, delete the results
				for (int j=0; j<evaluables.size();j++ ) {
					evalEvaluables = consultarEvaluacionesEvaluable(evaluables.get(j));

					// For each result...
					if (evalEvaluables != null && evalEvaluables.size()>0){
						for (int i=0; i<evalEvaluables.size(); i++) {
							// Eliminate the result of each student on that result:
							sql += "DELETE FROM EE_ESTUDIANTES WHERE E_EVALUABLE="+evalEvaluables.get(i)+";";
							// Remove the result itself:
							sql += "DELETE FROM EVALUACIONES_EVALUABLES WHERE ID="+evalEvaluables.get(i)+";";
						}
					}
					// removed the results of the evaluable, we delete the evaluable:
					sql += "DELETE FROM EVALUABLES WHERE ID="+evaluables.get(j)+";";
				}
			}
			// all the components of the evaluable type are gone, we delete the type itself:
			sql += "DELETE FROM TIPOS_EVALUABLE WHERE ID="+ literal(idTipo) +";";
			// launch the SQL command
			ejecucion = BBDD.ejecutaSQL(sql);
		}
	}

	// ******************************************************************************
	// Functions of EVALUABLE TYPES

	/**
	 * Consult, for a given subject class and a partial, all the evaluable
	 * types used by its evaluables.
	 * @param idMateriaClase identifier of the subject-class
	 * @param parcial number of the partial
	 * @return the records of the evaluable types found, null if the arguments are not valid
	 */
	public static Vector<Vector<String>> consultarTiposEvaluableMateriaClaseParcial (String idMateriaClase, Integer parcial){
		Vector<Vector<String>> tabla = null;
		String sql;
		Calendar ip, fp; // días de inicio y de fin del parcial

		// Calculate the beginning and end days of the partial
		if (idMateriaClase != null && parcial != null &&
				!idMateriaClase.isEmpty() && parcial > 0) {
			ip = (parcial > 1) ? Parcial.getFechaInicioParcial(parcial) : Fecha.inicioCurso;
			fp = (parcial < Parcial.numeroParciales()) ?
					Fecha.diaLaboralOAnterior (Parcial.getFechaInicioParcial(parcial+1), true) : Fecha.finCurso;
					// Seek all the evaluable types of the partial.
					
					sql= "SELECT DISTINCT TIPOS_EVALUABLE.ID, TIPOS_EVALUABLE.REFERENCIA,"+
							" TIPOS_EVALUABLE.DESCRIPCION, TIPOS_EVALUABLE.PESO, TIPOS_EVALUABLE.MINIMO" +
							" FROM TIPOS_EVALUABLE,EVALUABLES,UH_SEMANA" +
							" WHERE UH_SEMANA.MATERIACLASE=" + literal(idMateriaClase) +
							" AND EVALUABLES.UH_INICIO=UH_SEMANA.ID" +
							// The hour should be from 00:00 on the start date.
							" AND EVALUABLES.DIA_FIN>='"+ Fecha.bbddSoloDia(ip) + "'" +
							// Deadline: (for the first UH topic after the end of the partial)
							" AND EVALUABLES.DIA_FIN<='"+ Fecha.bbddSoloDia(fp) + "'" +
							" AND EVALUABLES.TIPO=TIPOS_EVALUABLE.ID" +
							" ORDER BY TIPOS_EVALUABLE.PESO ASC;";
					tabla = BBDD.consultaSQL(sql);
		}
		return tabla;
	}

	/**
	 * Query all the evaluable types of a given subject.
	 *
	 * @param idMateria identifier of the subject (null for the generic types)
	 * @return all the types of the subject
	 */
	public static Vector<Vector<String>> consultarTiposEvaluablesParaMateria(String idMateria) {
		Vector<Vector<String>> tabla = null;
		String sql;
		// Look for all the types of evaluables
		sql = "SELECT TIPOS_EVALUABLE.ID, TIPOS_EVALUABLE.REFERENCIA,"+
				" TIPOS_EVALUABLE.DESCRIPCION, TIPOS_EVALUABLE.PESO, TIPOS_EVALUABLE.MINIMO"+
				" FROM TIPOS_EVALUABLE"+
				" WHERE TIPOS_EVALUABLE.MATERIA"+
				(idMateria == null ? " IS NULL" : ("="+ literal(idMateria))  )+
				" ORDER BY TIPOS_EVALUABLE.REFERENCIA;";
		tabla = BBDD.consultaSQL(sql);
		return tabla;
	}

	/**
	 * Check if there is no evaluable type, generic or of a given subject.
	 * @param idMateria identifier of the subject in the BBDD
	 * @return true if there is no generic evaluable type nor one for the given subject, false if there is at least one.
	 */
	public static boolean consultarTipoEvaluableVacio(String idMateria) {
		boolean resultado = true;
		Vector<Vector <String>> tabla = null;
		String sql;

			// Look for all the types of evaluables
			sql = "SELECT TIPOS_EVALUABLE.ID"+
					" FROM TIPOS_EVALUABLE"+
					" WHERE TIPOS_EVALUABLE.MATERIA IS NULL"+ // Generic fields
					(idMateria != null ? (" OR TIPOS_EVALUABLE.MATERIA="+literal(idMateria)) : "") + // Material Fields
					" LIMIT 1;"; // With one is enough
			tabla = BBDD.consultaSQL(sql);

			if (tabla != null && tabla.size()>0) {
				resultado = false;
			}

		return resultado;
	}

	/**
	 * Consult one evaluable type by its identifier, or all of them if no identifier is given.
	 *
	 * @param id identifier of the type of evaluable (NULL if all)
	 * @return the evaluable types found
	 */
	public static Vector<Vector<String>> consultarTiposEvaluables(String id) {
		String sql = "SELECT TIPOS_EVALUABLE.ID, TIPOS_EVALUABLE.REFERENCIA,"+
				" TIPOS_EVALUABLE.DESCRIPCION, TIPOS_EVALUABLE.PESO, TIPOS_EVALUABLE.MATERIA," +
				" TIPOS_EVALUABLE.MINIMO FROM TIPOS_EVALUABLE" +
				(id != null ? (" WHERE TIPOS_EVALUABLE.ID="+ literal(id)):"") +
				" ORDER BY TIPOS_EVALUABLE.REFERENCIA;";
		Vector<Vector<String>> tabla = BBDD.consultaSQL(sql);

		return tabla;
	}

	// ******************************************************************************
	// Functions for the RESULTS of the EVALUABLES.

	/**
	 * Consult all the evaluation results of an evaluable.
	 * @param idEvaluable identifier of the evaluable
	 * @return the identifiers of all the evaluable evaluations, null if the identifier is not valid
	 */
	public static Vector<String> consultarEvaluacionesEvaluable(String idEvaluable) {
		Vector<String> registro = null;
		if (idEvaluable != null && !idEvaluable.isEmpty()) {
			String sql = "SELECT EVALUACIONES_EVALUABLES.ID FROM EVALUACIONES_EVALUABLES"+
					" WHERE EVALUACIONES_EVALUABLES.EVALUABLE="+ literal(idEvaluable) +";";
			//Obtenemos todas las id de las entradas de las evaluaciones
			registro = BBDD.consulta1ColumnaSQL(sql);
		}
		return registro;
	}

	/**
	 * Query all results of an evaluable that are the result of a group exercise.
	 * @param idEvaluable identifier of the evaluable
	 * @return all the records that correspond to the rating of a group task,
	 * null if the identifier is not valid
	 */
	public static Vector<Vector<String>> consultarEvaluacionesEvaluableGrupos(String idEvaluable) {
		Vector<Vector<String>> tabla = null;
		if (idEvaluable != null && !idEvaluable.isEmpty()) {
			String sql = "SELECT EVALUACIONES_EVALUABLES.ID, EVALUACIONES_EVALUABLES.EVALUABLE,"+
					" EVALUACIONES_EVALUABLES.NOTA," +
					"EVALUACIONES_EVALUABLES.OBSERVACIONES, EVALUACIONES_EVALUABLES.GRUPO FROM EVALUACIONES_EVALUABLES"+
					" WHERE EVALUACIONES_EVALUABLES.EVALUABLE="+ literal(idEvaluable) +
					" AND EVALUACIONES_EVALUABLES.GRUPO<>''" +
					" ORDER BY EVALUACIONES_EVALUABLES.GRUPO;";
			tabla = BBDD.consultaSQL(sql);
		}
		return tabla;
	}

	/**
	 * Consult the score of a student in the result of an evaluable.
	 *
	 * @param idEvaluable identifier of the evaluable
	 * @param idEstudiante identifier of the student
	 * @return the score of the student in the result of the rating. NULL if there is no evaluable or if not
	 * score for the student in that evaluable
	 */
	public static String consultarEvalNota(String idEvaluable, String idEstudiante) {
		Vector<Vector<String>> tabla = null;
		String resultado = null;
		if (idEvaluable != null && idEstudiante != null &&
				!idEvaluable.isEmpty() && !idEstudiante.isEmpty()) {
			String sql = "SELECT EVALUACIONES_EVALUABLES.NOTA FROM EVALUACIONES_EVALUABLES,EE_ESTUDIANTES"+
					" WHERE EVALUACIONES_EVALUABLES.EVALUABLE="+ literal(idEvaluable) +" AND EVALUACIONES_EVALUABLES.ID=EE_ESTUDIANTES.E_EVALUABLE" +
					" AND EE_ESTUDIANTES.ESTUDIANTE=" + literal(idEstudiante) +
					" ORDER BY EVALUACIONES_EVALUABLES.GRUPO;";
			tabla = BBDD.consultaSQL(sql);
			if (tabla != null && tabla.size()>0 && tabla.get(0)!=null) {
				resultado = tabla.get(0).get(0);
			}
		}
		return resultado;
	}

	/**
	 * Query the observations for a result of a student in an evaluable.
	 *
	 * @param idEvaluable identifier of the evaluable
	 * @param idEstudiante identifier of the student
	 * @return the comments made on the result of the evaluable. NULL if there is no evaluable or if there is
	 * no result for the student in that evaluable
	 */
	public static String consultarEvalObservaciones(String idEvaluable, String idEstudiante) {
		Vector<Vector<String>> tabla = null;
		String resultado = null;
		if (idEvaluable != null && idEstudiante != null &&
				!idEvaluable.isEmpty() && !idEstudiante.isEmpty()) {
			String sql = "SELECT EVALUACIONES_EVALUABLES.OBSERVACIONES FROM EVALUACIONES_EVALUABLES,EE_ESTUDIANTES"+
					" WHERE EVALUACIONES_EVALUABLES.EVALUABLE=" + literal(idEvaluable) + " AND EVALUACIONES_EVALUABLES.ID=EE_ESTUDIANTES.E_EVALUABLE" +
					" AND EE_ESTUDIANTES.ESTUDIANTE=" + literal(idEstudiante) +
					" ORDER BY EVALUACIONES_EVALUABLES.GRUPO;";
			tabla = BBDD.consultaSQL(sql);
			if (tabla != null && tabla.size()>0 && tabla.get(0)!=null) {
				resultado = tabla.get(0).get(0);
			}
		}
		return resultado;
	}

	/**
	 * Consult the components of the result of an evaluable.
	 * @param idEval identifier of the evaluation
	 * @return all the components of the evaluable evaluation, null if the identifier is not valid
	 */
	public static Vector<Vector<String>> consultarEval(String idEval) {
		Vector<Vector<String>> tabla = null;
		if (idEval != null && !idEval.isEmpty()) {
			String sql = "SELECT ID,EVALUABLE,NOTA,OBSERVACIONES,GRUPO FROM EVALUACIONES_EVALUABLES"+
					" WHERE EVALUACIONES_EVALUABLES.ID="+ literal(idEval) +
					";";
			tabla = BBDD.consultaSQL(sql);
		}
		return tabla;
	}

	/**
	 * Consult the evaluable results of a student defined for a partial
	 * in a subject-class.
	 * @param idEstudiante identifier of the student
	 * @param idMateriaClase identifier of the materia_clase
	 * @param parcial numerical value of the partial, between 1 and the number of partial
	 * @return all the results in a student's rating. Null if the arguments are not valid
	 */
	public static Vector<Vector<String>> consultarEvalEvaluablesPorEstudianteEnMateriaClaseParcial
	(String idEstudiante, String idMateriaClase, Integer parcial) {
		Vector<Vector<String>> tabla = null;
		String sql;
		Calendar ip, fp; // days of start and end of the partial

		// Calculamos el dia de inicio y fin del parcial
		if (idEstudiante != null && idMateriaClase != null && parcial != null &&
				!idEstudiante.isEmpty() && !idMateriaClase.isEmpty() && parcial > 0) {
			ip = (parcial > 1) ? Parcial.getFechaInicioParcial(parcial) : Fecha.inicioCurso;
			fp = (parcial < Parcial.numeroParciales()) ?
					Fecha.diaLaboralOAnterior (Parcial.getFechaInicioParcial(parcial+1), true) : Fecha.finCurso;
					// Seek the evaluable results assigned to the student for the
			// evaluables of the subject-class in the evaluation period
					sql = "SELECT EVALUACIONES_EVALUABLES.ID, EVALUACIONES_EVALUABLES.EVALUABLE,"+
							" EVALUACIONES_EVALUABLES.NOTA,EVALUACIONES_EVALUABLES.OBSERVACIONES," +
							" EVALUACIONES_EVALUABLES.GRUPO" +
							" FROM UH_SEMANA,EVALUABLES,EVALUACIONES_EVALUABLES,EE_ESTUDIANTES,ESTUDIANTES" +
							" WHERE ESTUDIANTES.ID=" + literal(idEstudiante) +
							" AND EE_ESTUDIANTES.ESTUDIANTE=ESTUDIANTES.ID" +
							" AND EE_ESTUDIANTES.E_EVALUABLE=EVALUACIONES_EVALUABLES.ID" +
							" AND EVALUACIONES_EVALUABLES.EVALUABLE=EVALUABLES.ID"+
							" AND EVALUABLES.UH_INICIO=UH_SEMANA.ID"+
							" AND UH_SEMANA.MATERIACLASE="+ literal(idMateriaClase) +
							" AND EVALUABLES.DIA_FIN>='" + Fecha.bbddSoloDia(ip) + "'" +
							" AND EVALUABLES.DIA_FIN<='" + Fecha.bbddSoloDia(fp) + "'" +
							" ORDER BY EVALUABLES.DIA_FIN,UH_SEMANA.FIN ASC;";
					tabla = BBDD.consultaSQL(sql);
		}
		return tabla;
	}

	// ******************************************************************************
	// Functions for educational EVALUABLES

	/**
	 * Consult the evaluable registry for a given identifier.
	 * @param idEvaluable identifier of the evaluable
	 * @return its registry
	 */
	public static Vector<Vector<String>> consultarEvaluable(String idEvaluable) {
		Vector<Vector<String>> tabla = null;
		String sql;

		if (idEvaluable != null && !idEvaluable.isEmpty()) {
			sql = "SELECT EVALUABLES.ID,YEAR(EVALUABLES.DIA_INICIO),MONTH(EVALUABLES.DIA_INICIO)," +
					"DAYOFMONTH(EVALUABLES.DIA_INICIO),EVALUABLES.UH_INICIO,YEAR(EVALUABLES.DIA_FIN)," +
					"MONTH(EVALUABLES.DIA_FIN),DAYOFMONTH(EVALUABLES.DIA_FIN),EVALUABLES.UH_FIN," +
					"EVALUABLES.REFERENCIA, EVALUABLES.ENUNCIADO, EVALUABLES.PESO," +
					" TIPOS_EVALUABLE.ID,TIPOS_EVALUABLE.REFERENCIA, TIPOS_EVALUABLE.DESCRIPCION" +
					" FROM EVALUABLES,TIPOS_EVALUABLE,UH_SEMANA" +
					" WHERE EVALUABLES.TIPO=TIPOS_EVALUABLE.ID" +
					" AND UH_SEMANA.ID=EVALUABLES.UH_INICIO"+
					" AND EVALUABLES.ID="+literal(idEvaluable)+
					" ORDER BY EVALUABLES.DIA_FIN ASC;";

			tabla = BBDD.consultaSQL(sql);
		}

		return tabla;
	}

	/**
	 * Checks if no evaluable ends in the given UH
	 * @param idUH identifier of the UH
	 * @return true if no evaluable ends in the UH. False if found at least one.
	 */
	public static boolean consultarEvaluableConUHvacio(String idUH) {
		boolean resultado = true;
		Vector<Vector<String>> tabla = null;
		String sql;

		if (idUH != null && !idUH.isEmpty()) {
			sql = "SELECT ID FROM EVALUABLES"+
					" WHERE EVALUABLES.UH_FIN="+literal(idUH)+
					" LIMIT 1;";

			tabla = BBDD.consultaSQL(sql);

			if (tabla != null && tabla.size()>0) {
				resultado = false;
			}
		}
		return resultado;
	}

	/**
	 * Consult the evaluables of a subject, class and partial.
	 * @param idMateriaClase identifier of the subject-class
	 * @param parcial number of the partial
	 * @return all the evaluables defined for the subject-class and the partial, null if the arguments are not valid
	 */
	public static Vector<Vector<String>> consultarEvaluablesMateriaClaseParcial (String idMateriaClase, Integer parcial){
		Vector<Vector<String>> tabla = null;
		String sql;
		Calendar ip, fp; // días de inicio y de fin del parcial

		// Calculamos el dia de inicio y fin del parcial
		if (idMateriaClase != null && parcial != null &&
				!idMateriaClase.isEmpty() && parcial > 0) {
			ip = (parcial > 1) ? Parcial.getFechaInicioParcial(parcial) : Fecha.inicioCurso;
			fp = (parcial < Parcial.numeroParciales()) ?
					Fecha.diaLaboralOAnterior (Parcial.getFechaInicioParcial(parcial+1), true) : Fecha.finCurso;
					// Seek all the evaluables of the partial.
					sql= "SELECT EVALUABLES.ID,YEAR(EVALUABLES.DIA_FIN)," +
							" MONTH(EVALUABLES.DIA_FIN), DAYOFMONTH(EVALUABLES.DIA_FIN),HOUR(UH_SEMANA.FIN)," +
							" MINUTE(UH_SEMANA.FIN)," +
							" EVALUABLES.REFERENCIA,EVALUABLES.ENUNCIADO, EVALUABLES.PESO," +
							" TIPOS_EVALUABLE.ID,TIPOS_EVALUABLE.REFERENCIA, TIPOS_EVALUABLE.DESCRIPCION" +
							" FROM EVALUABLES,TIPOS_EVALUABLE,UH_SEMANA" +
							" WHERE EVALUABLES.TIPO=TIPOS_EVALUABLE.ID" +
							" AND UH_SEMANA.ID=EVALUABLES.UH_FIN"+
							// The hour should be from 00:00 on the start date.
							" AND EVALUABLES.DIA_FIN>='"+ Fecha.bbddSoloDia(ip) + "'" +
							// Deadline: (for the first UH topic after the end of the partial)
							" AND EVALUABLES.DIA_FIN<='"+ Fecha.bbddSoloDia(fp) + "'" +
							" AND UH_SEMANA.MATERIACLASE=" + literal(idMateriaClase) +
							" ORDER BY EVALUABLES.DIA_FIN,UH_SEMANA.FIN ASC;";
					tabla = BBDD.consultaSQL(sql);
		}
		return tabla;
	}

	// ******************************************************************************
	//Functions for Students.

	/**
	 * Query all the students of a subject-class, or one of them.
	 *
	 * @param idMateriaClase identifier of the subject-class (null for any)
	 * @param idEstudiante identifier of the student (null for all)
	 * @return the students found
	 */
	public static Vector<Vector<String>> consultarEstudiantesMateriaClase (String idMateriaClase, String idEstudiante) {
		Vector<Vector<String>> tabla = new Vector<Vector<String>> ();
		String sql;

		sql = "SELECT DISTINCT ESTUDIANTES.ID,APELLIDOS,NOMBRE,DATOS FROM ESTUDIANTES, ESTUDIANTE_MATERIACLASE"+
				" WHERE ESTUDIANTES.ID=ESTUDIANTE_MATERIACLASE.ESTUDIANTE"+
				(idMateriaClase != null ? (" AND ESTUDIANTE_MATERIACLASE.MATERIACLASE="+literal(idMateriaClase)) :"")+
				(idEstudiante != null ? (" AND ESTUDIANTES.ID="+ literal(idEstudiante)):"")+
				" ORDER BY ESTUDIANTES.APELLIDOS,ESTUDIANTES.NOMBRE;";

		tabla = BBDD.consultaSQL(sql);

		return tabla;
	}

	/**
	 * Query all the students in a given group, or one of them.
	 *
	 * @param idClase identifier of the class
	 * @param idEstudiante identifier of the student
	 * @return all students, or a given student (by identifier)
	 */
	public static Vector<Vector<String>> consultarEstudiantesClase (String idClase, String idEstudiante) {
		Vector<Vector<String>> tabla = new Vector<Vector<String>> ();
		String sql;

		sql = "SELECT ESTUDIANTES.ID,APELLIDOS,NOMBRE,DATOS FROM ESTUDIANTES"+
				((idClase == null && idEstudiante == null) ? "" : " WHERE")+
				(idClase != null ? (" ESTUDIANTES.CLASE="+literal(idClase)) :"")+
				((idClase != null && idEstudiante != null) ? " AND":"")+
				(idEstudiante != null ? (" ESTUDIANTES.ID="+ literal(idEstudiante)):"")+
				" ORDER BY ESTUDIANTES.APELLIDOS,ESTUDIANTES.NOMBRE;";

		tabla = BBDD.consultaSQL(sql);

		return tabla;
	}

	/**
	 * Query all the students in a subject classes, or one of them.

	 * @param idMateria identifier of the subject
	 * @param idEstudiante identifier of the student
	 * @return students in the subject class, (all of them if indicated the subject)
	 */
	public static Vector<Vector<String>> consultarEstudiantesMateria (String idMateria, String idEstudiante) {
		Vector<Vector<String>> tabla = new Vector<Vector<String>> ();
		String sql;

		sql = "SELECT DISTINCT ESTUDIANTES.ID,APELLIDOS,NOMBRE,DATOS " +
				"FROM ESTUDIANTES, ESTUDIANTE_MATERIACLASE, MATERIA_CLASE"+
				" WHERE ESTUDIANTES.ID=ESTUDIANTE_MATERIACLASE.ESTUDIANTE"+
				(idMateria != null ? (" AND ESTUDIANTE_MATERIACLASE.MATERIACLASE=MATERIA_CLASE.ID AND" +
						" MATERIA_CLASE.MATERIA="+literal(idMateria)) :"")+
				(idEstudiante != null ? (" AND ESTUDIANTES.ID="+ literal(idEstudiante)):"")+
				" ORDER BY ESTUDIANTES.APELLIDOS,ESTUDIANTES.NOMBRE;";

		tabla = BBDD.consultaSQL(sql);

		return tabla;
	}

	// ******************************************************************************
	//Functions for subjects.

	/**
	 * Query of all subjects or a particular one.
	 *
	 * @param idMateria identifier of the subject to consult
	 * @return all the subjects and data of the subject, or if
	 * indicated id, the one for that subject
	 */
	public static Vector<Vector<String>> consultarMateria (String idMateria) {
		String sql = "SELECT MATERIAS.ID,MATERIAS.REFERENCIA,MATERIAS.DESCRIPCION,MATERIAS.NIVEL,"+
				"NIVELES.REFERENCIA,TITULOS.REFERENCIA,ENSENANZAS.REFERENCIA"+
				" FROM MATERIAS,NIVELES,TITULOS,ENSENANZAS"+
				" WHERE MATERIAS.NIVEL=NIVELES.ID AND NIVELES.TITULO=TITULOS.ID AND TITULOS.ENSENANZA=ENSENANZAS.ID"+
				(idMateria != null ? (" AND MATERIAS.ID="+ literal(idMateria)):"")+
				" ORDER BY ENSENANZAS.REFERENCIA,TITULOS.REFERENCIA,NIVELES.REFERENCIA,MATERIAS.REFERENCIA;";
		Vector<Vector<String>> tabla = BBDD.consultaSQL(sql);
		return tabla;
	}

	/**
	 * Insert a new subject in the DB and link it to every class of the given level.
	 *
	 * @param idNivel identifier of the level in which it will be inserted
	 * @param referencia code of the subject
	 * @param titulo name of the subject
	 * @return its new identifier, null if the arguments are not valid
	 */
	public static String insertarMateria(String idNivel, String referencia, String titulo) {
		String id = null;
		String sql;
		int ejecucion = 0;
		Vector<Vector<String>> clases = null;

		if (idNivel != null && referencia != null && titulo != null &&
				!idNivel.isEmpty() && !referencia.isEmpty()) {

			// Quotes and backslashes in the values are doubled so they stay inside the SQL literals
			sql = "INSERT INTO MATERIAS (NIVEL,REFERENCIA,DESCRIPCION) VALUES ("+
					literal(idNivel)+","+literal(referencia)+","+literal(titulo)+");";
			id = BBDD.insertarIdSQL("CLASES", sql);

			// The new subject is also added to the 'subject-class' table for every class of its level
			sql = "";
			clases = BBDD.consultarClase(idNivel, null);
			if (clases != null && clases.size() > 0) {
				for (int i=0; i< clases.size(); i++) {
					// The first element of the record is the id of each class
					// For each class, add the subject
					sql += "INSERT INTO MATERIA_CLASE (MATERIA,CLASE) VALUES ("+
							id+"," + clases.get(i).get(0) +");";
				}
			}
			ejecucion = BBDD.ejecutaSQL(sql);
		}
		return id;
	}

	/**
	 * Querying, whether on one or several records, the information associated with a class
	 * @param idNivel identifier of the level to which the class belongs
	 * @param idClase identifier of the class to be consulted
	 * @return all the data of the class(es)
	 */
	public static Vector<Vector<String>> consultarClase(String idNivel, String idClase) {
		String sql = "SELECT CLASES.ID,NIVELES.REFERENCIA,CLASES.REFERENCIA,TITULOS.REFERENCIA,PROFESORES.ID,"+
				"PROFESORES.NOMBRE,PROFESORES.APELLIDOS "+
				"FROM CLASES,NIVELES,TITULOS,PROFESORES "+
				"WHERE CLASES.TUTOR=PROFESORES.ID AND CLASES.NIVEL=NIVELES.ID AND NIVELES.TITULO=TITULOS.ID"+
				(idNivel != null ? (" AND NIVELES.ID="+ literal(idNivel)):"")+
				(idClase != null ? (" AND CLASES.ID="+ literal(idClase)):"")+
				" ORDER BY TITULOS.REFERENCIA,NIVELES.REFERENCIA,CLASES.REFERENCIA;";
		Vector<Vector<String>> tabla = BBDD.consultaSQL(sql);
		return tabla;
	}
}
