import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;

// Base de datos
public class BBDD {

	/**
	 * This is the JDBC URL used by every method here that opens a connection.
	 */
	private static String cadenaConexion = null;

	////////////////////////////////////////////////////////////////////////
	/////////////////////                             // Acceso información
	////////////////////////////////////////////////////////////////////////

	////// MATERIAS

	/**
	 * Devuelve la lista [ID clase,REFERENCIA nivel,REFERENCIA clase,REFERENCIA
	 * titulo,ID tutor,NOMBRE tutor,APELLIDOS tutor] de las clases vinculadas al id
	 * de materia. Ordena por referencia de materia.
	 * 
	 * @param idMateria
	 * @return null si idMateria es null o vacio, si no Vector<Vector<String>> tabla
	 */
	public static Vector<Vector<String>> consultarClasesParaMateria(String idMateria) {
		Vector<Vector<String>> tabla = null;
		String sql;
		// A null or empty idMateria gives null without querying. Otherwise the result is a vector,
		// possibly empty.
		if (idMateria != null && !idMateria.isEmpty()) {
			sql = new StringBuilder().append("SELECT CLASES.ID").append(",").append("NIVELES.REFERENCIA").append(",")
					.append("CLASES.REFERENCIA").append(",").append("TITULOS.REFERENCIA").append(",")
					.append("PROFESORES.ID").append(",").append("PROFESORES.NOMBRE").append(",")
					.append("PROFESORES.APELLIDOS").append(" FROM MATERIAS,MATERIA_CLASE,CLASES,PROFESORES,NIVELES,TITULOS")
					.append(" WHERE").append(" MATERIA_CLASE.MATERIA=MATERIAS.ID").append(" AND")
					.append(" MATERIA_CLASE.CLASE=CLASES.ID").append(" AND").append(" CLASES.NIVEL=NIVELES.ID")
					.append(" AND").append(" NIVELES.TITULO=TITULOS.ID").append(" AND")
					.append(" CLASES.TUTOR=PROFESORES.ID").append(" AND").append(" MATERIAS.ID=?")
					.append(" ORDER BY ").append("MATERIAS.REFERENCIA").append(";").toString();
			tabla = consultaSQL(sql, idMateria);
		}
		return tabla;
	}

	//// MATERIAS-CLASE

	/**
	 * Devuelve un vector de vectores con la tabla y su referencia
	 * 
	 * @return
	 */
	public static Vector<Vector<String>> consultarMateriaClase() {
		String sql = "SELECT MATERIA_CLASE.ID,"
						+ "NIVELES.REFERENCIA,CLASES.REFERENCIA,TITULOS.REFERENCIA,"
						+ "MATERIAS.REFERENCIA, MATERIAS.DESCRIPCION"
						+ " FROM MATERIAS,MATERIA_CLASE,CLASES,NIVELES,TITULOS"
						+ " WHERE"
						+ " MATERIAS.ID=MATERIA_CLASE.MATERIA"
						+ " AND MATERIA_CLASE.CLASE=CLASES.ID"
						+ " AND CLASES.NIVEL=NIVELES.ID"
						+ " AND NIVELES.TITULO=TITULOS.ID"
						+ " ORDER BY"
						+ " TITULOS.REFERENCIA,NIVELES.REFERENCIA,CLASES.REFERENCIA,MATERIAS.REFERENCIA;";
		Vector<Vector<String>> tabla = consultaSQL(sql);
		return tabla;
	}

	/**
	 * Devuelve un vector de enteros con los dias distintos de la semana que tiene
	 * da clase la id-MateriaClase
	 * 
	 * @param idMateriaClase
	 * @return
	 */
	public static Vector<Integer> consultarDiasSemanaMateriaClase(String idMateriaClase) {
		Vector<Integer> dias = new Vector<Integer>();
		// DISTINCT keeps each weekday once, even if the class has several slots that day.
		String sql ="SELECT DISTINCT DIA_SEMANA FROM UH_SEMANA WHERE MATERIACLASE=?;";
		Vector<Vector<String>> tabla = consultaSQL(sql, idMateriaClase);
		if(tabla != null && tabla.size()>0) {
			for(int i=0;i<tabla.size();i++) {
				// Each value is parsed as an int. It uses the same 1 to 7 weekday numbering as
				// Calendar.DAY_OF_WEEK.
				dias.add(Integer.parseInt(tabla.get(i).get(0)));
			}
		} 
		return dias;
	}
	
	/**
	 * Devuelve un Calendario con la hora de la siguiente clase programada 
	 * Si no existe ninguna clase programada despues devuelve null
	 * @param fecha
	 * @param idMateriaClase Si es null todas las MateriaClase
	 * @return
	 */
	public static Calendar consultarHoraSiguienteParaFechaMateriaClase(Calendar fecha,String idMateriaClase) {
		Calendar resultado= null;
		String sql=null;
		Vector<Vector<String>> tabla=null;
		if(fecha != null) {
		sql="SELECT HOUR(UH_SEMANA.INICIO),MINUTE(UH_SEMANA.INICIO)"
				+ " FROM UH_SEMANA"
				+ " WHERE" 
				+" UH_SEMANA.DIA_SEMANA="+fecha.get(Calendar.DAY_OF_WEEK)
				+" AND UH_SEMANA.INICIO>'"+Fecha.bbddSoloHora(fecha)+"'"
				+ (idMateriaClase==null?"":" AND UH_SEMANA.MATERIACLASE=?")
				+ " ORDER BY UH_SEMANA.INICIO;";
		// The "?" exists only when idMateriaClase is not null, so the parameter is passed only in
		// that case; the number of values must always match the number of "?".
		tabla = idMateriaClase==null ? consultaSQL(sql) : consultaSQL(sql, idMateriaClase);
		if(tabla != null && tabla.size()>0 && tabla.get(0) != null && tabla.get(0).size()>0 ) {
			// The clone leaves the caller's fecha unchanged. The result keeps fecha's day, seconds
			// and milliseconds; only the hour and minute are replaced by those of the earliest
			// later start.
			resultado=(Calendar)fecha.clone();
			resultado.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tabla.get(0).get(0)));
			resultado.set(Calendar.MINUTE, Integer.parseInt(tabla.get(0).get(1)));
		}
		}
		
		return resultado;
	}
	
	/**
	 * Vector[idMateriaClase,idMateria,idClase ,IdNivel,IdTitulo,IdEnsenanza]
	 * 
	 * @param idMateria
	 * @param idClase
	 * @return Tabla de un solo registro o null si no se encontro.
	 */
	public static Vector<String> consultarIdMateriaClase(String idMateria, String idClase) {
		String sql = null;
		Vector<String> registro = null;
		Vector<Vector<String>> tabla = null;

		String[] parametros = new String[0];

		// There are three cases. With both ids, the MATERIA_CLASE row is returned. With only one
		// id, that side's level, title and teaching are returned, with NULL in the columns it
		// cannot know. With neither id, nothing is queried and null is returned.
		if (idMateria != null && idClase != null) {
			sql = new StringBuilder().append("SELECT MATERIA_CLASE.ID,").append("MATERIA_CLASE.MATERIA,")
					.append("MATERIA_CLASE.CLASE ,").append("NIVELES.ID,").append("TITULOS.ID,").append("ENSENANZAS.ID")
					.append(" FROM MATERIA_CLASE,MATERIAS,NIVELES,TITULOS,ENSENANZAS")
					.append(" WHERE MATERIAS.ID=MATERIA_CLASE.MATERIA").append(" AND NIVELES.ID=MATERIAS.NIVEL")
					.append(" AND TITULOS.ID=NIVELES.TITULO").append(" AND ENSENANZAS.ID=TITULOS.ENSENANZA")
					.append(" AND MATERIA_CLASE.MATERIA=?").append(" AND MATERIA_CLASE.CLASE=?")
					.append(";").toString();
			parametros = new String[] { idMateria, idClase };
		} else if (idMateria != null && idClase == null) {
			sql = new StringBuilder().append("SELECT NULL,").append("MATERIAS.ID,").append("NULL ,").append("NIVELES.ID,")
					.append("TITULOS.ID,").append("ENSENANZAS.ID")
					.append(" FROM MATERIAS,NIVELES,TITULOS,ENSENANZAS")
					.append(" WHERE NIVELES.ID=MATERIAS.NIVEL").append(" AND TITULOS.ID=NIVELES.TITULO")
					.append(" AND ENSENANZAS.ID=TITULOS.ENSENANZA")
					.append(idMateria != null ? " AND MATERIAS.ID=?" : "").append(";").toString();
			// The query has exactly one "?", so exactly one value is passed.
			parametros = new String[] { idMateria };
		} else if (idMateria == null && idClase != null) {
			sql = new StringBuilder().append("SELECT NULL,").append("NULL,").append("CLASES.ID ,").append("NIVELES.ID,")
					.append("TITULOS.ID,").append("ENSENANZAS.ID")
					.append(" FROM CLASES,NIVELES,TITULOS,ENSENANZAS")
					.append(" WHERE NIVELES.ID=CLASES.NIVEL").append(" AND TITULOS.ID=NIVELES.TITULO")
					.append(" AND ENSENANZAS.ID=TITULOS.ENSENANZA")
					.append(idClase != null ? " AND CLASES.ID=?" : "").append(";").toString();
			parametros = new String[] { idClase };
		}
		if (sql != null) {
			// Only the first row is kept, even if several match.
			tabla = consultaSQL(sql, parametros);
			if (tabla != null && tabla.size() > 0)
				registro = tabla.get(0);
		}
		return registro;
	}

	/**
	 * Vector[idMateriaClase,idMateria,idClase ,IdNivel,IdTitulo,IdEnsenanza]
	 * 
	 * @param idMateriaClase
	 * @return Tabla de un solo registro o null si no se encontro.
	 */
	public static Vector<String> consultarIdMateriaClase(String idMateriaClase) {
		Vector<String> registro = null;
		Vector<Vector<String>> tabla = null;
		if (idMateriaClase != null) {
			String sql = new StringBuilder().append("SELECT MATERIA_CLASE.ID,").append("MATERIA_CLASE.MATERIA,")
					.append("MATERIA_CLASE.CLASE ,").append("NIVELES.ID,").append("TITULOS.ID,").append("ENSENANZAS.ID")
					.append(" FROM MATERIA_CLASE,MATERIAS,NIVELES,TITULOS,ENSENANZAS")
					.append(" WHERE MATERIAS.ID=MATERIA_CLASE.MATERIA").append(" AND NIVELES.ID=MATERIAS.NIVEL")
					.append(" AND TITULOS.ID=NIVELES.TITULO").append(" AND ENSENANZAS.ID=TITULOS.ENSENANZA")
					.append(" AND MATERIA_CLASE.ID=?").append(";").toString();
			tabla = consultaSQL(sql, idMateriaClase);
			// Only the first row is returned, even if several match.
			if (tabla != null && tabla.size() > 0)
				registro = tabla.get(0);
		}
		return registro;
	}

	/**
	 * This returns the id of one MATERIA_CLASE row, or null if the table is empty.
	 */
	public static String consultarIdMateriaClasePrimera() {
		String resultado = null;
		// Solo damos el primero y listo.
		String sql = "SELECT ID FROM MATERIA_CLASE LIMIT 1;";
		Vector<Vector<String>> tabla = consultaSQL(sql);
		if (tabla != null && tabla.size() > 0 && tabla.get(0) != null && tabla.get(0).size() > 0) {
			resultado = tabla.get(0).get(0);
		}
		return resultado;
	}

	/**
	 * This returns the MATERIACLASE whose slot contains the weekday, hour and minute of c, or null
	 * if none does. Seconds in c are ignored.
	 */
	public static String consultarIdMateriaClaseParaFechaHora(Calendar c) {
		String resultado = null;
		// The time is built as HH:mm:00. For example, 9:05 gives '09:05:00'. INICIO<= and FIN>
		// make each slot half-open, so a time equal to one slot's FIN matches the slot that starts
		// there. Only the first matching row is used.
		String sql = new StringBuilder()
				.append("SELECT MATERIACLASE FROM UH_SEMANA").append(" WHERE UH_SEMANA.DIA_SEMANA=")
				.append(c.get(Calendar.DAY_OF_WEEK)).append(" AND")
				.append(" UH_SEMANA.INICIO<='").append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY))).append(":")
				.append(String.format("%02d", c.get(Calendar.MINUTE))).append(":00' AND")
				.append(" UH_SEMANA.FIN>'").append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY))).append(":")
				.append(String.format("%02d", c.get(Calendar.MINUTE))).append(":00';")
				.toString();
		Vector<Vector<String>> tabla = consultaSQL(sql);
		if (tabla != null && tabla.size() > 0 && tabla.get(0) != null && tabla.get(0).size() > 0) {
			resultado = tabla.get(0).get(0);
		}
		return resultado;
	}

	/// Dias no lectivos

	/**
	 * Obtiene un dia no lectivo con su id. Devuelve vector{id,clase(null si
	 * completo),dia,mes,año,descripcion}
	 * 
	 * @param idNoLectivo
	 * @return
	 */
	public static Vector<String> consultarDiaNoLectivo(String idNoLectivo) {
		Vector<String> dia = null;
		Vector<Vector<String>> tabla = null;
		String sql = null;
		// A null or empty id gives null without querying.
		if (idNoLectivo != null && !idNoLectivo.isEmpty()) {
			sql = new StringBuilder().append("SELECT ID,CLASE,DAYOFMONTH(FECHA), MONTH(FECHA), YEAR(FECHA),").append(
							" DESCRIPCION FROM DIASNOLECTIVOS WHERE ID=?")
					.append(";").toString();
			tabla = consultaSQL(sql, idNoLectivo);
			if (tabla != null && tabla.size() > 0 && tabla.get(0) != null && tabla.get(0).size() > 0) {
				dia = tabla.get(0);
			}
		}
		return dia;
	}

	/**
	 * Vector<Vector<String>> vector[id,clase(null si completo),dia,mes,año,descripcion]
	 * 
	 * @param fecha
	 * @return
	 */
	public static Vector<Vector<String>> consultarDiaNoLectivo(Calendar fecha) {
		Vector<Vector<String>> tabla = null;
		if (fecha != null) {
			// Day, month and year are compared separately, so the time part of FECHA does not
			// affect the match.
			String sql = new StringBuilder().append("SELECT ID,CLASE,DAYOFMONTH(FECHA), MONTH(FECHA), YEAR(FECHA),")
					.append("DESCRIPCION FROM DIASNOLECTIVOS ").append(" WHERE DAYOFMONTH(FECHA)=")
					.append(fecha.get(Calendar.DAY_OF_MONTH)).append(" AND").append(" MONTH(FECHA)=")
					.append(fecha.get(Calendar.MONTH) + 1).append(" AND").append(" YEAR(FECHA)=")
					.append(fecha.get(Calendar.YEAR)).append(" ORDER BY CLASE").append(";").toString();
			tabla = consultaSQL(sql);
		}
		return tabla;
	}

	/**
	 * Para desplazar los dias no lectivos a otras fechas dado el id
	 * 
	 * @param idNoLectivo
	 * @param fecha
	 */
	public static void modificarDiaNoLectivoFecha(String idNoLectivo, Calendar fecha) {
		String sql = null;
		int ejecucion = -1;
		if (idNoLectivo != null && fecha != null && !idNoLectivo.equals("")) {
			// Fecha
			sql = new StringBuilder().append("UPDATE DIASNOLECTIVOS SET").append(" DIASNOLECTIVOS.FECHA='")
					.append(Fecha.bbddSoloDia(fecha)).append("'")
					// where
					.append(" WHERE DIASNOLECTIVOS.ID=?").append(";").toString();
			ejecucion = ejecutaSentenciaSQL(sql, idNoLectivo);
		}
	}

	/**
	 * Para cambiar la clase de un dia no lectivo dado el id
	 * 
	 * @param idNoLectivo
	 * @param clase (null=completo)
	 */
	public static void modificarDiaNoLectivoClase(String idNoLectivo, String clase) {
		String sql = null;
		int ejecucion = -1;
		if (idNoLectivo != null && !idNoLectivo.isEmpty()) {
			// Clase
			sql = new StringBuilder().append("UPDATE DIASNOLECTIVOS SET").append(" DIASNOLECTIVOS.CLASE=")
					.append("?")
					// where
					.append(" WHERE DIASNOLECTIVOS.ID=?").append(";").toString();
			// The values follow the order of the "?": first clase, then the id.
			ejecucion = ejecutaSentenciaSQL(sql, clase, idNoLectivo);
		}
	}

	public static void borrarDiaNoLectivo(String idNoLectivo) {
		String sql = null;
		int ejecucion = -1;
		if (idNoLectivo != null && !idNoLectivo.isEmpty()) {
			sql = new StringBuilder().append("DELETE FROM DIASNOLECTIVOS WHERE ID=?").append(";")
					.toString();
			ejecucion = ejecutaSentenciaSQL(sql, idNoLectivo);
		}
	}

	/**
	 * Insertar un dia no lectivo
	 * 
	 * @param fecha
	 * @param idClase ponerlo null si completo
	 * @return
	 */
	public static String insertarDiaNoLectivo(Calendar fecha, String idClase, String descripcion) {
		String id = null;
		String sql = null;
		// Nothing is inserted and null is returned when fecha or descripcion is null. idClase may
		// be null.
		if (fecha != null && descripcion != null) {

			// La clase y la descripcion van como parametros de la sentencia
			sql = new StringBuilder().append("INSERT INTO DIASNOLECTIVOS").append(" (CLASE,FECHA,DESCRIPCION)")
					.append(" VALUES (").append("?").append(",").append("'")
					.append(Fecha.bbddSoloDia(fecha)).append("',").append("?")
					.append(");").toString();
			// The table name given here is the one locked during the insert, so it must be the
			// table in sql.
			id = insertarIdSQL("DIASNOLECTIVOS", sql, idClase, descripcion);
		}
		return id;
	}

	/**
	 * Devuelve todos los dias no lectivos completos y los de la clase idClase.
	 * 
	 * @param idClase
	 * @return
	 */
	public static Vector<Vector<String>> consultarDiasNoLectivosDiaCompletoYClase(String idClase) {
		Vector<Vector<String>> tabla = null;
		String sql = null;
		sql = new StringBuilder().append("SELECT ID,CLASE,DAYOFMONTH(FECHA), MONTH(FECHA), YEAR(FECHA),")
				.append(" DESCRIPCION FROM DIASNOLECTIVOS WHERE CLASE IS NULL")
				.append(idClase != null ? " OR CLASE=?" : "").append(" ORDER BY FECHA ASC;")
				.toString();
		// The parameter is passed only when the "?" was appended.
		tabla = idClase != null ? consultaSQL(sql, idClase) : consultaSQL(sql);
		return tabla;
	}

	/**
	 * Todos los dias no lectivos de una clase, o de cualquier clase si idClase es
	 * null.
	 * 
	 * @param idClase
	 * @return
	 */
	public static Vector<Vector<String>> consultarDiasNoLectivosClase(String idClase) {
		Vector<Vector<String>> tabla = null;
		String sql = null;
		sql = new StringBuilder().append("SELECT ID,CLASE,DAYOFMONTH(FECHA), MONTH(FECHA), YEAR(FECHA),")
				.append(" DESCRIPCION FROM DIASNOLECTIVOS")
				.append(" WHERE ").append(idClase != null ? "CLASE=?" : "CLASE IS NOT NULL")
				.append(" ORDER BY FECHA ASC;").toString();
		tabla = idClase != null ? consultaSQL(sql, idClase) : consultaSQL(sql);
		return tabla;
	}

	public static Vector<Vector<String>> consultarDiasNoLectivos() {
		Vector<Vector<String>> tabla = null;
		String sql = "SELECT ID,CLASE,DAYOFMONTH(FECHA), MONTH(FECHA), YEAR(FECHA), DESCRIPCION FROM DIASNOLECTIVOS ORDER BY FECHA ASC;";
		tabla = consultaSQL(sql);
		return tabla;
	}

	////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////// Resto de métodos
	////////////////////////////////////////////////////////////////////////

	/**
	 * Compone el texto de un vector de vectores de string, sin mostrarlo.
	 * 
	 * @param datos
	 */
	public static void imprimir(Vector<Vector<String>> datos) {
		String s = null;
		if (datos != null && datos.size() > 0) {
			for (int i = 0; i < datos.size(); i++) {
				s = new StringBuilder().append(i).append(":[ ").toString();
				for (int j = 0; j < datos.get(i).size(); j++) {
					s = new StringBuilder().append(s).append("(").append(j).append(")=\"").append(datos.get(i).get(j))
							.append(j < datos.get(i).size() - 1 ? "\" | " : " ").toString();
				}
			}
		}
	}

	/**
	 * Compone el texto de un registro vector de String, sin mostrarlo.
	 * 
	 * @param datos
	 */
	public static void imprimirRegistro(Vector<String> datos) {
		String s = null;
		if (datos != null && datos.size() > 0) {
			s = "[ ";
			for (int j = 0; j < datos.size(); j++) {
				s = new StringBuilder().append(s).append("(").append(j).append(")=\"").append(datos.get(j))
						.append(j < datos.size() - 1 ? "\" | " : " ").toString();
			}
		}
	}

	/**
	 * Ejecuta sentencias "SELECT" y devuelve Vector{Fila{Columna{String,}}} con
	 * los valores de las columnas como texto.
	 * 
	 * @param sql
	 * @return Vector<Vector<String>> Tabla=vectorRegistros[vectorDatosColumnas[]]
	 */
	public static Vector<Vector<String>> consultaSQL(String sql) {
		// The empty array means no parameter is bound.
		return consultaSQL(sql, new String[0]);
	}

	/**
	 * Ejecuta sentencias "SELECT" con parametros "?" y devuelve
	 * Vector{Fila{Columna{String,}}} con los valores de las columnas como texto.
	 * 
	 * @param sql
	 * @param parametros valores de los "?" en orden
	 * @return Vector<Vector<String>> Tabla=vectorRegistros[vectorDatosColumnas[]]
	 */
	private static Vector<Vector<String>> consultaSQL(String sql, String... parametros) {
		// Para comunicacion con la base de datos.
		Connection tConexion = null;
		PreparedStatement sentencia = null;
		// Resultados en un conjunto de fila y columnas.
		ResultSet resultado = null;
		
		// Doble vector sql
		Vector<Vector<String>> salida = new Vector<>();
		Vector<String> fila = null;
		try {
			tConexion = DriverManager.getConnection(cadenaConexion);
		} catch (SQLException e) {
			System.out.println("BBDD.consultaSQL - No pudo conectar con la base de datos.");
			e.printStackTrace();

		}
		// Bloque consulta sql
		try {
			sentencia = tConexion.prepareStatement(sql);
			asignarParametros(sentencia, parametros);
			// Autocommit is on, so the query leaves no open transaction before the close.
			tConexion.setAutoCommit(true);
			resultado = sentencia.executeQuery();// Realiza la consulta SQL
			while (resultado.next()) {
				fila = new Vector<>();
				// Result-set columns start at 1, and every column of every row is read.
				for (int i = 1; i <= resultado.getMetaData().getColumnCount(); i++) {
					// Values are read as text. An SQL NULL becomes a null element, not an empty
					// string.
					fila.addElement(resultado.getString(i));
				}
				salida.add(fila);
				fila = null;
			}

		} catch (SQLException e) {
			System.out.println(new StringBuilder().append("BBDD.consultaSQL Error sql: ").append(sql).toString());
			e.printStackTrace();
		}

		// Cierre
		try {
			tConexion.close();
		} catch (SQLException e) {
			System.out.println("BBDD.consultaSQL - No pudo cerrar la base de datos.");
			e.printStackTrace();
		}
		// The result is never null when this returns. It is empty if there are no rows or the
		// query raised an SQLException.
		return salida;
	}

	/**
	 * devuelve un vector simplificado con el contenido de una columna.
	 * 
	 * @param sql
	 * @return vector, no null
	 */
	public static Vector<String> consulta1ColumnaSQL(String sql) {
		// Para comunicacion con la base de datos.
		Connection tConexion = null;
		Statement sentencia = null;
		// Resultados en un conjunto de fila y columnas.
		ResultSet resultado = null;
		Vector<String> salida = new Vector<>();
		try {
			tConexion = DriverManager.getConnection(cadenaConexion);
		} catch (SQLException e) {
			System.out.println("BBDD.consulta1ColumnaSQL - No pudo conectar con la base de datos.");
			e.printStackTrace();
		}
		// Bloque consulta sql
		try {
			sentencia = tConexion.createStatement();
			tConexion.setAutoCommit(true);
			// This runs sql as given, with no parameters bound.
			resultado = sentencia.executeQuery(sql);// Realiza la consulta SQL
			while (resultado.next()) {
				// Only the first column is read, and any other columns are ignored.
				salida.addElement(resultado.getString(1));
			}
		} catch (SQLException e) {
			System.out.println(new StringBuilder().append("BBDD.consulta1ColumnaSQL Error sql: ").append(sql).toString());
			e.printStackTrace();
		}

		// Cierre
		try {
			tConexion.close();
		} catch (SQLException e) {
			System.out.println("BBDD.consulta1ColumnaSQL No pudo cerrar la base de datos.");
			e.printStackTrace();
		}
		return salida;
	}

	/**
	 * Abre una conexion SQL y la devuelve, o null si no pudo conectar.
	 * 
	 * @return Connection
	 */
	public static Connection abrirConexion() {

		Connection conexion = null;
		try {
			conexion = DriverManager.getConnection(cadenaConexion);
		} catch (SQLException e) {

			e.printStackTrace();
	
		}

		return conexion;
	}

	/**
	 * Para la base de datos (SHUTDOWN) y cierra la conexion.
	 * 
	 * @param conexion
	 */
	public static void cerrarConexion(Connection conexion) {
		try {
			// Autocommit is switched on before SHUTDOWN so no transaction is left open when the
			// database stops.
			conexion.setAutoCommit(true);
			Statement sentencia = conexion.createStatement();
			sentencia.execute("SHUTDOWN;");
		} catch (SQLException e) {
			System.out.println("BBDD.cerrarConexion Error al parar la bbbdd.");
			e.printStackTrace();
		}

		try {
			conexion.close();
		} catch (SQLException e) {
			System.out.println("BBDD.cerrarConexion - No pudo cerrar la base de datos.");
			e.printStackTrace();
		}

	}

	/**
	 * Ejecuta sentencias SQL de tipo "INSERT" en tablas con identity sobre una
	 * conexion ya abierta y lee el Id del ultimo registro insertado. Bloquea la
	 * tabla durante la insercion. No cierra la conexion.
	 * 
	 * @param tConexion
	 * @param sql
	 * @param tabla
	 * @return String ID último registro o null si error.
	 */
	public static String insertarIdSQLAbierta(Connection tConexion, String sql, String tabla) {
		// variables para comunicacion con la base de datos.
		Statement sentencia = null;
		ResultSet resultado = null;
		String idUltimo = null;

		// Bloque de insercion
		try {
			// Autocommit is turned off on both the JDBC side and the SQL side, so the insert, the
			// id read and the COMMIT form a single transaction.
			tConexion.setAutoCommit(false);
			sentencia = tConexion.createStatement();
			sentencia.execute("SET AUTOCOMMIT FALSE;");
			// The write lock keeps other writers off the table from the insert until the commit,
			// while the new id is read.
			sentencia.execute(new StringBuilder().append("LOCK TABLE ").append(tabla).append(" WRITE;").toString());

			sentencia.execute(sql);
			// IDENTITY() gives the last identity value generated on this connection. It must run
			// on the same connection, after the insert and before the commit, to return the id of
			// this row.
			resultado = sentencia.executeQuery("CALL IDENTITY();");
			if (resultado.next()) {
				idUltimo = resultado.getString(1);
			}
			sentencia.execute("COMMIT;");
			tConexion.commit();

		} catch (SQLException e) {
			try {
				// On failure the transaction is rolled back and autocommit is restored. The method
				// then returns null.
				sentencia.execute("ROLLBACK;");
				tConexion.setAutoCommit(true);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			System.out.println(new StringBuilder().append("BBDD.insertarIdSQLAbierta Error SQL:").append(sql).toString());
			e.printStackTrace();

		}
		return idUltimo;
	}

	/**
	 * Ejecuta sentencias SQL de tipo "INSERT" en tablas con identity y lee el Id
	 * del ultimo registro insertado. Bloquea la tabla durante la insercion. Para
	 * la base de datos y cierra la conexion.
	 * 
	 * @param tabla
	 * @param sql
	 * @return String ID último registro o null si error.
	 */
	public static String insertarIdSQL(String tabla, String sql) {
		return insertarIdSQL(tabla, sql, new String[0]);
	}

	/**
	 * Como insertarIdSQL, con los valores de los "?" de la sentencia.
	 * 
	 * @param tabla
	 * @param sql
	 * @param parametros valores de los "?" en orden
	 * @return String ID último registro o null si error.
	 */
	private static String insertarIdSQL(String tabla, String sql, String... parametros) {
		// variables para comunicacion con la base de datos.
		Connection tConexion = null;
		Statement sentencia = null;
		ResultSet resultado = null;
		String idUltimo = null;

		// Bloque Conexion con la bbdd
		try {
			tConexion = DriverManager.getConnection(cadenaConexion);
		} catch (SQLException e) {

			e.printStackTrace();
		}

		// Bloque de insercion
		try {
			tConexion.setAutoCommit(false);
			sentencia = tConexion.createStatement();
			sentencia.execute("SET AUTOCOMMIT FALSE;");

			sentencia.execute(new StringBuilder().append("LOCK TABLE ").append(tabla).append(" WRITE;").toString());

			// The "?" in sql take the values of parametros, in order.
			PreparedStatement insercion = tConexion.prepareStatement(sql);
			asignarParametros(insercion, parametros);
			insercion.execute();

			// This runs on the plain statement, not on insercion. Both belong to the same
			// connection, so it still sees the id of the row just inserted.
			resultado = sentencia.executeQuery("CALL IDENTITY();");
			if (resultado.next()) {
				idUltimo = resultado.getString(1);
			}
			sentencia.execute("COMMIT;");
			// The transaction is committed through JDBC and also by a COMMIT statement. Autocommit
			// is then switched back on before SHUTDOWN.
			tConexion.commit();

			tConexion.setAutoCommit(true);

			// SHUTDOWN stops the database after the commit. The next call opens it again through
			// cadenaConexion.
			sentencia.execute("SHUTDOWN;");
		} catch (SQLException e) {
			try {
				sentencia.execute("ROLLBACK;");
				tConexion.setAutoCommit(true);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			System.out.println(new StringBuilder().append("BBDD.insertarIdSQL Error SQL:").append(sql).toString());
			e.printStackTrace();

		}

		// Cierrre
		try {

			tConexion.close();
		} catch (SQLException e) {
			System.out.println("BBDD.insertarIdSQL - No pudo cerrar la base de datos.");
			e.printStackTrace();
		}

		// This is null if the insert or the id read failed.
		return idUltimo;
	}

	/**
	 * 
	 * Ejecuta las sentencias dadas, separadas por ";". Para la base de datos y
	 * cierra la conexion.
	 * 
	 * @param sql
	 * @return cambios numero de sentencias ejecutadas
	 */
	public static int ejecutaSQL(String sql) {

		int cambios = 0;
		String[] sentencias;
		if (sql != null) {
			// A null sql does nothing and returns 0. An empty sql only prints a message.
			if (!sql.equals("")) {
				// variables para comunicacion con la base de datos.
				Connection tConexion = null;
				Statement sentencia = null;

				// Bloque Conexion con la bbdd
				try {
					tConexion = DriverManager.getConnection(cadenaConexion);

				} catch (SQLException e) {
					e.printStackTrace();
				}

				// Bloque de insercion
				try {

					sentencia = tConexion.createStatement();
					// All pieces run in a single transaction, committed only after the last one.
					sentencia.execute("SET AUTOCOMMIT FALSE;");

					// split drops trailing empty pieces, so "A;B;" gives 2 statements. A ";"
					// inside a quoted literal would also split the text. Each piece gets its ";"
					// back before it runs.
					sentencias = sql.split(";");
					// The value returned is the number of pieces executed, not the number of rows
					// changed.
					cambios = sentencias.length;

					for (int i = 0; i < cambios; i++) {
						sentencia.executeUpdate(new StringBuilder().append(sentencias[i]).append(";").toString());
					}
					tConexion.commit();
					sentencia.execute("COMMIT;");

					sentencia.execute("SHUTDOWN;");

				} catch (SQLException e) {
					e.printStackTrace();
				}

				// Cierrre
				try {
					tConexion.close();

				} catch (SQLException e) {
					System.out.println("BBDD.ejecutaSQL - No pudo cerrar la base de datos.");
					e.printStackTrace();
				}
			} else {
				System.out.println("BBDD.ejecutaSQL - Sentencia sql vacia.");
			}
		}
		return cambios;
	}

	/**
	 * Ejecuta una sola sentencia con parametros "?". Para la base de datos y
	 * cierra la conexion.
	 * 
	 * @param sql
	 * @param parametros valores de los "?" en orden
	 * @return cambios numero de sentencias ejecutadas
	 */
	private static int ejecutaSentenciaSQL(String sql, String... parametros) {
		int cambios = 0;
		Connection tConexion = null;
		try {
			tConexion = DriverManager.getConnection(cadenaConexion);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			Statement sentencia = tConexion.createStatement();
			// The update and the COMMIT run on the same connection before SHUTDOWN.
			sentencia.execute("SET AUTOCOMMIT FALSE;");
			PreparedStatement actualizacion = tConexion.prepareStatement(sql);
			asignarParametros(actualizacion, parametros);
			// The result is 1 once the parameters are bound. It is not the row count from
			// executeUpdate.
			cambios = 1;
			actualizacion.executeUpdate();
			tConexion.commit();
			sentencia.execute("COMMIT;");
			sentencia.execute("SHUTDOWN;");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			tConexion.close();
		} catch (SQLException e) {
			System.out.println("BBDD.ejecutaSQL - No pudo cerrar la base de datos.");
			e.printStackTrace();
		}
		return cambios;
	}

	private static void asignarParametros(PreparedStatement sentencia, String... parametros) throws SQLException {
		for (int i = 0; i < parametros.length; i++) {
			// JDBC parameter indexes start at 1, so parametros[0] fills the first "?". Every value
			// is bound as a string.
			sentencia.setString(i + 1, parametros[i]);
		}
	}

}
