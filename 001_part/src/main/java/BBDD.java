import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.FileDialog;

public class BBDD {

	/** Directorio donde esta alojada la BD */
	public static final String dirBBDD = PCuaderno.MiPCuaderno.titulo+"_bbdd"+File.separatorChar;
	public static final String nombreBBDD = "bbdd.hsqldb";
	// Nombre del archivo de la base de datos HSQLDB
	/** Archivo de la BD */
	public static final String archivo = dirBBDD+nombreBBDD;
	// Nombre del archivo de control
	public static final String archivoLCK = archivo+".lck";
	// Nombre del archivo de registro de SQL
	public static final String archivoLOG = archivo+".log";
	// Nombre del archivo de las sentencias SQL
	public static final String archivoSCRIPT = archivo+".script";
	// Nombre del archivo de las propiedades
	public static final String archivoPROPERTIES = archivo+".properties";
	// Nombre del archivo para copia de la BBDD
	public static final String archivoDUMP = archivo+".dump";
	
	// Cadena para la conexión con la base de datos
	/**
	 * This is the JDBC URL used by every method here that opens a connection.
	 */
	private static String cadenaConexion = null;
	
	// Textos para cierre de la base de datos
	private static String cadenaConexionCierre = ";shutdown=true";
		
	public static final int idTipoEvaluacion = 1;
	public static final int idTipoClaustro = 2;
	public static final int idTipoConsejoEscolar = 3;
	public static final int idTipoCitaConTutores = 4;
	public static final int idTipoETCP = 5;
	public static final int idTipoOtroTipo = 6;

	public static final String expTipoTodos = "Todos";
	public static final int idTipoTodos = 0;

	public static final String verdadero = "TRUE";
	public static final String ordinario = "Ordinario";
	public static final String extraordinario = "Extraordinario";
	
	public static final String sqlDemoradoINFO = "<<INFO>>";
	
	public static final String expSinGrupoEvaluacion = "Sin grupo";
	public static final String expNuevoGrupoEvaluacion = "GrupoNuevo";
	public static final String expNoMoverGrupo = "";
	
	public static final String expDiaCompleto = "Dia Completo";
	public static final String idDiaCompleto = "#DiaCompleto";

	public static final String expTodos = "Todos";
	public static final String expTodas = "Todas";
	public static final String idTodos = "#Todos";

	public static final String conjuntoCaracteresEstudiantes = "ISO-8859-1";
	public static final String conjuntoCaracteresHSQLDB = "Unicode";
	
	public static final int bufferArchivo = 2048;

	private static String escapaComillas(String texto){
		return (texto==null)?null:texto.replace("'", "''");
	}

	public static boolean acceso(String cadenaAcceso){
		cadenaConexion = "jdbc:hsqldb:file:" + archivo + ";crypt_key=" + cadenaAcceso + ";crypt_type=AES";
		return (compruebaConexion());
	}

	public static boolean compruebaConexion(){
		boolean resultado = true;
		Connection tConexion = null;
		try{
			tConexion = DriverManager.getConnection(cadenaConexion);
			tConexion.close();
		} catch (SQLException e) {
			System.out.println("BBDD.compruebaConexion - No pudo conectar con la base de datos.");
			System.out.println(e.toString());
			resultado = false;
		}
		return resultado;
	}

	public static void borrarParcial(String idParcial){
		int ejecucion = -1;
		if(idParcial!=null && !idParcial.equals("")){
			String sql = 
				"DELETE FROM PARCIALES" +
				" WHERE PARCIALES.ID=" + idParcial + ";";
			ejecucion = ejecutaSQL(sql);
		}
	}

	public static String insertarParcial(String idMateria, Calendar inicio, Calendar fin){
		String id = null;
		if(idMateria!=null && inicio!=null && fin!=null && !idMateria.isEmpty()){
			String sql = 
				"INSERT INTO PARCIALES" +
				" (MATERIA,INICIO,FIN) " +
				"VALUES (" + idMateria + ",'" + Fecha.bbddSoloDia(inicio) + "','" + Fecha.bbddSoloDia(fin) + "');";
			id = insertarIdSQL("PARCIALES",sql);
		}
		return id;
	}

	public static void modificarParcial(String idParcial, Calendar inicio, Calendar fin){
		int ejecucion = -1;
		if(idParcial!=null && inicio!=null && fin!=null && !idParcial.isEmpty()){
			String sql = 
				"UPDATE PARCIALES" +
				" SET PARCIALES.INICIO='" + Fecha.bbddSoloDia(inicio) + "',PARCIALES.FIN='" + Fecha.bbddSoloDia(fin) + "'" +
				" WHERE PARCIALES.ID=" + idParcial + ";";
			ejecucion = ejecutaSQL(sql);
		}
	}

	public static Vector<Vector<String>> consultarParcial(String idMateria, String idParcial){
		Vector<Vector<String>> tabla = null;
		if(idMateria!=null && !idMateria.isEmpty()){
			String sql = 
				"SELECT ID,MATERIA,DAYOFMONTH(INICIO),MONTH(INICIO),YEAR(INICIO),DAYOFMONTH(FIN),MONTH(FIN),YEAR(FIN)" + 
				" FROM PARCIALES" + 
				" WHERE PARCIALES.MATERIA=" + idMateria + 
				(idParcial!=null?" AND PARCIALES.ID=" + idParcial:"") +
				" ORDER BY INICIO ASC" + ";";
			tabla = consultaSQL(sql);
		}
		return tabla;
	}

	public static Vector<Vector<String>> consultarEnsenanza(String idEnsenanza){
		String sql = 
			"SELECT ENSENANZAS.ID,ENSENANZAS.REFERENCIA,ENSENANZAS.DESCRIPCION" + 
			" FROM ENSENANZAS" +
			(idEnsenanza!=null?" WHERE ENSENANZAS.ID=" + idEnsenanza:"") +
			" ORDER BY REFERENCIA" + ";";
		Vector<Vector<String>> tabla = consultaSQL(sql);
		return tabla;	
	}
	
	public static String insertarEnsenanza(String referencia, String ensenanza){
		String id = null;
		if(referencia!=null  && ensenanza!=null && referencia.isEmpty()==false){
			String sql = 
				"INSERT INTO ENSENANZAS" +
				" (REFERENCIA,DESCRIPCION) " +
				"VALUES ('" + escapaComillas(referencia) + "','" + escapaComillas(ensenanza) + "');";
			id = insertarIdSQL("ENSENANZAS",sql);
		}
		return id;
	}

	public static void borrarEnsenanza(String idEnsenanza){
		int ejecucion = -1;
		if(idEnsenanza!=null && !idEnsenanza.equals("")){
			Vector<Vector<String>> titulos = consultarTitulo(idEnsenanza,null);
			if(titulos!=null && titulos.size()==0){
				String sql = 
					"DELETE FROM ENSENANZAS" + 
					" WHERE ENSENANZAS.ID=" + idEnsenanza +
					";";
				ejecucion = ejecutaSQL(sql);
			}
		}
	}

	public static Vector<Vector<String>> consultarTitulo(String idEnsenanza, String idTitulo){
		String sql = 
			"SELECT TITULOS.ID,TITULOS.ENSENANZA,TITULOS.REFERENCIA,TITULOS.DESCRIPCION" + 
			" FROM TITULOS" +
			((idEnsenanza==null&&idTitulo==null)?"":" WHERE") +
			(idEnsenanza!=null?" TITULOS.ENSENANZA=" + idEnsenanza:"") +
			(idEnsenanza!=null&&idTitulo!=null?" AND":"") +
			(idTitulo!=null?" TITULOS.ID=" + idTitulo:"") +
			" ORDER BY REFERENCIA" + ";";
		Vector<Vector<String>> tabla = consultaSQL(sql);
		return tabla;
	}

	public static String insertarTitulo(String idEnsenanza, String referencia, String descripcion){
		String id = null;
		if(idEnsenanza!=null && referencia!=null && descripcion!=null && idEnsenanza.isEmpty()==false && referencia.isEmpty()==false){
			String sql = 
				"INSERT INTO TITULOS" +
				" (ENSENANZA,REFERENCIA,DESCRIPCION) " +
				"VALUES ('" + escapaComillas(idEnsenanza) + "','" + escapaComillas(referencia) + "','" + escapaComillas(descripcion) +"');";
			id = insertarIdSQL("TITULOS",sql);
		}
		return id;
	}
	
	public static void borrarTitulo(String idTitulo){
		int ejecucion = -1;
		if(idTitulo!=null && !idTitulo.equals("")){
			Vector<Vector<String>> titulos = consultarNivel(idTitulo,null);
			if(titulos!=null && titulos.size()==0){
				String sql = 
					"DELETE FROM TITULOS" + 
					" WHERE TITULOS.ID=" + idTitulo +
					";";
				ejecucion = ejecutaSQL(sql);
			}
		}
	}
	
	public static Vector<Vector<String>> consultarNivel(String idTitulo, String idNivel){
		String sql = 
			"SELECT NIVELES.ID,NIVELES.TITULO,NIVELES.REFERENCIA" + 
			" FROM NIVELES" +
			((idTitulo==null&&idNivel==null)?"":" WHERE") +
			(idTitulo!=null?" NIVELES.TITULO=" + idTitulo:"") +
			(idTitulo!=null&&idNivel!=null?" AND":"") +
			(idNivel!=null?" NIVELES.ID=" + idNivel:"") +
			" ORDER BY NIVELES.REFERENCIA" + ";";
		Vector<Vector<String>> tabla = consultaSQL(sql);
		return tabla;
	}

	public static String insertarNivel(String idTitulo, String referencia){
		String id = null;
		if(idTitulo!=null && referencia!=null && idTitulo.isEmpty()==false && referencia.isEmpty()==false){
			String sql = 
				"INSERT INTO NIVELES" +
				" (TITULO,REFERENCIA) " +
				"VALUES (" + idTitulo + ",'" + escapaComillas(referencia) + "');";
			id = insertarIdSQL("NIVELES",sql);
		}
		return id;
	}

	public static void borrarNivel(String idNivel){
		int ejecucion = -1;
		if(idNivel!=null && !idNivel.equals("")){
			Vector<Vector<String>> titulos = consultarClase(idNivel,null);
			if(titulos!=null && titulos.size()==0){
				String sql = 
					"DELETE FROM NIVELES" + 
					" WHERE NIVELES.ID=" + idNivel +
					";";
				ejecucion = ejecutaSQL(sql);
			}
		}
	}
	
	public static String insertarClase(String idNivel, String referencia){
		String id = null;
		int ejecucion = 0;
		String tutor = null;
		Vector<Vector<String>> materias = null; 
		Vector<Vector<String>> profesores = consultarProfesor(null);
		if(profesores!=null && profesores.size()>0){
			tutor = profesores.get(0).get(0);
		}
		if(idNivel!=null && referencia!=null && tutor!=null && idNivel.isEmpty()==false && referencia.isEmpty()==false){
			String sql = 
				"INSERT INTO CLASES" +
				" (NIVEL,REFERENCIA,TUTOR)" +
				" VALUES (" + idNivel + ",'" + escapaComillas(referencia) + "'," + tutor + ");";
			id = insertarIdSQL("CLASES",sql);
			sql = "";
			materias = consultarMateria(idNivel,null);
			if(materias!=null && materias.size()>0){
				for(int i=0; i<materias.size(); i++){
					sql += 
						"INSERT INTO MATERIA_CLASE" + 
						" (MATERIA,CLASE) " +
						"VALUES (" + materias.get(i).get(0) + "," + id + ");";
				}
			}
			ejecucion = ejecutaSQL(sql);
		}
		return id;
	}

	public static void borrarClase(String idClase){
		int ejecucion = -1;
		Vector<Vector<String>> estudiantes = null;
		Vector<Vector<String>> uhs = null;
		Vector<Vector<String>> evaluaciones = null;
		int i = 0;

		if(idClase!=null && !idClase.equals("")){

			//Se consultan todos los estudiantes de la clase y se comprueba:
			estudiantes = consultarEstudiantesClase(idClase,null);
			if(estudiantes==null || estudiantes.size()==0){
	
				// Las evaluaciones que se realizan en la clase:
				evaluaciones = consultaSQL(
					"SELECT EVALUACIONES.ID" +
					" FROM EVALUACIONES" +
					" WHERE EVALUACIONES.CLASE=" + idClase + 
					";");
				String sql = "";
				if(evaluaciones!=null && evaluaciones.size()>0){
					for(i=0; i<evaluaciones.size(); i++){
						//Se borran las evaluaciones y sus eventos
						sql +=
							"DELETE FROM EVALUACIONES" + 
							" WHERE EVALUACIONES.ID=" + evaluaciones.get(i).get(0) + 
							";" +
							" DELETE FROM EVENTOS" + 
							" WHERE EVENTOS.ID=" + evaluaciones.get(i).get(0) +
							";";
					}
				}
				
				// Las UH semanales de la clase
				uhs = BBDD.consultarUHMateriaClase(null, idClase);
				if(uhs!=null && uhs.size()>0){
					for(i=0; i<uhs.size(); i++){
						sql += "DELETE FROM UH_SEMANA" + " WHERE UH_SEMANA.ID=" + uhs.get(i).get(0) + ";";
					}
				}
				sql +=
					"DELETE FROM PROGRAMACION_TEMPORAL" + " WHERE PROGRAMACION_TEMPORAL.CLASE=" + idClase + ";" +
					" DELETE FROM DIASNOLECTIVOS" + " WHERE DIASNOLECTIVOS.CLASE=" + idClase + ";" +							
					" DELETE FROM MATERIA_CLASE" + " WHERE MATERIA_CLASE.CLASE=" + idClase + ";" +
					" DELETE FROM CLASES" + " WHERE CLASES.ID=" + idClase + 
					";";	
				ejecucion = ejecutaSQL(sql);
			}
		}
	}
	
	public static void borrarMateria(String idMateria){
		int ejecucion = -1;
		Vector<Vector<String>> estudiantes = null;
		Vector<Vector<String>> tiposEvaluable = null;
		Vector<Vector<String>> uhs = null;
		Vector<Vector<String>> nodos = null;
		if(idMateria!=null && !idMateria.equals("")){

			//Se consultan todos los estudiantes de la materia y se comprueba:
			estudiantes = consultarEstudiantesMateria(idMateria,null);
			
			//Se consultan los tipos de evaluables y se comprueba:
			tiposEvaluable = consultarTiposEvaluablesParaMateria(idMateria);
			
			if((estudiantes==null || estudiantes.size()==0) &&(tiposEvaluable==null || tiposEvaluable.size()==0)){
				String sql = 
					"DELETE FROM PARCIALES" + 
					" WHERE PARCIALES.MATERIA=" + idMateria +
					";";
					
				//Se borra la programación temporal de cada nodo de la materia antes que los nodos:
				nodos = consultaSQL(
					"SELECT ID" +
					" FROM PROGRAMACION_NODO" +
					" WHERE PROGRAMACION_NODO.MATERIA=" + idMateria + 
					";");
				for(int i=0; i<nodos.size(); i++){	
					sql += "DELETE FROM PROGRAMACION_TEMPORAL" + " WHERE PROGRAMACION_TEMPORAL.NODO=" + nodos.get(i).get(0) + ";";
				}
						
				//Los nodos de la rama de programación de la asignatura
				sql += 
					"DELETE FROM PROGRAMACION_NODO" + 
					" WHERE PROGRAMACION_NODO.MATERIA=" + idMateria +
					";";
					
				// Las UH semanales de la materia
				uhs = consultarUHMateriaClase(idMateria,null);
				if(uhs.size()>0){
					for(int i=0; i<uhs.size(); i++){
						sql += "DELETE FROM UH_SEMANA" + " WHERE UH_SEMANA.ID=" + uhs.get(i).get(0) + ";";
					}
				}
					
				//Se borra todo lo relacionado con esa materia
				sql += 
					"DELETE FROM MATERIA_CLASE" + " WHERE MATERIA_CLASE.MATERIA=" + idMateria + ";" +
					"DELETE FROM MATERIAS" + " WHERE MATERIAS.ID=" + idMateria + 
					";";
				ejecucion = ejecutaSQL(sql);
			}
		}
	}
	
	public static Vector<Vector<String>> consultarMateria(String idNivel, String idMateria){
		Vector<Vector<String>> tabla = new Vector<Vector<String>>();
		String sql = 
			"SELECT MATERIAS.ID,MATERIAS.REFERENCIA,MATERIAS.DESCRIPCION,MATERIAS.NIVEL" +
			" FROM MATERIAS" +
			((idNivel==null&&idMateria==null)?"":" WHERE") +
			(idNivel!=null?" MATERIAS.NIVEL=" + idNivel:"") +			
			(idNivel!=null&&idMateria!=null?" AND":"") +
			(idMateria!=null?" MATERIAS.ID=" + idMateria:"") +
			" ORDER BY MATERIAS.REFERENCIA" + ";";
		tabla = consultaSQL(sql);
		return tabla;
	}

	public static void modificarTipoDeEvaluable(String idEvaluable, String idTipo){
		int ejecucion = -1;
		if(idEvaluable!=null && idTipo!=null && !idEvaluable.equals("") && !idTipo.equals("")){
			String sql = 
				"UPDATE EVALUABLES" + 
				" SET EVALUABLES.TIPO=" + idTipo +
				" WHERE EVALUABLES.ID=" + idEvaluable + 
				";";
			ejecucion = ejecutaSQL(sql);
		}
	}

	public static String insertarProgramacionNodo(String enunciado, String idPadre, Integer posicion, String idMateria){
		String id = null;
		if(idPadre!=null && posicion!=null && idMateria!=null && !idPadre.isEmpty() && posicion>=0 && !idMateria.isEmpty()){
			String sql = 
				"INSERT INTO PROGRAMACION_NODO" + 
				" (PADRE,POSICION,MATERIA,ENUNCIADO,SUMARIO)" +
				" VALUES (" + idPadre + "," + posicion + "," + idMateria + ",'" + escapaComillas(enunciado) + "','" + "');";
			id = insertarIdSQL("PROGRAMACION_NODO",sql);
		}
		return id;
	}
	
	public static String insertarProgramacionNodoHermano(String idHermano){
		String id = null;
		Vector<Vector<String>> nodo = null;
		Vector<Vector<String>> hermanosPosteriores = null;
		String idPadre = null;
		Integer posNodo = null;
		if(idHermano!=null && !idHermano.isEmpty()){
			nodo = consultarProgramacionNodo(idHermano);
			idPadre = nodo.get(0).get(1);
			posNodo = Integer.valueOf(nodo.get(0).get(2));
		
			// Se modifica la posición de los hermanos posteriores antes de insertar el nuevo:
			hermanosPosteriores = null;
			String sql = 
				"SELECT ID,PADRE,POSICION" +
				" FROM PROGRAMACION_NODO" +
				" WHERE PADRE" + ((idPadre==null)?" IS NULL AND MATERIA="+nodo.get(0).get(3):"="+idPadre) + " AND POSICION>" + posNodo +
				" ORDER BY POSICION ASC" + 
				";";
			hermanosPosteriores = consultaSQL(sql);
			sql = "";
			if(hermanosPosteriores!=null && hermanosPosteriores.size()>0){
				for(int i=0; i<hermanosPosteriores.size(); i++){
					sql += "UPDATE PROGRAMACION_NODO" + " SET PROGRAMACION_NODO.POSICION=" + (i+posNodo+2) + " WHERE PROGRAMACION_NODO.ID=" + hermanosPosteriores.get(i).get(0) + ";";
				}
				ejecutaSQL(sql);
			}
			// Se inserta el nuevo nodo
			sql =
				"INSERT INTO PROGRAMACION_NODO" + 
				" (PADRE,POSICION,MATERIA,ENUNCIADO,SUMARIO)" +
				" VALUES (" + ((idPadre==null)?"NULL":idPadre) + "," + (posNodo+1) + "," + nodo.get(0).get(3) + ",'NUEVO','');";
			id = insertarIdSQL("PROGRAMACION_NODO",sql);
		}
		return id;
	}
	
	public static void insertarProgramacionDuracionNodo(String idNodo, String idClase, Integer duracion){
		int ejecucion = -1;
		if(idNodo!=null && duracion!=null && idClase!=null && !idNodo.isEmpty() && duracion>=0 && !idClase.isEmpty()){
			String sql = 
				"INSERT INTO PROGRAMACION_TEMPORAL" + 
				" (NODO,CLASE,DURACION)" +
				" VALUES (" + idNodo + "," + idClase + "," + duracion + ");";
			ejecucion = ejecutaSQL(sql);
		}
	}
	
	public static void borrarProgramacionDuracionNodo(String idNodo, String idClase){
		int ejecucion = -1;
		if(idNodo!=null && idClase!=null && !idNodo.isEmpty() && !idClase.isEmpty()){
			String sql = 
				"DELETE FROM PROGRAMACION_TEMPORAL" +
				" WHERE PROGRAMACION_TEMPORAL.NODO=" + idNodo + " AND PROGRAMACION_TEMPORAL.CLASE=" + idClase + ";";
			ejecucion = ejecutaSQL(sql);
		}
	}	
	
	public static Vector<Vector<String>> consultarProgramacionDuracionNodo(String idNodo, String idClase){
		Vector<Vector<String>> tabla = null;
		if(idNodo!=null && idClase!=null && !idNodo.isEmpty() && !idClase.isEmpty()){
			String sql = 
				"SELECT NODO,CLASE,DURACION" +
				" FROM PROGRAMACION_TEMPORAL" +
				" WHERE NODO=" + idNodo + " AND CLASE=" + idClase + ";";
			tabla = consultaSQL(sql);
		}
		return tabla;
	}	

	// Borra el nodo y sus hijos de la tabla PROGRAMACION_NODO
	public static void borrarProgramacionNodo(String idNodo) {
		int ejecucion = -1;
		String sql;
		Vector<Vector<String>> tabla = null;

		if(idNodo!=null && !idNodo.equals("")) {
			
			// Buscamos los hijos del nodo
			tabla = consultarProgramacionNodoHijos(idNodo,null);
			// Borramos los hijos del nodo
			if(tabla!=null && tabla.size() > 0) {
				for (int t=0; t < tabla.size(); t++) {
					borrarProgramacionNodo(tabla.get(t).get(0));
				}
			}
			// Borramos este nodo de las tablas PROGRAMACION_TEMPORAL y PROGRAMACION_NODO
			sql = "DELETE FROM PROGRAMACION_TEMPORAL WHERE PROGRAMACION_TEMPORAL.NODO=" + idNodo + ";";
			sql += "DELETE FROM PROGRAMACION_NODO WHERE PROGRAMACION_NODO.ID="+idNodo + ";";
			ejecucion = ejecutaSQL(sql);
		}
	}
	
	// Modifica la programación del nodo cuando es bajado de lugar
	// Después del proceso, el nodo queda en la primera posición del nuevo padre si primero es cierto,
	// y en la última en caso contrario
	public static void modificarProgramcionNodoBajarNodo(String idNodo,String idNuevoPadre,boolean primero) {
		int i,ejecucion = -1;
		String idPadre,sql,sql2;
		Integer posNodo;
		Vector<Vector<String>> nodo = null;
		Vector<Vector<String>> hermanosPosteriores = null;
		Vector<Vector<String>> hermanosNuevos = null;
		
		if(idNodo==null || idNuevoPadre==null||idNodo.equals("")||idNuevoPadre.equals(""))
			return;
		
		// Consultamos los datos del nodo
		nodo = consultarProgramacionNodo(idNodo);
		idPadre = nodo.get(0).get(1);
		posNodo = Integer.valueOf(nodo.get(0).get(2));
		// Consultamos los hermanos que se encuentran después del nodo y les restamos en la posición
		sql = "";
		sql2 = "SELECT ID,PADRE,POSICION FROM PROGRAMACION_NODO WHERE PADRE"+ (idPadre==null?" IS NULL AND MATERIA="+nodo.get(0).get(3):"="+idPadre) + " AND POSICION>" + posNodo + " ORDER BY POSICION ASC;";
		hermanosPosteriores = consultaSQL(sql2);
		if(hermanosPosteriores != null && hermanosPosteriores.size() > 0) {
			// Actualizamos la posición de los hermanos posteriores
			for ( i = 0; i < hermanosPosteriores.size(); i++) {
				sql += "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION=" + (i + posNodo) + " WHERE PROGRAMACION_NODO.ID=" + hermanosPosteriores.get(i).get(0) + ";";
			}
		}
		// Consultamos los hermanos que están en el nuevo padre
		sql2 = "SELECT ID,PADRE,POSICION FROM PROGRAMACION_NODO WHERE PADRE=" + idNuevoPadre + " ORDER BY POSICION ASC;";
		hermanosNuevos = consultaSQL(sql2);
		if (primero) {
			// Introducimos el nodo en la nueva posición y a los hermanos posteriores les sumamos uno a la posición
			sql += "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION=1 WHERE PROGRAMACION_NODO.ID=" + idNodo + ";";
			sql += "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.PADRE="+idNuevoPadre+" WHERE PROGRAMACION_NODO.ID="+idNodo+ ";";
			if(hermanosNuevos != null && hermanosNuevos.size() > 0) {
				// Actualizamos la posición de los demás hermanos
				for (i = 0; i < hermanosNuevos.size(); i++) {
					sql += "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION=" + (i + 2) + " WHERE PROGRAMACION_NODO.ID=" + hermanosNuevos.get(i).get(0) + ";";
				}
			}
			
		} else {
			// Introducimos el nodo en la nueva posición después del último hermano
			sql += "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION="+(hermanosNuevos.size()+1)+" WHERE PROGRAMACION_NODO.ID="+idNodo+ ";";
			sql += "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.PADRE="+idNuevoPadre+" WHERE PROGRAMACION_NODO.ID="+idNodo+ ";";
		}
		ejecucion = ejecutaSQL(sql);
	}
	
	// Modifica la programación del nodo cuando es subido de lugar
	public static void modificarProgramcionNodoSubirNodo(String idNodo) {
		int i,ejecucion = -1;
		String idPadre,idAbuelo,sql,sql2;
		Integer posNodo,posPadre;
		Vector<Vector<String>> nodo = null;
		Vector<Vector<String>> hermanosPosterioresAntiguos = null;
		Vector<Vector<String>> hermanosPadrePosteriores = null;
		
		if(idNodo==null || idNodo.equals(""))
			return;
		// Consultamos los datos del nodo
		nodo = consultarProgramacionNodo(idNodo);
		idPadre = nodo.get(0).get(1);
		posNodo = Integer.valueOf(nodo.get(0).get(2));

		nodo = consultarProgramacionNodo(idPadre);
		idAbuelo = nodo.get(0).get(1);
		posPadre = Integer.valueOf(nodo.get(0).get(2));
		if (idAbuelo == null) {
			idAbuelo="NULL";
		}
		
		// Cambiamos al nuevo padre y lo colocamos en la posición del viejo padre
		sql="UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.PADRE="+idAbuelo+" WHERE PROGRAMACION_NODO.ID="+idNodo+ ";";
		sql+="UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION="+posPadre+" WHERE PROGRAMACION_NODO.ID="+idNodo+ ";";
		
		// Consultamos los hermanos que se encuentran después del nodo y les restamos en la posición
		sql2 = "SELECT ID,PADRE,POSICION FROM PROGRAMACION_NODO WHERE PADRE="+idPadre+" AND POSICION>" + posNodo + " ORDER BY POSICION ASC;";
		hermanosPosterioresAntiguos = consultaSQL(sql2);
		if(hermanosPosterioresAntiguos != null && hermanosPosterioresAntiguos.size() > 0){
			// Actualizamos la posición de los hermanos posteriores
			for ( i = 0; i < hermanosPosterioresAntiguos.size(); i++) {
				sql += "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION=" + (i + posNodo) + " WHERE PROGRAMACION_NODO.ID=" + hermanosPosterioresAntiguos.get(i).get(0) + ";";
			}
		}
		// Colocamos al padre en la posición siguiente
		sql+="UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION="+(1+posPadre)+" WHERE PROGRAMACION_NODO.ID="+idPadre+ ";";
		// Consultamos los hermanos del padre posteriores
		sql2 = "SELECT ID,PADRE,POSICION FROM PROGRAMACION_NODO WHERE PADRE"+ (idAbuelo.equals("NULL")?" IS NULL AND MATERIA="+nodo.get(0).get(3):"="+idAbuelo) + " AND POSICION>" + posPadre + " ORDER BY POSICION ASC;";
		hermanosPadrePosteriores = consultaSQL(sql2);
		if(hermanosPadrePosteriores != null && hermanosPadrePosteriores.size() > 0){
			// Actualizamos la posición de los hermanos posteriores
			for ( i = 0; i < hermanosPadrePosteriores.size(); i++) {
				sql += "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION=" + (2+i + posPadre) + " WHERE PROGRAMACION_NODO.ID=" + hermanosPadrePosteriores.get(i).get(0) + ";";
			}
		}
		ejecucion = ejecutaSQL(sql);
	}

	// Intercambia las posiciones de los nodos en la tabla PROGRAMACION_NODO
	public static void modificarProgramcionNodoIntercambiaPos(String idNodoA, String idNodoB) {
		int ejecucion = -1;
		String posA,posB,sql;
		Vector<Vector<String>> nodo = null;

		if(idNodoA == null || idNodoB == null || idNodoA.equals("") || idNodoB.equals("")) {
			return;
		}
		
		nodo = consultarProgramacionNodo(idNodoA);
		posA = nodo.get(0).get(2);
		nodo = consultarProgramacionNodo(idNodoB);
		posB = nodo.get(0).get(2);
		// Cambiamos la posición de los nodos
		sql = "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION='"+posB+"' WHERE PROGRAMACION_NODO.ID="+idNodoA+";";
		sql += " UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.POSICION='"+posA+"' WHERE PROGRAMACION_NODO.ID="+idNodoB+";";
		ejecucion = ejecutaSQL(sql);
	}
	
	// Modifica el enunciado de la tabla PROGRAMACION_NODO
	static public void modificarProgramcionNodoEnunciado(String idNodo, String enunciado) {
		int ejecucion = -1;
		String sql;
		
		if(idNodo == null || enunciado == null || idNodo.equals("") || enunciado.equals("")) {
			return;
		}
		
		// Se duplican las comillas simples para que el texto no rompa la sentencia
		sql = "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.ENUNCIADO='"+enunciado.replace("'", "''")+"' WHERE PROGRAMACION_NODO.ID="+idNodo+";";
		ejecucion = ejecutaSQL(sql);
	}

	// Devuelve los datos de un nodo concreto de la tabla PROGRAMACION_NODO
	static public Vector<Vector<String>> consultarProgramacionNodo(String idNodo) {
		String sql;
		Vector<Vector<String>> tabla = null;
		
		if(idNodo == null || idNodo == "") {
			return tabla;
		}
		sql = "SELECT ID,PADRE,POSICION,MATERIA,ENUNCIADO,SUMARIO FROM PROGRAMACION_NODO WHERE PROGRAMACION_NODO.ID="+idNodo+";";
		tabla = consultaSQL(sql);
		return tabla;
	}

	// Devuelve los datos de los hijos de un nodo concreto de la tabla PROGRAMACION_NODO
	static public Vector<Vector<String>> consultarProgramacionNodoHijos(String idPadre, String idMateria) {
		String sql;
		Vector<Vector<String>> tabla = null;
		
		if((idPadre == null && idMateria == null) || idPadre == "") {
			return tabla;
		}
		sql = "SELECT ID,PADRE,POSICION,MATERIA,ENUNCIADO,SUMARIO FROM PROGRAMACION_NODO WHERE "
			+ (idPadre != null ? "PADRE="+idPadre : "PADRE IS NULL AND MATERIA="+idMateria)
			+ " ORDER BY POSICION ASC;";
		tabla = consultaSQL(sql);
		return tabla;
	}
	
	// Borra del dispositivo el archivo que le digamos
	public static void borrarArchivo(String nomArchivo) {
		File file = null;
		if(nomArchivo != null) {
			file = new File(nomArchivo);
			if(file.exists()) {
				file.delete();
			}
		}
	}
	
	// Cierra la BBDD
	public static void cerrarBBDD() {
		Connection tConexion = null;
		Statement sentencia = null;
		try {
			tConexion = DriverManager.getConnection(cadenaConexion + cadenaConexionCierre);
			sentencia = tConexion.createStatement();
			sentencia.execute("SHUTDOWN IMMEDIATELY;");
			tConexion.close();
		} catch (SQLException e) {
		}
		sentencia = null;
		tConexion = null;
		try {
			tConexion = DriverManager.getConnection(cadenaConexion + cadenaConexionCierre);
			sentencia = tConexion.createStatement();
			sentencia.execute("SHUTDOWN IMMEDIATELY;");
			tConexion.close();
		} catch (SQLException e) {
		}
	}
	
	// Quita a un dump de una BBDD los escapes
	static public String quitaEscapes(String origen) {
		int iu;
		String cadena = "";
		String s = null;
		
		iu=0;
		if (origen != null) {
			for (byte b : origen.getBytes()) {
				if (s != null) {
					iu++;
					if (iu > 2) {
						s += (char) b;
					}
					if (iu == 6) {
						cadena += (char) Integer.parseInt(s,16);
						s = null;
						iu = 0;
					}
				} else if ((char) b == '\\') {
					iu = 1;
					s = "";
				} else {
					cadena += (char) b;
				}
			}
		}
		return cadena;
	}

	// Hace el cambio de clave en la base de datos
	static public boolean modificarClave(String acceso) {
    	int ejecucion;
    	boolean resultado = false;

    	ejecucion = 0;
    	if (acceso != null && !acceso.isEmpty()) {
    		// Copia de seguridad
    		copiaSeguridadHacer();
    		// Sacar copia de la BBDD en formato SQL
    		ejecucion = ejecutaSQL("SCRIPT '" + archivoDUMP + "';");
    		if (ejecucion == 0) {
    			borrarArchivo(archivoDUMP);
    			return resultado;
    		}
    		cerrarBBDD();
    		borrarArchivo(archivoLOG);
    		borrarArchivo(archivoLCK);
    		borrarArchivo(archivoSCRIPT);
    		borrarArchivo(archivoPROPERTIES);
    		if (acceso(acceso)) {
    			acceso = null;
    			// Crear una nueva BBDD
    			crear();
    	        // Cargar contenido
    	        File archivo = new File(archivoDUMP);
    	        FileReader fr = null;
    			try {
    				fr = new FileReader (archivo);
    			} catch (FileNotFoundException e1) {
    				e1.printStackTrace();
    			}
    	        BufferedReader br = new BufferedReader(fr);
    	        String linea = null;
    	        Vector<String> sql = new Vector<String>();
    	        int nlinea = 1;
    			do {
    				try {
    					linea = br.readLine();
    			        if (linea != null && linea.matches("^INSERT.*") && !linea.matches(".* BLOCKS .*") && !linea.matches(".* TIPOS_EVENTO .*")) {
    			        	sql.add(quitaEscapes(linea)+";");
    			        }
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
        	        nlinea++;
    			} while (linea != null);
    			try {
    				br.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			if (!sql.isEmpty()) {
    				ejecucion = ejecutaVariasSQL(sql);
    			}
    			resultado = true;
    		}
    		borrarArchivo(archivoDUMP);
    	}
    	return resultado;
    }

	//Crea de nuevo la BBDD con los ajustes de fábrica y añade al usuario
	static public void limpiarBBDD() {
		String id = null;
		Vector<Vector<String>> tabla = null;
		String idp = consultarIdPropio();

		tabla=consultarProfesor(idp);
		cerrarBBDD();
		borrarArchivo(archivoLOG);
		borrarArchivo(archivoLCK);
		borrarArchivo(archivoSCRIPT);
		borrarArchivo(archivoPROPERTIES);
		// Vuelve a crear la bbdd
		crear();
		if (tabla != null && tabla.size() > 0) {
			id=BBDD.insertarProfesor(tabla.get(0).get(1),tabla.get(0).get(2),tabla.get(0).get(3)!=null?tabla.get(0).get(3):"");
			if (id!= null && !id.isEmpty()) {
				insertarUsuario(id);
			}
		}
	}

	static public void copiaSeguridadRestaurar(String nomArchivo) {
		FileInputStream fis = null;
		ZipInputStream zis = null;
		ZipEntry entry;
		BufferedOutputStream destino = null;
		int cuenta;
		
		if(nomArchivo != null) {
			borrarArchivo(archivoLOG);
			borrarArchivo(archivoLCK);
			// Abre el archivo comprimido para leer
			try {
				fis = new FileInputStream(nomArchivo);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			zis = new ZipInputStream(new BufferedInputStream(fis));
			try {
				File carpetaBBDD = new File(archivo).getAbsoluteFile().getParentFile();
				// Recoge el paquete siguiente
				while((entry = zis.getNextEntry()) != null) {
					File archivoDestino = new File(entry.getName());
					if (!dentroDeCarpeta(carpetaBBDD, archivoDestino)) {
						continue;
					}
					byte[] datos = new byte[2048];
					FileOutputStream fos = new FileOutputStream(archivoDestino);
					destino = new BufferedOutputStream(fos,2048);
					// Recoge los archivos del paquete y los restaura
					while ((cuenta = zis.read(datos,0,2048)) != -1) {
						destino.write(datos, 0, cuenta);
					}
					destino.flush();
					destino.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Comprueba que el destino queda dentro de la carpeta indicada
	private static boolean dentroDeCarpeta(File carpeta, File destino) throws IOException {
		String base = carpeta.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return destino.getCanonicalPath().startsWith(base);
	}

	static public void copiaSeguridadHacer() {
		FileOutputStream fout = null;
		ZipOutputStream archivoZIP;
		ZipEntry zProperties,zScript;
		FileInputStream aProperties,aScript;
		
		// Copia de seguridad
		Calendar fecha = Calendar.getInstance();
		String nombreCopia = PCuaderno.MiPCuaderno.titulo + "_copia_" + Fecha.nomArchivoFecha(fecha) + ".zip";
		try {
			fout = new FileOutputStream(nombreCopia);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// Guardamos los archivos de la BBDD en un archivo comprimido ZIP
		archivoZIP = new ZipOutputStream(fout);
		archivoZIP.setLevel(9);
		// Guardamos el paquete
		zProperties = new ZipEntry(archivoPROPERTIES);
		aProperties = null;
		zScript = new ZipEntry(archivoSCRIPT);
		aScript = null;
		try {
			// Abre el archivo que se quiere empaquetar
			aProperties = new FileInputStream(archivoPROPERTIES);
			aScript = new FileInputStream(archivoSCRIPT);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// Guarda el archivo en el paquete
			archivoZIP.putNextEntry(zProperties);
			int c=aProperties.read();
			while(c != -1) {
				archivoZIP.write(c);
				c=aProperties.read();
			}
			archivoZIP.putNextEntry(zScript);
			c=aScript.read();
			while(c != -1) {
				archivoZIP.write(c);
				c=aScript.read();
			}
		} catch (IOException x) {
			x.printStackTrace();
		} finally {
			if (aScript != null) {
				try {
					aScript.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				aProperties.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			archivoZIP.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// Importar estudiantes de un clase desde una lista csv con los campos
	// Apellidos,Nombre
	static public void importarEstudiantes(String nomArchivo,String idClase,boolean cabecera)  {
		String sql;
		int nlinea,ejecucion;
		String linea;
		String campos[];
		BufferedReader bf;
		InputStreamReader isr;
		
		ejecucion = 0;
		if(nomArchivo != null) {
			sql = "";
			linea=null;
			bf = null;
			isr = null;
			try {
				isr = new InputStreamReader(new FileInputStream(nomArchivo), Charset.forName("ISO-8859-1"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bf = new BufferedReader(isr);
			nlinea = 0;
			try {
				while ((linea = bf.readLine()) != null) {
					nlinea++;
					if (nlinea > 1 || !cabecera) {
						linea=linea.replace("\"","");
						linea=linea.replace("'","");
						campos = linea.split(",");
						if (campos.length<2 || campos.length>2) {
							System.out.println("Error: "+linea);
							System.out.println("Error al importar estudiante: linea con ningúna o más de una coma.");
							break;
						} else {
							campos[0]=campos[0].trim();
							campos[1]=campos[1].trim();
							sql += "INSERT INTO ESTUDIANTES (CLASE,NOMBRE,APELLIDOS) VALUES ("+idClase+",'"+campos[1]+"','"+campos[0]+"');";
						}
					}
				}
				ejecucion = ejecutaSQL(sql);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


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
			// Los nodos importados de primer nivel van tras los que ya tiene la materia
			Vector<Vector<String>> raices = consultarProgramacionNodoHijos(null, MateriaClase.getIdMateriaDeTrabajo());
			posiciones.add((raices != null && raices.size() > 0) ? Integer.valueOf(raices.lastElement().get(2)) : 0);
            String idNodo = null;
            String enunciado, sql;
        	Connection conexion = abrirConexion();

			while (true) {
				try {
					linea = br.readLine();

					// Las líneas en blanco no son nodos
					if (linea != null && !linea.trim().isEmpty()) {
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
			try {
				br.close();
			} catch (IOException e2) {
				e2.printStackTrace();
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

	public static void ejecutaSqlUpdateTextDemorado() {
		String sql = null;
		int ejecucion = -1;
		
		//Comprobar si se ha rellenado el control y el identificador
		if (TextoDemorado.clase != null && TextoDemorado.sqlId1 != null) {
			//Dependiendo del campo a actualizar se va a usar un SQL u otro
			if (PCuaderno.MiPCuaderno.evento.getTextAreaSumario() == TextoDemorado.clase.ctrl) {
				sql = "UPDATE EVENTOS SET EVENTOS.SUMARIO='<<INFO>>' WHERE EVENTOS.ID="+TextoDemorado.sqlId1+";";
				ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
			}
			else
				if (PCuaderno.MiPCuaderno.evento.getTextAreaPreparativos() == TextoDemorado.clase.ctrl) {
					sql = "UPDATE EVENTOS SET EVENTOS.PREPARATIVOS='<<INFO>>' WHERE EVENTOS.ID="+TextoDemorado.sqlId1+";";
					ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
				}
				else
					if (PCuaderno.MiPCuaderno.evento.getTextAreaConclusion() == TextoDemorado.clase.ctrl) {
						sql = "UPDATE EVENTOS SET EVENTOS.CONCLUSION='<<INFO>>' WHERE EVENTOS.ID="+TextoDemorado.sqlId1+";";
						ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
					}
					else
						if (PCuaderno.MiPCuaderno.evento.getTextCitaTutoresRelacion() == TextoDemorado.clase.ctrl) {
							sql = "UPDATE CITAS_TUTORES SET CITAS_TUTORES.RELACION='<<INFO>>' WHERE CITAS_TUTORES.ID="+TextoDemorado.sqlId1+";";
							ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
							//La cita aparece en el calendario, así que forzamos el refresco
							PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(PCuaderno.MiPCuaderno.evento.getFechaComboFecha().fechaSeleccionada());
						}
						else
							if (PCuaderno.MiPCuaderno.evento.getTextAreaEvaluacionDescripcion() == TextoDemorado.clase.ctrl) {
								sql = "UPDATE EVALUACIONES SET EVALUACIONES.DESCRIPCION='<<INFO>>' WHERE EVALUACIONES.ID="+TextoDemorado.sqlId1+";";
								ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
								//La evaluación aparece en el calendario, así que forzamos el refresco
								PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(PCuaderno.MiPCuaderno.evento.getFechaComboFecha().fechaSeleccionada());
							}
							else
								if (PCuaderno.MiPCuaderno.evento.getTextAreaOtroDescripcion() == TextoDemorado.clase.ctrl) {
									sql = "UPDATE OTROS_EVENTOS SET OTROS_EVENTOS.DESCRIPCION='<<INFO>>' WHERE OTROS_EVENTOS.ID="+TextoDemorado.sqlId1+";";
									ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
								}
								else
									if (PCuaderno.MiPCuaderno.evaluable.getTextReferencia() == TextoDemorado.clase.ctrl) {
										sql = "UPDATE EVALUABLES SET EVALUABLES.REFERENCIA='<<INFO>>' WHERE EVALUABLES.ID="+TextoDemorado.sqlId1+";";
										ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
										//Refrescar la lista de evaluables
										Point posicion = TextoDemorado.clase.ctrl.getSelection();
										PCuaderno.MiPCuaderno.evaluable.actualizarSoloListaEvaluables();
										TextoDemorado.clase.ctrl.setFocus();
										TextoDemorado.clase.ctrl.setSelection(posicion);
									}
									else
										if (PCuaderno.MiPCuaderno.evaluable.getTextPeso() == TextoDemorado.clase.ctrl) {
											sql = "UPDATE EVALUABLES SET EVALUABLES.PESO='<<INFO>>' WHERE EVALUABLES.ID="+TextoDemorado.sqlId1+";";
											ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
										}
										else
											if (PCuaderno.MiPCuaderno.evaluable.getTextAreaEnunciado() == TextoDemorado.clase.ctrl) {
												sql = "UPDATE EVALUABLES SET EVALUABLES.ENUNCIADO='<<INFO>>' WHERE EVALUABLES.ID="+TextoDemorado.sqlId1+";";
												ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
									    	}
											else
												if (PCuaderno.MiPCuaderno.evaluable.getTextAreaEvaluacionesObservaciones() == TextoDemorado.clase.ctrl) {
													sql = "UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.OBSERVACIONES='<<INFO>>' WHERE EVALUACIONES_EVALUABLES.ID="+consultarIdEvalEstudianteEvaluable(TextoDemorado.sqlId1, TextoDemorado.sqlId2)+";";
													ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
												}
												else
													if (PCuaderno.MiPCuaderno.evaluable.getTextEvaluacionesNota() == TextoDemorado.clase.ctrl) {
														//Averiguar si la evaluación del estudiante respecto al evaluable ya existe
														String idEval = consultarIdEvalEstudianteEvaluable(TextoDemorado.sqlId1, TextoDemorado.sqlId2);
														
														//Si la nota está vacía se borra la evaluación del estudiante, salvo que tenga observaciones
														Point posicion = TextoDemorado.clase.ctrl.getSelection();
														if (TextoDemorado.clase.ctrl.getText().equals("")) {
															if (idEval != null) {
																//Ver si tiene observaciones o grupo
																Vector<Vector<String>> evaluacion = consultarEval(idEval);
																if (evaluacion.get(0).get(3).equals("") && evaluacion.get(0).get(4).equals("")) {
																	//Borrar completamente el registro de la evaluación del estudiante con respecto al evaluable
																	borrarEvalEvaluable(idEval);
																	//Actualizar rejilla de notas y área de observaciones
																	PCuaderno.MiPCuaderno.evaluable.actualizarNotaObservaciones();
																	//Recuperar el foco y asignar el control de texto al inicio
																	TextoDemorado.clase.ctrl.setFocus();
																	TextoDemorado.clase.ctrl.setSelection(0);
																}
																else {
																	//Poner la nota a cero
																	sql = "UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.NOTA='<<INFO>>' WHERE EVALUACIONES_EVALUABLES.ID="+idEval+";";
																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", "0");
																	//Mostrar un cero en el campo
																	TextoDemorado.modificaSinActualizar(TextoDemorado.clase.ctrl, "0");
																	//Establecer el foco en el control de texto
																	TextoDemorado.clase.ctrl.setFocus();
																	//Situar el cursor tras el cero
																	TextoDemorado.clase.ctrl.setSelection(1);
																}
															}
														}
														else {
															String nota = TextoDemorado.clase.ctrl.getText();
															if (nota != null) {
																if (idEval == null) {
																	//No existe evaluación del estudiante respecto al evaluable y hay que insertarla
																	sql = "INSERT INTO EVALUACIONES_EVALUABLES (EVALUABLE,NOTA,OBSERVACIONES,GRUPO) VALUES ("+TextoDemorado.sqlId2+","+"<<INFO>>"+",'','');";
																	sql = sql.replaceFirst("<<INFO>>", String.valueOf(Numero.numeroDecimal(nota)));
																	String id = insertarIdSQL("EVALUACIONES_EVALUABLES", sql);
																	sql = "INSERT INTO EE_ESTUDIANTES (E_EVALUABLE,ESTUDIANTE) VALUES (<<INFO>>,"+TextoDemorado.sqlId1+");";
																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", id);
																	//Actualizar rejilla de notas y área de observaciones
																	PCuaderno.MiPCuaderno.evaluable.actualizarNotaObservaciones();
																	//Recuperar el foco y situar el cursor
																	TextoDemorado.clase.ctrl.setFocus();
																	TextoDemorado.clase.ctrl.setSelection(1);
																}
																else {
																	//Ya hay una evaluación del estudiante respecto al evaluable
																	sql = "UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.NOTA='<<INFO>>' WHERE EVALUACIONES_EVALUABLES.ID="+idEval+";";
																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", String.valueOf(Numero.numeroDecimal(nota)));
																}
															}
														}
														//Recuperar el foco y asignar el control al lugar donde estaba.
														TextoDemorado.clase.ctrl.setFocus();
														TextoDemorado.clase.ctrl.setSelection(posicion);
													}
													else
														if (PCuaderno.MiPCuaderno.evaluable.getTextEvaluacionGrupoNombre() == TextoDemorado.clase.ctrl) {
															sql = "UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.GRUPO='<<INFO>>' WHERE EVALUACIONES_EVALUABLES.ID="+TextoDemorado.sqlId1+";";
															ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
															//Refrescar el panel de grupo, y de esta forma, de la evaluación y acto seguido volver a situar el foco donde estaba
															Point posicion = TextoDemorado.clase.ctrl.getSelection();
															PCuaderno.MiPCuaderno.evaluable.actualizarGrupoEvaluacion();
															TextoDemorado.clase.ctrl.setFocus();
															TextoDemorado.clase.ctrl.setSelection(posicion);
														}
														else
															if (PCuaderno.MiPCuaderno.mantenimiento.getTxtDiaNoLectivoDescripcion() == TextoDemorado.clase.ctrl) {
																sql = "UPDATE DIASNOLECTIVOS SET DIASNOLECTIVOS.DESCRIPCION='<<INFO>>' WHERE DIASNOLECTIVOS.ID="+TextoDemorado.sqlId1+";";
																ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																//El día no lectivo aparece en el calendario, así que forzamos el refresco
																Vector<String> noLectivo = consultarDiaNoLectivo(TextoDemorado.sqlId1);
																Calendar f = Fecha.fecha(noLectivo.get(2), noLectivo.get(3), noLectivo.get(4));
																Point posicion = TextoDemorado.clase.ctrl.getSelection();
																PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(f);
																PCuaderno.MiPCuaderno.mantenimiento.actualizarDiasNoLectivosLista(null);
																//Situar el foco donde estaba
																TextoDemorado.clase.ctrl.setFocus();
																TextoDemorado.clase.ctrl.setSelection(posicion);
															}
															else
																if (PCuaderno.MiPCuaderno.mantenimiento.getTxtTiposEvaluablesDescripcion() == TextoDemorado.clase.ctrl) {
																	sql = "UPDATE TIPOS_EVALUABLE SET TIPOS_EVALUABLE.DESCRIPCION='<<INFO>>' WHERE TIPOS_EVALUABLE.ID="+TextoDemorado.sqlId1+";";
																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																}
																else
																	if (PCuaderno.MiPCuaderno.mantenimiento.getTxtTiposEvaluablesReferencia() == TextoDemorado.clase.ctrl) {
																		sql = "UPDATE TIPOS_EVALUABLE SET TIPOS_EVALUABLE.REFERENCIA='<<INFO>>' WHERE TIPOS_EVALUABLE.ID="+TextoDemorado.sqlId1+";";
																		ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																		Point posicion = TextoDemorado.clase.ctrl.getSelection();
																		PCuaderno.MiPCuaderno.mantenimiento.actualizarTiposEvaluablesLista(null);
																		TextoDemorado.clase.ctrl.setFocus();
																		TextoDemorado.clase.ctrl.setSelection(posicion);
																	}
																	else
																		if (PCuaderno.MiPCuaderno.mantenimiento.getTxtTiposEvaluablesPeso() == TextoDemorado.clase.ctrl) {
																			sql = "UPDATE TIPOS_EVALUABLE SET TIPOS_EVALUABLE.PESO='<<INFO>>' WHERE TIPOS_EVALUABLE.ID="+TextoDemorado.sqlId1+";";
																			ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																			Point posicion = TextoDemorado.clase.ctrl.getSelection();
																			PCuaderno.MiPCuaderno.mantenimiento.actualizarTiposEvaluablesLista(null);
																			TextoDemorado.clase.ctrl.setFocus();
																			TextoDemorado.clase.ctrl.setSelection(posicion);
																		}
																		else
																			if (PCuaderno.MiPCuaderno.mantenimiento.getTxtTiposEvaluablesMinimo() == TextoDemorado.clase.ctrl) {
																				sql = "UPDATE TIPOS_EVALUABLE SET TIPOS_EVALUABLE.MINIMO='<<INFO>>' WHERE TIPOS_EVALUABLE.ID="+TextoDemorado.sqlId1+";";
																				ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", String.valueOf(Numero.numeroDecimal(TextoDemorado.clase.ctrl.getText())));
																			}
																			else
																				if (PCuaderno.MiPCuaderno.programacion.getTextSumario() == TextoDemorado.clase.ctrl) {
																					sql = "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.SUMARIO='<<INFO>>' WHERE PROGRAMACION_NODO.ID="+TextoDemorado.sqlId1+";";
																					ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																				}
																				else
																					if (PCuaderno.MiPCuaderno.programacion.getTextDuracion() == TextoDemorado.clase.ctrl) {
																						Point posicion = TextoDemorado.clase.ctrl.getSelection();
																						String duracion = null;
																						Vector<Vector<String>> temporal = consultarProgramacionDuracionNodo(TextoDemorado.sqlId1,TextoDemorado.sqlId2);

																						//Si la duración está vacía se borra completamente el registro
																						if (TextoDemorado.clase.ctrl.getText().equals("")) {
																							if (temporal != null && temporal.size() > 0) {
																								//Borrar completamente el registro de la duración
																								borrarProgramacionDuracionNodo(temporal.get(0).get(0),temporal.get(0).get(1));
																							}
																							duracion = "0";
																						}
																						else {
																							if (temporal != null) {
																								if (temporal.size() > 0) { 
																									//Actualizar campo
																									sql = "UPDATE PROGRAMACION_TEMPORAL SET PROGRAMACION_TEMPORAL.DURACION='<<INFO>>' WHERE PROGRAMACION_TEMPORAL.NODO="+TextoDemorado.sqlId1+" AND PROGRAMACION_TEMPORAL.CLASE="+TextoDemorado.sqlId2+";";
																								}
																								else {
																									//Insertar campo
																									sql = "INSERT INTO PROGRAMACION_TEMPORAL (NODO,CLASE,DURACION) VALUES ("+TextoDemorado.sqlId1+","+TextoDemorado.sqlId2+","+"<<INFO>>"+");";
																								}
																							}
																							duracion = Numero.validarNumeroEntero(TextoDemorado.clase.ctrl.getText(), null, false);
																							ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", String.valueOf(Numero.numeroEntero(duracion)));
																						}
																						//Refrescar la duración del nodo en el árbol
																						PCuaderno.MiPCuaderno.programacion.getTreeConIdIndice().actualizaDuracion(PCuaderno.MiPCuaderno.programacion.getTreeConIdIndice().getNodo(TextoDemorado.sqlId1), Numero.numeroEntero(duracion));
																						PCuaderno.MiPCuaderno.programacion.actualizarTerminaNodo();
																						PCuaderno.MiPCuaderno.programacion.actualizarPorImpartir();
																						//Recuperar el foco y asignar el control al lugar donde estaba
																						TextoDemorado.clase.ctrl.setFocus();
																						TextoDemorado.clase.ctrl.setSelection(posicion);
																		    		}
																						else
																							if (PCuaderno.MiPCuaderno.matricula.getTxtEnsenanzaRef() == TextoDemorado.clase.ctrl) {
																								sql = "UPDATE ENSENANZAS SET ENSENANZAS.REFERENCIA='<<INFO>>' WHERE ENSENANZAS.ID="+TextoDemorado.sqlId1+";";
																								ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																								Point posicion = TextoDemorado.clase.ctrl.getSelection();
																								PCuaderno.MiPCuaderno.matricula.actualizarEnsenanzas(null);
																								//Recuperar el foco y asignar el control al lugar donde estaba.
																								TextoDemorado.clase.ctrl.setFocus();
																								TextoDemorado.clase.ctrl.setSelection(posicion);
																							}
																							else
																								if (PCuaderno.MiPCuaderno.matricula.getTxtEnsenanza() == TextoDemorado.clase.ctrl) {
																									sql = "UPDATE ENSENANZAS SET ENSENANZAS.DESCRIPCION='<<INFO>>' WHERE ENSENANZAS.ID="+TextoDemorado.sqlId1+";";
																									ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																									//Recuperar el foco y asignar el control al lugar donde estaba.
																									Point posicion = TextoDemorado.clase.ctrl.getSelection();
																									TextoDemorado.clase.ctrl.setFocus();
																									TextoDemorado.clase.ctrl.setSelection(posicion);
																								}
																								else
																									if (PCuaderno.MiPCuaderno.matricula.getTxtTituloRef() == TextoDemorado.clase.ctrl) {
																										sql = "UPDATE TITULOS SET TITULOS.REFERENCIA='<<INFO>>' WHERE TITULOS.ID="+TextoDemorado.sqlId1+";";
																										ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																										Point posicion = TextoDemorado.clase.ctrl.getSelection();
																										PCuaderno.MiPCuaderno.matricula.actualizarTitulos(null);
																										//Recuperar el foco y asignar el control al lugar donde estaba.
																										TextoDemorado.clase.ctrl.setFocus();
																										TextoDemorado.clase.ctrl.setSelection(posicion);
																									}
																									else
																										if (PCuaderno.MiPCuaderno.matricula.getTxtTitulo() == TextoDemorado.clase.ctrl) {
																											sql = "UPDATE TITULOS SET TITULOS.DESCRIPCION='<<INFO>>' WHERE TITULOS.ID="+TextoDemorado.sqlId1+";";
																											ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																										}
																										else
																											if (PCuaderno.MiPCuaderno.matricula.getTxtNivelRef() == TextoDemorado.clase.ctrl) {
																												sql = "UPDATE NIVELES SET NIVELES.REFERENCIA='<<INFO>>' WHERE NIVELES.ID="+TextoDemorado.sqlId1+";";
																												ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																												Point posicion = TextoDemorado.clase.ctrl.getSelection();
																												PCuaderno.MiPCuaderno.matricula.actualizarNiveles(null);
																												//Recuperar el foco y asignar el control al lugar donde estaba.
																												TextoDemorado.clase.ctrl.setFocus();
																												TextoDemorado.clase.ctrl.setSelection(posicion);
																											}
																											else
																												if (PCuaderno.MiPCuaderno.matricula.getTxtClaseRef() == TextoDemorado.clase.ctrl) {
																													sql = "UPDATE CLASES SET CLASES.REFERENCIA='<<INFO>>' WHERE CLASES.ID="+TextoDemorado.sqlId1+";";
																													ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																													Point posicion = TextoDemorado.clase.ctrl.getSelection();
																													PCuaderno.MiPCuaderno.matricula.actualizarClases(null);
																													//Recuperar el foco y asignar el control al lugar donde estaba.
																													TextoDemorado.clase.ctrl.setFocus();
																													TextoDemorado.clase.ctrl.setSelection(posicion);
																												}
																												else
																													if (PCuaderno.MiPCuaderno.matricula.getTxtMateriaRef() == TextoDemorado.clase.ctrl) {
																														sql = "UPDATE MATERIAS SET MATERIAS.REFERENCIA='<<INFO>>' WHERE MATERIAS.ID="+TextoDemorado.sqlId1+";";
																														ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																														Point posicion = TextoDemorado.clase.ctrl.getSelection();
																														PCuaderno.MiPCuaderno.matricula.actualizarMaterias(null);
																														//Recuperar el foco y asignar el control al lugar donde estaba.
																														TextoDemorado.clase.ctrl.setFocus();
																														TextoDemorado.clase.ctrl.setSelection(posicion);
																													}
																													else
																														if (PCuaderno.MiPCuaderno.matricula.getTxtMateria() == TextoDemorado.clase.ctrl) {
																															sql = "UPDATE MATERIAS SET MATERIAS.DESCRIPCION='<<INFO>>' WHERE MATERIAS.ID="+TextoDemorado.sqlId1+";";
																															ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																														}
																														else
																															if (PCuaderno.MiPCuaderno.matricula.getTxtEstudianteNombre() == TextoDemorado.clase.ctrl) {
																																sql = "UPDATE ESTUDIANTES SET ESTUDIANTES.NOMBRE='<<INFO>>' WHERE ESTUDIANTES.ID="+TextoDemorado.sqlId1+";";
																																ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																Point posicion = TextoDemorado.clase.ctrl.getSelection();
																																PCuaderno.MiPCuaderno.matricula.actualizarEstudiantes(null);
																																//Recuperar el foco y asignar el control al lugar donde estaba.
																																TextoDemorado.clase.ctrl.setFocus();
																																TextoDemorado.clase.ctrl.setSelection(posicion);
																															}
																															else
																																if (PCuaderno.MiPCuaderno.matricula.getTxtEstudianteApellidos() == TextoDemorado.clase.ctrl) {
																																	sql = "UPDATE ESTUDIANTES SET ESTUDIANTES.APELLIDOS='<<INFO>>' WHERE ESTUDIANTES.ID="+TextoDemorado.sqlId1+";";
																																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																	Point posicion = TextoDemorado.clase.ctrl.getSelection();
																																	PCuaderno.MiPCuaderno.matricula.actualizarEstudiantes(null);
																																	//Recuperar el foco y asignar el control al lugar donde estaba.
																																	TextoDemorado.clase.ctrl.setFocus();
																																	TextoDemorado.clase.ctrl.setSelection(posicion);
																																}
																																else
																																	if (PCuaderno.MiPCuaderno.matricula.getTxtEstudianteDatos() == TextoDemorado.clase.ctrl) {
																																		sql = "UPDATE ESTUDIANTES SET ESTUDIANTES.DATOS='<<INFO>>' WHERE ESTUDIANTES.ID="+TextoDemorado.sqlId1+";";
																																		ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																	}
																																	else
																																		if (PCuaderno.MiPCuaderno.mantenimiento.getTxtProfesorNombre() == TextoDemorado.clase.ctrl) {
																																			sql = "UPDATE PROFESORES SET PROFESORES.NOMBRE='<<INFO>>' WHERE PROFESORES.ID="+TextoDemorado.sqlId1+";";
																																			ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																			Point posicion = TextoDemorado.clase.ctrl.getSelection();
																																			PCuaderno.MiPCuaderno.mantenimiento.actualizarProfesoresLista(null);
																																			//Recuperar el foco y asignar el control al lugar donde estaba.
																																			TextoDemorado.clase.ctrl.setFocus();
																																			TextoDemorado.clase.ctrl.setSelection(posicion);
																																		}
																																		else
																																			if (PCuaderno.MiPCuaderno.mantenimiento.getTxtProfesorApellidos() == TextoDemorado.clase.ctrl) {
																																				sql = "UPDATE PROFESORES SET PROFESORES.APELLIDOS='<<INFO>>' WHERE PROFESORES.ID="+TextoDemorado.sqlId1+";";
																																				ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																				Point posicion = TextoDemorado.clase.ctrl.getSelection();
																																				PCuaderno.MiPCuaderno.mantenimiento.actualizarProfesoresLista(null);
																																				//Recuperar el foco y asignar el control al lugar donde estaba.
																																				TextoDemorado.clase.ctrl.setFocus();
																																				TextoDemorado.clase.ctrl.setSelection(posicion);
																																			}
																																			else
																																				if (PCuaderno.MiPCuaderno.mantenimiento.getTxtProfesorDatos() == TextoDemorado.clase.ctrl) {
																																					sql = "UPDATE PROFESORES SET PROFESORES.DATOS='<<INFO>>' WHERE PROFESORES.ID="+TextoDemorado.sqlId1+";";
																																					ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																				}
		
		}
	}


  /* 
   * Sustituye el texto 'exp' en sql por 'valor', tal cual y con las comillas dobladas,
   * y ejecuta la sentencia resultante como una sola (el valor puede llevar ';').
   * Devuelve el resultado de la ejecución.
   */
  public static int ejecutaSQLreemplazando(String sql, String exp, String valor) {
    sql=sql.replace(exp, valor.replace("'", "''"));		
    return ejecutaSentenciaSQL(sql);	
  }
  
  //Registra el _Usuario actual.
  public static void insertarUsuario(String id) {
	  int ejecucion=0;
	  if( id!=null && !id.isEmpty() ) {
		String sql;		
	    //Si ya hubiera un propietario, no hacer nada.
	    if( consultarIdPropio()==null ) {
		  sql="INSERT INTO USUARIO (PROFESOR) VALUES ("+id+");";
		  ejecucion=ejecutaSQL(sql);
	    }
	  }
  }
  
  //Modifica en la base de datos la hora del evento idEvento por la nueva hora.
  public static void modificarHoraEvento(String idEvento, Calendar hora) {
    int ejecucion=-1;
    if( idEvento!=null && hora!=null && !idEvento.equals("") ) {
      String sql="UPDATE EVENTOS SET "+
          "EVENTOS.HORA='"+Fecha.bbddSoloHora(hora)+"' WHERE EVENTOS.ID="+idEvento+";";
      ejecucion=ejecutaSQL(sql);
    }
  } 
  
  //Modifica en la base de datos las fechas y sus respectivas horas del evaluable.
  public static void modificarFechaHoraEvaluable(String idEvaluable, Calendar Fi, String idUhI, Calendar Ff, String idUhF ) {
    int ejecucion=-1;
    if( Fi!=null && idUhI!=null && Ff!=null && idUhF!=null && !idUhI.equals("") && !idUhF.equals("") ) {
      String sql="UPDATE EVALUABLES SET "+
          "EVALUABLES.DIA_INICIO='"+Fecha.bbddSoloDia(Fi)+"', EVALUABLES.UH_INICIO="+idUhI+
          ", EVALUABLES.DIA_FIN='"+Fecha.bbddSoloDia(Ff)+"', EVALUABLES.UH_FIN="+idUhF+
          " WHERE EVALUABLES.ID="+idEvaluable+";";
      ejecucion=ejecutaSQL(sql);
    }
  }
  //Modifica en la base de datos la fecha-día del evento idEvento.
  public static void modificarFechaEvento(String idEvento, Calendar fecha) {
    int ejecucion=-1;
    if( idEvento!=null && fecha!=null && !idEvento.equals("") ) {
      String sql="UPDATE EVENTOS SET "+
          "EVENTOS.DIA='"+Fecha.bbddSoloDia(fecha)+"' WHERE EVENTOS.ID="+idEvento+";";
      ejecucion=ejecutaSQL(sql);
    }
  } 
  
  //Inserta un evento del tipo idTipo en la fecha especificada y devuelve su id.
  public static String insertarEvento(Integer idTipo, Calendar fecha) {
    String id=null;
    if ( idTipo!=null && idTipo>=0 ) {	
      String sql="INSERT INTO EVENTOS (DIA,HORA,SUMARIO,PREPARATIVOS,CONCLUSION,TIPO) VALUES ("+
          "'"+Fecha.bbddSoloDia(fecha)+"','12:00:00','','','',"+idTipo+");";
      id=insertarIdSQL("EVENTOS",sql);
      if(id==null || id.equals("")) {
        return id;
      }
      //Además, de forma inmediata procederá a crear el tipo de evento concreto (tabla).
      if (idTipo==1) {
        //Crea un evento de tipo evaluación.
        String clase=consultarIdClaseTutoria(consultarIdPropio());
        sql="INSERT INTO EVALUACIONES (ID,DESCRIPCION,CLASE) VALUES ("+id+",'',"+clase+");";
      } else if ( idTipo==2 ) {
        //Crea un evento de tipo claustro.
        sql="INSERT INTO CLAUSTROS (ID,ORDINARIO) VALUES ("+id+",true);";
      } else if (idTipo==3) {
        //Crea un evento de tipo consejos escolares.
        sql="INSERT INTO C_ESCOLARES (ID,ORDINARIO) VALUES ("+id+",true);";
      } else if (idTipo==4) {
        //Crea un evento de citas con tutores.
        sql="INSERT INTO CITAS_TUTORES (ID,RELACION) VALUES ("+id+",'');";
      } else if (idTipo==5) {
        //Crea un evento de tipo ETCP.
        sql="INSERT INTO ETCPS (ID) VALUES ("+id+");";
      } else if (idTipo==6) {
        //Crea un evento de tipo otros eventos.
        sql="INSERT INTO OTROS_EVENTOS (ID,DESCRIPCION) VALUES ("+id+",'');";
      } 
      ejecutaSQL(sql);
    }
    return id;
  }
  
  public static String insertarEvaluable(String tipo) {
    String id=null;
    if(tipo==null || tipo.isEmpty() ) {
      return id;
    }
    Calendar fecha=(Calendar)Fecha.fechaDeTrabajo.clone();
    fecha=Fecha.getFechaHoraLaboralOSiguiente(fecha,true);
    String sql="INSERT INTO EVALUABLES (DIA_INICIO,UH_INICIO,DIA_FIN,"+
        "UH_FIN,REFERENCIA,ENUNCIADO,PESO,TIPO) VALUES ("+
        "'"+Fecha.bbddSoloDia(fecha)+"'"+","+consultarIdUHoraria(fecha)+
        ",'"+Fecha.bbddSoloDia(fecha)+"'"+","+	consultarIdUHoraria(fecha)+
        ","+"''"+","+"''"+","+"1"+","+tipo+");";
    id=insertarIdSQL("EVENTOS",sql);
    return id;
  }
  
  //Consulta los estudiantes de la clase de la que es tutor el profesor.
  public static  Vector<Vector<String>> consultarEstudiantesTutoriaProfesor(String idProfesor) {
    Vector <Vector <String>> tabla=null;    
    if( idProfesor!=null && !idProfesor.isEmpty()) {
      String sql="SELECT DISTINCT ESTUDIANTES.ID,ESTUDIANTES.NOMBRE,ESTUDIANTES.APELLIDOS FROM "+
          "ESTUDIANTES,CLASES "+
          "WHERE ESTUDIANTES.CLASE=CLASES.ID "+
          "AND CLASES.TUTOR="+idProfesor+" "+
          "ORDER BY ESTUDIANTES.APELLIDOS,ESTUDIANTES.NOMBRE;";
      tabla=consultaSQL(sql);      
    }
    return tabla;
  }
  
  //Consulta el id de la clase de la que es tutor el profesor, o null si no lo es de ninguna.
  public static String consultarIdClaseTutoria(String idProfesor) {
    String resultado=null;
    Vector <Vector <String>> tabla=null;
    String sql="SELECT CLASES.ID FROM CLASES WHERE CLASES.TUTOR="+idProfesor+";";
    tabla=consultaSQL(sql);
    if( tabla!=null && tabla.size()>0 ) {
      resultado=tabla.get(0).get(0);
    }
    return resultado;
  }
 
  //Consulta el id del profesor propietario.
  public static String consultarIdPropio() {
    String id=null;
    Vector <Vector <String>> usuario=null;
    String sql="SELECT * FROM USUARIO;";
    usuario=consultaSQL(sql);
    if (usuario!=null && usuario.size()>0) {
      id=usuario.get(0).get(0);   
    }
    return id;
  }
  
  //Registra un profesor y devuelve su id.
  public static String insertarProfesor(String nombre, String apellidos, String datos) {
    String id=null;
    if( nombre==null || apellidos==null || apellidos==null || nombre.isEmpty() ) return id;
    String sql="INSERT INTO PROFESORES (NOMBRE,APELLIDOS,DATOS) VALUES ('"+escapaComillas(nombre)+"','"+escapaComillas(apellidos)+"',"+(datos==null?"NULL":"'"+escapaComillas(datos)+"'")+");";
    id=insertarIdSQL("PROFESORES",sql);
    return id;
  }
  
  //Borra un profesor, siempre que no sea tutor de alguna clase.
  public static void borrarProfesor(String idProfesor) {
    int ejecucion=-1;
    if( idProfesor!=null && !idProfesor.equals("") ) {
      String claseTutoria=consultarIdClaseTutoria(idProfesor);
      if( claseTutoria!=null ) {
        return;
      }
      String sql="DELETE FROM PROFESORES WHERE PROFESORES.ID="+idProfesor+";";
      ejecucion=ejecutaSQL(sql);
    }          
  }

  //Consulta los datos de todos los profesores.
  //Si se le da el id de un profesor
  //se devolverá SÓLO el listado de ese profesor
  public static Vector <Vector <String>> consultarProfesor(String id) {
    Vector <Vector <String>> tabla=null; 
    String sql="SELECT PROFESORES.ID,PROFESORES.NOMBRE,PROFESORES.APELLIDOS,PROFESORES.DATOS,"+
        "PROFESORES.ID=USUARIO.PROFESOR "+
        "FROM PROFESORES, USUARIO"+
        (id!=null?" WHERE PROFESORES.ID="+id:"")+
        " ORDER BY PROFESORES.APELLIDOS,PROFESORES.NOMBRE;";
    tabla=consultaSQL(sql);
    return tabla;
  }
  
  //Consulta la lista de eventos del dia de la fecha
  //Si el tipo no es 0, se realiza una selección concreta por tipo de evento.
  //De lo contrario, son todos los eventos del día.
  //Si la fecha es nula, se toma el inicio de curso como fecha.
  public static Vector <Vector <String>> consultarEventosTipoDia(String tipo, Calendar fecha) {
    Vector <Vector <String>> tabla;
    String sql="SELECT EVENTOS.ID,DAYOFMONTH(EVENTOS.DIA),MONTH(EVENTOS.DIA),YEAR(EVENTOS.DIA), "+
    	"HOUR(EVENTOS.HORA),MINUTE(EVENTOS.HORA), "+
    	"EVENTOS.SUMARIO,EVENTOS.PREPARATIVOS, "+
    	"EVENTOS.CONCLUSION,TIPOS_EVENTO.ID,TIPOS_EVENTO.DESCRIPCION,TIPOS_EVENTO.COLOR  "+
    	"FROM EVENTOS, TIPOS_EVENTO "+
    	"WHERE EVENTOS.TIPO=TIPOS_EVENTO.ID"+
    	(tipo!=null&&Integer.parseInt(tipo)!=0?" AND EVENTOS.TIPO="+tipo:"")+
    	" AND EVENTOS.DIA='"+(fecha!=null?Fecha.bbddSoloDia(fecha):Fecha.bbddSoloDia(Fecha.inicioCurso))+"'"+
    	" ORDER BY EVENTOS.DIA,EVENTOS.HORA;";
    
    tabla=consultaSQL(sql);
    return tabla;
  }

  //Consulta la lista de todos los eventos desde la fecha concreta
  //Si el tipo no es 0, se realiza una selección concreta por tipo de evento.
  //De lo contrario, son todos los eventos disponibles.
  //Si la fecha es nula, se toma el inicio de curso como fecha de comienzo.
  public static Vector <Vector <String>> consultarEventosTipoDesdeFecha(String tipo, Calendar fecha) {
    Vector <Vector <String>> tabla;
    String sql="SELECT EVENTOS.ID,DAYOFMONTH(EVENTOS.DIA),MONTH(EVENTOS.DIA),YEAR(EVENTOS.DIA), "+
      "HOUR(EVENTOS.HORA),MINUTE(EVENTOS.HORA), "+
      "EVENTOS.SUMARIO,EVENTOS.PREPARATIVOS, "+
      "EVENTOS.CONCLUSION,TIPOS_EVENTO.ID,TIPOS_EVENTO.DESCRIPCION,TIPOS_EVENTO.COLOR  "+
      "FROM EVENTOS, TIPOS_EVENTO "+
      "WHERE EVENTOS.TIPO=TIPOS_EVENTO.ID"+
      (tipo!=null&&Integer.parseInt(tipo)!=0?" AND EVENTOS.TIPO="+tipo:"")+
      " AND EVENTOS.DIA>='"+(fecha!=null?Fecha.bbddSoloDia(fecha):Fecha.bbddSoloDia(Fecha.inicioCurso))+"'"+
      " ORDER BY EVENTOS.DIA,EVENTOS.HORA;";
    
    tabla=consultaSQL(sql);
    return tabla;
  }
  
  //Consulta la lista de todas las posibles descripciones de eventos
  public static Vector <Vector <String>> consultarTiposEvento() {
    Vector <Vector <String>> tabla;   
    String sql="SELECT ID,DESCRIPCION,COLOR,BBDD FROM TIPOS_EVENTO;";        
    tabla=consultaSQL(sql);
    return tabla;
  }
 
  //Consulta los datos de los estudiantes que pertenecen a la cita de tutores.
  public static Vector <Vector <String>> consultarEstudiantesCitaTutores(String idCitaTutores) {
    Vector <Vector <String>> tabla=null;
    if(idCitaTutores!=null) {      
      String sql="SELECT ESTUDIANTES.ID,ESTUDIANTES.NOMBRE,ESTUDIANTES.APELLIDOS "+
          "FROM ESTUDIANTES_CITATUTORES,ESTUDIANTES "+
          "WHERE ESTUDIANTES_CITATUTORES.ESTUDIANTE=ESTUDIANTES.ID AND "+
          "ESTUDIANTES_CITATUTORES.EVENTO_CITATUTORES="+idCitaTutores+" "+
          "ORDER BY ESTUDIANTES.APELLIDOS,ESTUDIANTES.NOMBRE;";
      tabla=consultaSQL(sql);
    }
    return tabla;
  }
  
  //Consulta los ids de los estudiantes que pertenecen a la cita de tutores.
  public static Vector <String> consultarIdEstudiantesCitaTutores(String idCitaTutores) {
    Vector <String> registro=null;
    if(idCitaTutores!=null) {      
      String sql="SELECT ESTUDIANTES.ID "+
          "FROM ESTUDIANTES_CITATUTORES,ESTUDIANTES "+
          "WHERE ESTUDIANTES_CITATUTORES.ESTUDIANTE=ESTUDIANTES.ID AND "+
          "ESTUDIANTES_CITATUTORES.EVENTO_CITATUTORES="+idCitaTutores+" "+
          "ORDER BY ESTUDIANTES.APELLIDOS,ESTUDIANTES.NOMBRE;";
      registro=consulta1ColumnaSQL(sql);
    }
    return registro;
  }
  
  //Consulta los detalles del evento, utilizando su tabla respectiva.
  //El tipo debe usarse obligatoriamente para indicar de que tabla sacar los datos.
  public static Vector <Vector <String>> consultarEventoTipoDatos(String id, int tipo) {
    Vector <Vector <String>> tabla=null;
    String sql=null;
    if( id==null || id.isEmpty() || tipo<0 ) return tabla;
    if( tipo==1 ) {
      sql="SELECT EVALUACIONES.ID,EVALUACIONES.DESCRIPCION, CLASES.ID, NIVELES.REFERENCIA, "+
    	"CLASES.REFERENCIA,TITULOS.REFERENCIA,PROFESORES.APELLIDOS,PROFESORES.NOMBRE FROM EVALUACIONES,CLASES,PROFESORES,NIVELES,TITULOS "+
        "WHERE EVALUACIONES.ID="+id+" AND CLASES.ID=EVALUACIONES.CLASE "+
        "AND CLASES.TUTOR=PROFESORES.ID AND CLASES.NIVEL=NIVELES.ID AND NIVELES.TITULO=TITULOS.ID;";
    } else if ( tipo==2 ) {
      sql="SELECT ID,ORDINARIO FROM CLAUSTROS WHERE ID="+id+";";
    } else if ( tipo==3 ) {
      sql="SELECT ID,ORDINARIO FROM C_ESCOLARES WHERE ID="+id+";";
    } else if ( tipo==4 ) {
      sql="SELECT ID,RELACION FROM CITAS_TUTORES WHERE CITAS_TUTORES.ID="+id+";";
    } else if ( tipo==5 ) {
      sql="SELECT ID FROM ETCPS WHERE ID="+id+";";
    } else if ( tipo==6 ) {
      sql="SELECT ID,DESCRIPCION FROM OTROS_EVENTOS WHERE ID="+id+";";
    } 
    if( sql!=null ) tabla=consultaSQL(sql);
    return tabla;
  }
  
  //Consulta los detalles del ID de un evento concreto.
  public static Vector <Vector <String>> consultarEvento(String id) {
    Vector <Vector <String>> tabla=null;
    if(id!=null && !id.isEmpty()) {
      String sql="SELECT EVENTOS.ID,DAYOFMONTH(EVENTOS.DIA),MONTH(EVENTOS.DIA),YEAR(EVENTOS.DIA), "+
      	"HOUR(EVENTOS.HORA),MINUTE(EVENTOS.HORA), "+
      	"EVENTOS.SUMARIO,EVENTOS.PREPARATIVOS, "+
      	"EVENTOS.CONCLUSION,TIPOS_EVENTO.ID,TIPOS_EVENTO.DESCRIPCION,TIPOS_EVENTO.COLOR  "+
      	"FROM EVENTOS, TIPOS_EVENTO "+
      	"WHERE EVENTOS.TIPO=TIPOS_EVENTO.ID"+
      	" AND EVENTOS.ID="+id+
      	" ORDER BY EVENTOS.DIA,EVENTOS.HORA;";
      tabla=consultaSQL(sql);
    }
    return tabla;
  }
  
  //Consulta si no existe ninguna unidad horaria semanal en una materia-clase concreta
  //Si no se especifica ninguna, significa todas.
  public static boolean consultarUHvacio(String idMateriaClase) {
    boolean resultado=true;
    Vector <Vector <String>> tabla=null; 
    String sql="SELECT ID "+
        "FROM UH_SEMANA"+
        ( idMateriaClase!=null?
            " WHERE UH_SEMANA.MATERIACLASE="+idMateriaClase
            :"" )+
        " LIMIT 1;";
    tabla=consultaSQL(sql);
    if( tabla!=null && tabla.size()>0 ) resultado=false;
    return resultado;
  }
  
  //Consulta las unidades horarias de la materia-clase y el dia de la semana especificado.
  //Si no se indica la materiaClase, devuelve null.
  public static Vector <Vector <String>> consultarUHOrdenadaMateriaClase(String idMateriaClase, int diaSemana) {
    Vector <Vector <String>> tabla=null; 
    if( idMateriaClase!=null && !idMateriaClase.isEmpty() && diaSemana>=0 ) {
      String sql="SELECT UH_SEMANA.ID,HOUR(UH_SEMANA.INICIO),MINUTE(UH_SEMANA.INICIO),"+
    	"HOUR(UH_SEMANA.FIN),MINUTE(UH_SEMANA.FIN) "
    	+ "FROM UH_SEMANA "
    	+ "WHERE UH_SEMANA.MATERIACLASE="+idMateriaClase+
    	" AND UH_SEMANA.DIA_SEMANA="+diaSemana+" ORDER BY UH_SEMANA.INICIO;";
      tabla=consultaSQL(sql);   
    }
    return tabla;
  }
  
  //Consulta las unidades horarias del día de la semana de la fecha que terminan después de su hora.
  public static Vector <Vector <String>> consultarUHMateriaClaseDiaDesdeHora(String idMateriaClase, Calendar fecha) {
    Vector <Vector <String>> tabla=null; 
    if( idMateriaClase!=null && fecha!=null && !idMateriaClase.isEmpty() ) {
      String sql="SELECT UH_SEMANA.ID,HOUR(UH_SEMANA.INICIO),MINUTE(UH_SEMANA.INICIO),"+
      	    "HOUR(UH_SEMANA.FIN),MINUTE(UH_SEMANA.FIN) "
      	    + "FROM UH_SEMANA "
      	    + "WHERE UH_SEMANA.MATERIACLASE="+idMateriaClase+
      	    " AND UH_SEMANA.DIA_SEMANA="+fecha.get(Calendar.DAY_OF_WEEK)+
      	    " AND UH_SEMANA.FIN>'"+Fecha.bbddSoloHora(fecha)+"'"+
      	    " ORDER BY UH_SEMANA.INICIO;";
      tabla=consultaSQL(sql);
    }
    return tabla;
  }
  
  //Consulta la unidades horarias de las materias de todas las clases.
  //Es la función general para verlas todas, puede reducirse indicando una
  //clase en concreto y o una materia concreta.
  public static Vector <Vector <String>> consultarUHMateriaClase(String idMateria, String idClase) {
    Vector <Vector <String>> tabla=null; 
    String sql="SELECT UH_SEMANA.ID,UH_SEMANA.MATERIACLASE,HOUR(UH_SEMANA.INICIO),MINUTE(UH_SEMANA.INICIO),"+
          "HOUR(UH_SEMANA.FIN),MINUTE(UH_SEMANA.FIN),UH_SEMANA.DIA_SEMANA "+
          "FROM UH_SEMANA,MATERIA_CLASE WHERE UH_SEMANA.MATERIACLASE=MATERIA_CLASE.ID"+
          (idMateria!=null?" AND MATERIA_CLASE.MATERIA="+idMateria:"")+
          (idClase!=null?" AND MATERIA_CLASE.CLASE="+idClase:"")+
          " ORDER BY UH_SEMANA.INICIO;";
    tabla=consultaSQL(sql);
    return tabla;
  }

  //Borra una Unidad horaria de una materia-clase.
  public static void borrarUH(String idUH) {
    int ejecucion=-1;
    Vector <String> evaluables=null;
    Vector <String> evalEvaluables=null;
    if( idUH!=null && !idUH.isEmpty() ) {
      //Antes de borrar la UH, hay que borrar los evaluables y el detalle de cada estudiante.
	  String sql="SELECT EVALUABLES.ID FROM EVALUABLES WHERE EVALUABLES.UH_INICIO="+idUH+" OR EVALUABLES.UH_FIN="+idUH+";";
	  evaluables=consulta1ColumnaSQL(sql);
	  sql="";
	  if(evaluables!=null && evaluables.size()>0) {
		for(int j=0;j<evaluables.size();j++) {
			evalEvaluables=consultarEvaluacionesEvaluable(evaluables.get(j));
			if(evalEvaluables!=null && evalEvaluables.size()>0) {
				for( int i=0;i<evalEvaluables.size();i++) {
					sql+="DELETE FROM EE_ESTUDIANTES WHERE E_EVALUABLE="+evalEvaluables.get(i)+";";
					sql+="DELETE FROM EVALUACIONES_EVALUABLES WHERE ID="+evalEvaluables.get(i)+";";
				}
			}
			sql+="DELETE FROM EVALUABLES WHERE ID="+evaluables.get(j)+";";
		}
	  }
      sql+="DELETE FROM UH_SEMANA WHERE ID="+idUH+";";
      ejecucion=ejecutaSQL(sql);
    }
  }


	/*
	 * Static helpers that build SQL strings for timetable slots (UH), evaluable items, evaluation
	 * records and student enrolments, then run them through the shared query methods.
	 */
	/* *********************************************************************
	 * Insertar UH siguiente
	 ***********************************************************************/
	public static String insertarUHsiguiente(String idMateriaClase,String idDiaSemana){
		String id=null;
		String sql=null;
		Vector<Vector<String>>uhs=null;
		if(idMateriaClase!=null && idDiaSemana!=null && !idMateriaClase.isEmpty() && !idDiaSemana.isEmpty()){
			Calendar inicio=null;
			Calendar fin=null;
			// Busco última UH el día de la semana correspondiente
			sql = new StringBuilder("SELECT HOUR(FIN),MINUTE(FIN) FROM UH_SEMANA WHERE UH_SEMANA.DIA_SEMANA=")
				.append(idDiaSemana).append(" ORDER BY FIN ASC;")
				.toString();
			uhs=consultaSQL(sql);
			if(uhs!=null && uhs.size()!=0){//Si hubiera alguna me sitúo al final de la última
				inicio=Fecha.hora(uhs.lastElement().get(0),uhs.lastElement().get(1));
			}
			else{// Si no hubiera ninguna, sitúo la hora de inicio en 8:00
				inicio=Fecha.hora(8,0);
			}
			// En cualquier caso añado 1 hora a la hora de inicio y la fijo como final
			fin=(Calendar)inicio.clone();
			fin.add(Calendar.HOUR_OF_DAY,1);
			// Inserto la UH con 1 hora de duración
			sql = new StringBuilder("INSERT INTO UH_SEMANA (MATERIACLASE,DIA_SEMANA,INICIO,FIN) VALUES (")
				.append(idMateriaClase).append(",").append(idDiaSemana).append(",'").append(Fecha.bbddSoloHora(inicio)).append("','")
				.append(Fecha.bbddSoloHora(fin)).append("');")
				.toString();
			id=insertarIdSQL("UH_SEMANA",sql);
		}
		return(id);
	}
		
	// Compruebo si hay solapamiento de UH para un día las mismas horas (UH de la clase seleccionada, UH de todas las clases 
	// de la BBDD??). 
	/* ********************************************************************
	 * consultar si existe UH (premisa todas semanales): 
	 * 		devuelve true si existe la UH en la BBDD o si hay errores
	 * 		devuelve false si no existe la UH en la BBDD
	 ********************************************************************/
	public static boolean consultarUHsolapada(String idUH,String idDiaSemana,String horaInicio,String minutoInicio,String horaFin,String minutoFin){
		boolean resultado=true;
		String sql = null; 
		Vector<Vector<String>> tabla = null;
		if(idDiaSemana!=null && horaInicio!=null && minutoInicio!=null && horaFin!=null && minutoFin!=null && !idDiaSemana.equals("") && !horaInicio.equals("") 
			&& !minutoInicio.equals("") && !horaFin.equals("") && !minutoFin.equals("")){
			resultado=false;	
			String inicio=Fecha.bbddSoloHora(Fecha.hora(horaInicio,minutoInicio));
			String fin=Fecha.bbddSoloHora(Fecha.hora(horaFin,minutoFin));
			// No voy a controlar que tenga que superar una UH en otro día de la semana (eso cuando tenga que soportar UH no semanales!!!)
			sql =new StringBuilder("SELECT UH_SEMANA.ID FROM UH_SEMANA WHERE UH_SEMANA.ID<>").append(idUH)
				.append(" AND UH_SEMANA.DIA_SEMANA=").append(idDiaSemana).append(" AND (")
				.append("(INICIO<'").append(inicio).append("' AND FIN>'").append(inicio).append("')")
				.append(" OR (INICIO<'").append(fin).append("' AND FIN>'").append(fin).append("')")
				.append(" OR (INICIO='").append(inicio).append("' AND FIN='").append(fin).append("')")
				.append(" OR (INICIO>='").append(inicio).append("' AND FIN<='").append(fin).append("'));")
				.toString();
			tabla=consultaSQL(sql);
			if(tabla!=null && tabla.size()>0){
				resultado=true;
			}
		}
		return (resultado);
	}
		
	/* *********************************************************************
	 * Modificar UH semanal
	 ***********************************************************************/
	public static void modificarUH(String idUH,String idDiaSemana,String idMateriaClase,String horaInicio,String minutoInicio,String horaFin,String minutoFin){
		int ejecucion=-1;
		String sql=null;
		if(idDiaSemana!=null && idMateriaClase!=null && horaInicio!=null && minutoInicio!=null && horaFin!=null && minutoFin!=null && 
				!idDiaSemana.equals("") && !idMateriaClase.equals("") && !horaInicio.equals("") && !minutoInicio.equals("") && 
				!horaFin.equals("")  && !minutoFin.equals("")){
			sql = new StringBuilder("UPDATE UH_SEMANA SET DIA_SEMANA=").append(idDiaSemana)
				.append(",MATERIACLASE=").append(idMateriaClase)
				.append(",INICIO='").append(Fecha.bbddSoloHora(Fecha.hora(horaInicio,minutoInicio))).append("'")
				.append(",FIN='").append(Fecha.bbddSoloHora(Fecha.hora(horaFin,minutoFin))).append("'")
				.append(" WHERE UH_SEMANA.ID=").append(idUH).append(";")
				.toString();
			ejecucion=ejecutaSQL(sql);
		}
	}
		
	/* ********************************************************************
	 * consultar UH_SEMANA de una materiaClase
	 * idMateriaClase:  
			1. Id de materia clase para filtrar UH (Si idMateriaClase es null o vacío devuelve null)
 		Devuelve   
 			1. ID
 			2. DIA_SEMANA
 			3. INICIO:hora/min
 			4. FIN:hora/min
	********************************************************************/
	public static Vector<Vector<String>> consultarUHMateriaClase(String idMateriaClase){
		String sql=null;
		Vector<Vector<String>> tabla = null;
		if(idMateriaClase!=null && !idMateriaClase.isEmpty()){
			sql = new StringBuilder("SELECT UH_SEMANA.ID,UH_SEMANA.DIA_SEMANA,HOUR(UH_SEMANA.INICIO),MINUTE(UH_SEMANA.INICIO),")
				.append("HOUR(UH_SEMANA.FIN),MINUTE(UH_SEMANA.FIN)")
				.append(" FROM UH_SEMANA WHERE UH_SEMANA.MATERIACLASE=").append(idMateriaClase)
				.append(" ORDER BY UH_SEMANA.INICIO;")
				.toString();
			tabla=consultaSQL(sql);
		}
		return (tabla);
	}	
		
	/* ********************************************************************
	 * consultar id de UH por hora
 		Devuelve (String id)   
	********************************************************************/
	public static String consultarIdUHoraria(Calendar fecha){
		Vector<Vector<String>> tabla = null;
		String resultado=null;
		String sql = new StringBuilder("SELECT UH_SEMANA.ID FROM UH_SEMANA WHERE UH_SEMANA.DIA_SEMANA=").append(fecha.get(Calendar.DAY_OF_WEEK))
			.append(" AND UH_SEMANA.INICIO<='").append(Fecha.bbddSoloHora(fecha)).append("'")
			.append(" AND UH_SEMANA.FIN>'").append(Fecha.bbddSoloHora(fecha)).append("';")
			.toString();
		tabla=consultaSQL(sql);
		if(tabla!=null && tabla.size()>0 && tabla.get(0)!=null){
			resultado=tabla.get(0).get(0);
		}
		return (resultado);
	}
	
	/* ********************************************************************
	 * consultar UH 
	 * 		1. diaSemana:  Id día de la semana (en formato Id Día Semana) (si es null todos los días de la semana)
	 *		2. idUH:  Id de la UH si se quiere filtrar por UH (si es null cualquier UH)
	 *		3. ordenDiaSemana - si es true primero ordenar por día de la semana
 		Devuelve (Vector.Vector.String)  
     		1. ID 
			2. ID Materia/Clase
     		3. idDia_semana
     		4. Hora inicio
     		5. Minutos inicio
     		6. Hora fin
     		7. Minutos fin
     		8. Referencia MATERIAS
     		9. Referencia NIVELES 
     		10. Referencia CLASES
     		11. Referencia TITULOS
     		12. Referencia ENSENANZA
	********************************************************************/
	public static Vector<Vector<String>> consultarUH(String diaSemana,String idUH,boolean ordenDiaSemana ){
		String sql=null;
		Vector<Vector<String>> tabla = null;
			sql = new StringBuilder(
				"SELECT UH_SEMANA.ID,UH_SEMANA.MATERIACLASE,UH_SEMANA.DIA_SEMANA,HOUR(UH_SEMANA.INICIO),MINUTE(UH_SEMANA.INICIO),") 
				.append("HOUR(UH_SEMANA.FIN),MINUTE(UH_SEMANA.FIN),MATERIAS.REFERENCIA,NIVELES.REFERENCIA,CLASES.REFERENCIA,")
				.append("TITULOS.REFERENCIA,ENSENANZAS.REFERENCIA")
				.append(" FROM UH_SEMANA,MATERIA_CLASE,MATERIAS,CLASES,NIVELES,TITULOS,ENSENANZAS")
				.append(" WHERE UH_SEMANA.MATERIACLASE=MATERIA_CLASE.ID AND MATERIA_CLASE.MATERIA=MATERIAS.ID AND MATERIA_CLASE.CLASE=CLASES.ID")
				.append(" AND CLASES.NIVEL=NIVELES.ID AND NIVELES.TITULO=TITULOS.ID AND TITULOS.ENSENANZA=ENSENANZAS.ID")	
				.append(diaSemana!=null?new StringBuilder(" AND UH_SEMANA.DIA_SEMANA=").append(diaSemana).toString():"")
				.append(idUH!=null?new StringBuilder(" AND UH_SEMANA.ID=").append(idUH).toString():"")
				.append(" ORDER BY ")
				.append(ordenDiaSemana?"UH_SEMANA.DIA_SEMANA,":"")
				.append("UH_SEMANA.INICIO,UH_SEMANA.FIN;")
				.toString();
			tabla=consultaSQL(sql);
		return(tabla);
	}		
		
		
	/* *********************************************************************
	 * Borrar estudiante de un grupo
	 ***********************************************************************/
	public static void borrarEstudianteGrupoEvalEvaluable(String idEstudiante,String idEvalEvaluable){
		int ejecucion=-1;
		String sql =null;
		if(idEvalEvaluable!=null && !idEvalEvaluable.isEmpty()){
			sql = new StringBuilder("DELETE FROM EE_ESTUDIANTES WHERE E_EVALUABLE=").append(idEvalEvaluable).append(" AND ESTUDIANTE=").append(idEstudiante).append(";").toString();
			ejecucion=ejecutaSQL(sql);
		}
	}
		
	/* *********************************************************************
	 * Borrar evaluable
	 ***********************************************************************/
	public static void borrarEvaluable(String idEvaluable){
		int ejecucion=-1;
		String sql = null;
		Vector<String> registro=null;
		if(idEvaluable!=null){
			sql = "";
			registro = consultarEvaluacionesEvaluable(idEvaluable);
			if(registro!=null && registro.size()>0){
				for(int i=0; i< registro.size(); i++){
					sql=sql + new StringBuilder("DELETE FROM EE_ESTUDIANTES WHERE E_EVALUABLE=").append(registro.get(i)).append(";")
						.toString();
					sql=sql + new StringBuilder("DELETE FROM EVALUACIONES_EVALUABLES WHERE ID=").append(registro.get(i)).append(";")
						.toString();
				}
			}
			sql=sql + new StringBuilder("DELETE FROM EVALUABLES WHERE ID=").append(idEvaluable).append(";")
				.toString();	
			ejecucion=ejecutaSQL(sql);
		}
	}
		
	/* *********************************************************************
	 * Borrar evaluable de un estudiante
	 ***********************************************************************/
	public static void borrarEvalEvaluable(String idEvalEvaluable){
		int ejecucion=-1;
		String sql=null;
		if(idEvalEvaluable!=null && !idEvalEvaluable.isEmpty()){
			sql=new StringBuilder("DELETE FROM EE_ESTUDIANTES WHERE E_EVALUABLE=").append(idEvalEvaluable).append(";").toString();
			sql=sql+new StringBuilder("DELETE FROM EVALUACIONES_EVALUABLES WHERE ID=").append(idEvalEvaluable).append(";").toString();
			ejecucion=ejecutaSQL(sql);
		}
	}
		
	/* *********************************************************************
	 * Insertar evaluable Estudiante
	 ***********************************************************************/
	public static String insertarEvalEstudianteEvaluable(String idEstudiante,String idEvaluable,String nota){
		int ejecucion=-1;
		String sql=null;
		String id=null;
		if(idEstudiante!=null && idEvaluable!=null && !idEstudiante.isEmpty() && !idEvaluable.isEmpty()){
			sql=new StringBuilder("INSERT INTO EVALUACIONES_EVALUABLES (EVALUABLE,NOTA,OBSERVACIONES,GRUPO) VALUES (")
				.append(idEvaluable).append(",")
				.append(Numero.numeroDecimal(nota))
				.append(",'','');")
				.toString();
			// Guardo para que se discrimine si hay que borrar o no pero la evaluación tendrá grupo vacío
			id=insertarIdSQL("EVALUACIONES_EVALUABLES",sql);
			if(id!=null && !id.isEmpty()){
				sql=new StringBuilder("INSERT INTO EE_ESTUDIANTES (E_EVALUABLE,ESTUDIANTE) VALUES (").append(id).append(",")
					.append(idEstudiante).append(");")
					.toString();
				ejecucion=ejecutaSQL(sql);
			}
		}
		return(id);
	}
		
		
	/* *********************************************************************
	 * Matricular estudiante
	 ***********************************************************************/
	public static void insertarEstudiantesMateriaClase(String idMateriaClase,Vector<String> idEstudiantes){
		int ejecucion=-1;
		String sql;
		Vector<Vector<String>> estudiante;
		if(idEstudiantes!=null && idMateriaClase!=null && idEstudiantes.size()>0 && !idMateriaClase.isEmpty()){
			sql="";
			// Si no existe inserto el estudiante en la materia clase
			for(int i=0;i<idEstudiantes.size();i++){
				estudiante=consultarEstudiantesMateriaClase(idMateriaClase,idEstudiantes.get(i));
				if(estudiante.size()==0){
					sql=sql + new StringBuilder("INSERT INTO ESTUDIANTE_MATERIACLASE (MATERIACLASE,ESTUDIANTE) VALUES (")
						.append(idMateriaClase).append(",").append(idEstudiantes.get(i)).append(");")
						.toString();
				}
			}
			if(!sql.isEmpty()){
				ejecucion=ejecutaSQL(sql);
			}
		}
	}
		
		
	/* *********************************************************************
	 * Borrar estudiante de una materia clase
	 ***********************************************************************/
	public static void borrarEstudiantesMateriaClase(String idMateriaClase,Vector<String> idEstudiantes){
		int ejecucion=-1;
		Vector<Vector<String>> evalEvaluable=null;
		Vector<Vector<String>> estudiantesGrupo=null;
		String sql;
		if(idEstudiantes!=null && idMateriaClase!=null && idEstudiantes.size()>0 && !idMateriaClase.isEmpty()){
			sql="";
			for(int j=0;j<idEstudiantes.size();j++){
				// Borro las evaluaciones del estudiante pero manteniendo las que sean de grupos y otros estudiantes
				evalEvaluable=consultaSQL(new StringBuilder("SELECT EVALUACIONES_EVALUABLES.ID,EVALUACIONES_EVALUABLES.GRUPO")
					.append(" FROM EVALUACIONES_EVALUABLES,EE_ESTUDIANTES")
					.append(" WHERE EVALUACIONES_EVALUABLES.ID=EE_ESTUDIANTES.E_EVALUABLE AND EE_ESTUDIANTES.ESTUDIANTE=")
					.append(idEstudiantes.get(j)).append(";")
					.toString());
				// Borro las entradas del estudiante en EE_ESTUDIANTES
				sql=sql + new StringBuilder("DELETE FROM EE_ESTUDIANTES WHERE EE_ESTUDIANTES.ESTUDIANTE=").append(idEstudiantes.get(j)).append(";")
					.toString();
					// Si hay entradas de evaluables del estudiante a borrar, las borra si son de grupos y no de otros estudiantes
				if(evalEvaluable!=null && evalEvaluable.size()>0){
					for(int i=0;i<evalEvaluable.size();i++){
						// Si el grupo está vacío borro en cualquier caso
						if(evalEvaluable.get(i).get(1).isEmpty()){
							sql=sql + new StringBuilder("DELETE FROM EVALUACIONES_EVALUABLES WHERE EVALUACIONES_EVALUABLES.ID=")
								.append(evalEvaluable.get(i).get(0)).append(";")
								.toString();
						}
						else{// Si el estudiante es el único del grupo además borro
							estudiantesGrupo=consultarEstudiantesEvalEvaluable(evalEvaluable.get(i).get(0));
							if(estudiantesGrupo!=null && estudiantesGrupo.size()==1){
								sql=sql + new StringBuilder("DELETE FROM EVALUACIONES_EVALUABLES WHERE EVALUACIONES_EVALUABLES.ID=").append(evalEvaluable.get(i).get(0)).append(";")
									.toString();
							}
										
						}
					}
				}
				// Borro de estudiante_materiaClase en último caso
				sql=sql + new StringBuilder("DELETE FROM ESTUDIANTE_MATERIACLASE")
					.append(" WHERE MATERIACLASE=").append(idMateriaClase).append(" AND ESTUDIANTE=").append(idEstudiantes.get(j)).append(";")
					.toString();
			}
			ejecucion=ejecutaSQL(sql);
		}
	}
		
	/* *********************************************************************
	 * Insertar estudiante en un grupo
	 ***********************************************************************/
	public static void insertarEstudianteGrupoEvalEvaluable(String idEstudiante,String idEval){
		int ejecucion=-1;
		String sql=null;
		if(idEstudiante!=null && idEval!=null && !idEstudiante.isEmpty() && !idEval.isEmpty()){
			sql = new StringBuilder("INSERT INTO EE_ESTUDIANTES (E_EVALUABLE,ESTUDIANTE) VALUES (").append(idEval).append(",").append(idEstudiante).append(");")
				.toString();
			ejecucion=ejecutaSQL(sql);
		}
	}
		
	/* ********************************************************************
	 * Consultar estudiantes de un EvaluaciónEvaluable
	 * Devuelve 
 	 * 		IDEstudiante, apellidos, nombre
	 ********************************************************************/
	public static Vector<Vector<String>> consultarEstudiantesEvalEvaluable(String idEvalEvaluable){
 		Vector<Vector<String>> tabla=null;
 		String sql= new StringBuilder("SELECT EE_ESTUDIANTES.ESTUDIANTE,ESTUDIANTES.APELLIDOS,ESTUDIANTES.NOMBRE")
 	 		.append(" FROM EE_ESTUDIANTES,ESTUDIANTES")
 	 		.append(" WHERE EE_ESTUDIANTES.ESTUDIANTE=ESTUDIANTES.ID")
 	 		.append(" AND EE_ESTUDIANTES.E_EVALUABLE=").append(idEvalEvaluable)
 	 		.append(" ORDER BY ESTUDIANTES.APELLIDOS,ESTUDIANTES.NOMBRE;")
 	 		.toString();
 		tabla=consultaSQL(sql);
 		return(tabla);
 	}
		
	/* --------------------------------------------------------------------
	Consulta materiaclase por idEvaluable
	Devuelve (String resultado)
	-------------------------------------------------------------------*/
	public static String consultarIdMateriaClaseEvaluable(String idEvaluable){
		String resultado = null;
		String sql = new StringBuilder("SELECT UH_SEMANA.MATERIACLASE FROM EVALUABLES,UH_SEMANA WHERE EVALUABLES.UH_INICIO=UH_SEMANA.ID AND EVALUABLES.ID=").append(idEvaluable).append(";")
			.toString(); 
		Vector<Vector<String>> tabla = consultaSQL(sql);
		if (tabla != null && tabla.size() > 0 && tabla.get(0) != null && tabla.get(0).size() > 0){
			resultado = tabla.get(0).get(0);
		}
		return (resultado);
	}
		
	/* ********************************************************************
	 * Consultar estudiantes sin asignar en un evaluable a ningún grupo
	 * Si idEvaluable es null o vacío se devuelve null
	 * Requiere:  ID de un evaluable
 		Devuelve
	 		1. Estudiantes de la materia clase del evaluable sin grupo
	 ********************************************************************/
	public static Vector<Vector<String>> consultarEstudiantesEvalSinGrupoOEvalEvaluable(String idEvaluable){
		Vector<Vector<String>> tabla = null;
		Vector<String> estudiantesMateriaConGrupo = null;
		if(idEvaluable!=null && !idEvaluable.isEmpty()){	
			// consulta estudiantes para cada evaluable de la materiaclase
			tabla=consultarEstudiantesMateriaClase(consultarIdMateriaClaseEvaluable(idEvaluable),null);
			// Consulta estudiantes que ya tengan asignado un grupo para este evaluable, para ir eliminándolos de tabla
			String sql = new StringBuilder("SELECT ESTUDIANTES.ID FROM EVALUACIONES_EVALUABLES,EE_ESTUDIANTES,ESTUDIANTES")
				.append(" WHERE EVALUACIONES_EVALUABLES.EVALUABLE=").append(idEvaluable)
				.append(" AND EVALUACIONES_EVALUABLES.GRUPO<>''")
				.append(" AND EE_ESTUDIANTES.E_EVALUABLE=EVALUACIONES_EVALUABLES.ID")
				.append(" AND EE_ESTUDIANTES.ESTUDIANTE=ESTUDIANTES.ID")
				.append(" ORDER BY ESTUDIANTES.ID;")
				.toString();
			estudiantesMateriaConGrupo=consulta1ColumnaSQL(sql);
			// Si hay estudiantes con grupo los quito de la tabla
			if(estudiantesMateriaConGrupo!=null && estudiantesMateriaConGrupo.size()>0){	
				// Algoritmo lento N**2 pero más simple que haciendo una UNION de vectores. Los dos vectores vienen ordenados y se quitarían los casos
				// con una sola ejecución pero no justifica el aumento de complejidad si no hay muchos estudiantes. Cambiar si es necesario 
				for(int i=0;i<estudiantesMateriaConGrupo.size();i++){
					for(int j=0;j<tabla.size();j++){
						if(estudiantesMateriaConGrupo.get(i).equals(tabla.get(j).get(0))){
							tabla.removeElementAt(j);
							j=tabla.size();
						}				
					}	
				}
				return(tabla);
			}
		}
		return(tabla);
	}	
		
	/* *********************************************************************
	 * consultar IDs de estudiantes de un evaluable (si idEvalEvaluable es null o vacío devuelve null)
	 * Requiere:1. idEvalEvaluable de evaluable
	* Devuelve: IDs de estudiante
	***********************************************************************/
	public static Vector<Vector<String>> consultarIdEstudiantesEvalEvaluable(String idEvalEvaluable){
 		Vector<Vector<String>> tabla=null;
 		String sql=null;
 		if(idEvalEvaluable!=null && !idEvalEvaluable.isEmpty()){
 			sql=new StringBuilder("SELECT EE_ESTUDIANTES.ESTUDIANTE FROM EE_ESTUDIANTES WHERE EE_ESTUDIANTES.E_EVALUABLE=").append(idEvalEvaluable).append(";")
 				.toString();
 			tabla=consultaSQL(sql);
 		}
 		return(tabla);
 	}
		
	/* *********************************************************************
	 * modificar nota de un evaluable de un estudiante
	 ***********************************************************************/
	public static void modificarNotaEvalEvaluable(String nota,String idEvalEvaluable){
		int ejecucion=-1;
		String sql=null;
		if(idEvalEvaluable!=null && !idEvalEvaluable.isEmpty()){
			sql=new StringBuilder("UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.NOTA=").append(Numero.numeroDecimal(nota))
				.append(" WHERE EVALUACIONES_EVALUABLES.ID=").append(idEvalEvaluable).append(";")
				.toString();
			ejecucion=ejecutaSQL(sql);
		}
	}
		
	/* *********************************************************************
	 * modificar grupo de un evaluable de un estudiante
	 ***********************************************************************/
	public static void modificarGrupoEvalEvaluable(String grupo,String idEvalEvaluable){
		int ejecucion=-1;
		String sql=null;
		if(idEvalEvaluable!=null && grupo!=null && !idEvalEvaluable.isEmpty() && !grupo.isEmpty())
			{sql=new StringBuilder("UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.GRUPO='").append(escapaComillas(grupo)).append("'")
				.append(" WHERE EVALUACIONES_EVALUABLES.ID=").append(idEvalEvaluable).append(";")
				.toString();
			ejecucion=ejecutaSQL(sql);
		}
	}
		
	// consultar relación entre estudiante y EVALUABLE EVALUABLE (relación 1:N)
	public static String consultarIdEvalEstudianteEvaluable(String idEstudiante,String idEvaluable){
		String sql = null; 
		Vector<Vector<String>> tabla = null;
		String resultado=null;
			
		sql =new StringBuilder("SELECT DISTINCT EVALUACIONES_EVALUABLES.ID FROM EVALUACIONES_EVALUABLES,EE_ESTUDIANTES WHERE")
			.append(" EE_ESTUDIANTES.ESTUDIANTE=").append(idEstudiante)
			.append(" AND EE_ESTUDIANTES.E_EVALUABLE=EVALUACIONES_EVALUABLES.ID")
			.append(" AND EVALUACIONES_EVALUABLES.EVALUABLE=").append(idEvaluable)
			.append(";")
			.toString();
		tabla=consultaSQL(sql);
		if(tabla!=null && tabla.size()>0 && tabla.get(0)!=null && tabla.get(0).size()>0){
			resultado=tabla.get(0).get(0);
		}
		return(resultado);
	}		
			
	/* *********************************************************************
	 * Insertar tipo de evaluable
	 ***********************************************************************/
	public static String insertarTipoEvaluable(String idGrupoMateria,String referencia, String descripcion, Integer peso, String minimo){
		String id=null;
		String sql=null;
		if(referencia!=null && descripcion!=null && peso!=null){
			if(idGrupoMateria!=null && idGrupoMateria.equals("#Todos")){//Tipo de evaluable para todos los grupos de materia
				idGrupoMateria=null;
			}
			sql=new StringBuilder("INSERT INTO TIPOS_EVALUABLE (MATERIA,REFERENCIA,DESCRIPCION,PESO,MINIMO) VALUES (").append(idGrupoMateria==null?"NULL":idGrupoMateria).append(",'")
			.append(escapaComillas(referencia)).append("','").append(escapaComillas(descripcion)).append("',").append(peso)
			.append(",").append(Numero.numeroDecimal(minimo)).append(");")
			.toString();
			id=insertarIdSQL("TIPOS_EVALUABLE",sql);
		}
		return(id);
	}
	
	

	// Database helper: builds the SQL for evaluables, their results, students,
	// subjects and classes, and runs it through the shared query helpers.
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

	// Base de datos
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

					// Trailing empty pieces are dropped, so "A;B;" gives 2 statements. A ";"
					// inside a quoted literal does not split the text. Each piece gets its ";"
					// back before it runs.
					sentencias = partirSentencias(sql);
					// The value returned is the number of pieces executed, not the number of rows
					// changed. If any piece fails nothing is committed and 0 is returned.
					cambios = sentencias.length;

					for (int i = 0; i < cambios; i++) {
						sentencia.executeUpdate(new StringBuilder().append(sentencias[i]).append(";").toString());
					}
					tConexion.commit();
					sentencia.execute("COMMIT;");

					sentencia.execute("SHUTDOWN;");

				} catch (SQLException e) {
					cambios = 0;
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


	private static String[] partirSentencias(String sql) {
		Vector<String> partes = new Vector<String>();
		boolean enLiteral = false;
		int inicio = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				enLiteral = !enLiteral;
			} else if (c == ';' && !enLiteral) {
				partes.add(sql.substring(inicio, i));
				inicio = i + 1;
			}
		}
		partes.add(sql.substring(inicio));
		while (!partes.isEmpty() && partes.lastElement().isEmpty()) {
			partes.remove(partes.size() - 1);
		}
		return partes.toArray(new String[0]);
	}

	public static int ejecutaVariasSQL(Vector<String> sql) {
		Connection tConexion = null;
		Statement sentencia = null;
		int cambios = 0;
		String sqlSentencia = "";

		try {
			// cadenaConexion must be set before any call, since every batch opens its own
			// connection from it. If the connection fails, only the trace is printed and execution
			// continues with a null connection.
			tConexion = DriverManager.getConnection(cadenaConexion);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			sentencia = tConexion.createStatement();

			// The loop counter doubles as the result, so it must stay declared outside the loop
			// and must not be reset before the return.
			for (cambios = 0; cambios < sql.size(); cambios++) {
				sqlSentencia = sql.get(cambios);

				// Statements run strictly in vector order. Callers rely on this so that each
				// constraint finds its tables already created.
				sentencia.execute(sqlSentencia);
			}

			// A JDBC commit is made before the SQL COMMIT statement. Both happen only if every
			// statement in the batch succeeded, because a failure jumps straight to the catch.
			tConexion.commit();

			sentencia.execute("COMMIT;");
			// SHUTDOWN ends with the database closed, so every call opens a fresh connection. One
			// batch's connection is never reused by the next call.
			sentencia.execute("SHUTDOWN;");

		} catch (SQLException e) {
			// sqlSentencia still holds the statement that failed, so the message names the exact
			// failing SQL.
			System.out.println("BBDD.ejecutaVariasSQL Error sql:" + sqlSentencia);
			e.printStackTrace();
		}
		try {
			tConexion.close();
		} catch (SQLException e) {
			System.out.println("BBDD.ejecutaVariasSQL No pudo cerrar la base de datos.");
			e.printStackTrace();
		}

		// Holds how many statements ran before the loop ended. On full success it equals
		// sql.size(); after an SQLException it is the index of the failing statement, so 3 for a
		// batch of 5 means the fourth statement failed and the fifth never ran.
		return cambios;
	}
	
	/**
	 * Builds the whole schema in a single batch, then seeds the event types in a second batch. All
	 * CREATE TABLE statements come before the primary keys, and the keys come before the foreign
	 * keys, because a constraint needs its tables to exist first.
	 */
	public static void crear() {
		Vector<String> sentencias = new Vector<String>();

		/////////////////////////////////
		// TABLAS
		sentencias.addElement("CREATE TABLE PROFESORES(ID INT NOT NULL IDENTITY, NOMBRE VARCHAR(256) NOT NULL, APELLIDOS VARCHAR(256) NOT NULL, DATOS VARCHAR(256));");
		// USUARIO has a single column that is also its primary key, so each professor can appear
		// at most once.
		sentencias.addElement("CREATE TABLE USUARIO(PROFESOR INT NOT NULL);");

		// ENSEÑANZAS
		sentencias.addElement("CREATE TABLE ENSENANZAS(ID INT NOT NULL IDENTITY, REFERENCIA VARCHAR(5) NOT NULL, DESCRIPCION VARCHAR(1024) NOT NULL);");
		sentencias.addElement("CREATE TABLE TITULOS(ID INT NOT NULL IDENTITY, ENSENANZA INT NOT NULL, REFERENCIA VARCHAR(5) NOT NULL, DESCRIPCION VARCHAR(1024) NOT NULL);");
		sentencias.addElement("CREATE TABLE NIVELES(ID INT NOT NULL IDENTITY, TITULO INT NOT NULL, REFERENCIA VARCHAR(3) NOT NULL);");

		// MATERIAS
		sentencias.addElement("CREATE TABLE MATERIAS(ID INT NOT NULL IDENTITY, REFERENCIA VARCHAR(5) NOT NULL, DESCRIPCION VARCHAR(256) NOT NULL, NIVEL INT);");
		
		// CLASES
		sentencias.addElement("CREATE TABLE CLASES(ID INT NOT NULL IDENTITY, NIVEL INT, REFERENCIA VARCHAR(5) NOT NULL, TUTOR INT NOT NULL);");
		
		// MATERIA-CLASE
		sentencias.addElement("CREATE TABLE MATERIA_CLASE(ID INT NOT NULL IDENTITY, MATERIA INT NOT NULL, CLASE INT NOT NULL);");

		// UH - SEMANA
		sentencias.addElement("CREATE TABLE UH_SEMANA(ID INT NOT NULL IDENTITY, MATERIACLASE INT NOT NULL, FIN TIME NOT NULL, INICIO TIME NOT NULL, DIA_SEMANA INT NOT NULL);");
		
		// ESTUDIANTES
		sentencias.addElement("CREATE TABLE ESTUDIANTES(ID INT NOT NULL IDENTITY, NOMBRE VARCHAR(256) NOT NULL, APELLIDOS VARCHAR(256) NOT NULL, DATOS VARCHAR(1024), CLASE INT NOT NULL);");
		sentencias.addElement("CREATE TABLE ESTUDIANTE_MATERIACLASE(ESTUDIANTE INT NOT NULL, MATERIACLASE INT NOT NULL);");
		
		sentencias.addElement("CREATE TABLE TIPOS_EVALUABLE(ID INT NOT NULL IDENTITY, REFERENCIA VARCHAR(3) NOT NULL, DESCRIPCION VARCHAR(256), PESO INT NOT NULL, MATERIA INT, MINIMO DECIMAL(3,1) DEFAULT 0 NOT NULL);");		
		sentencias.addElement("CREATE TABLE EVALUABLES(ID INT NOT NULL IDENTITY, DIA_INICIO DATE NOT NULL, UH_INICIO INT NOT NULL, DIA_FIN DATE NOT NULL, UH_FIN INT NOT NULL, REFERENCIA VARCHAR(8) NOT NULL, ENUNCIADO VARCHAR(512) NOT NULL, PESO INT NOT NULL, TIPO INT NOT NULL);");
		sentencias.addElement("CREATE TABLE EVALUACIONES_EVALUABLES(ID INT NOT NULL IDENTITY, EVALUABLE INT NOT NULL, NOTA DECIMAL(3,1) DEFAULT 0 NOT NULL, OBSERVACIONES VARCHAR(512), GRUPO VARCHAR(10));");
		sentencias.addElement("CREATE TABLE EE_ESTUDIANTES(E_EVALUABLE INT NOT NULL, ESTUDIANTE INT NOT NULL);");

		/////////////////////////////////
		// Eventos:
		sentencias.addElement("CREATE TABLE TIPOS_EVENTO(ID INT NOT NULL, DESCRIPCION VARCHAR(64) NOT NULL, COLOR INT NOT NULL, BBDD VARCHAR(255));");
		sentencias.addElement("CREATE TABLE EVENTOS(ID INT NOT NULL IDENTITY, DIA DATE NOT NULL, HORA TIME NOT NULL, SUMARIO VARCHAR(1024), PREPARATIVOS VARCHAR(512), CONCLUSION VARCHAR(512), TIPO INT NOT NULL);");
		// CITAS_TUTORES, EVALUACIONES, CLAUSTROS, ETCPS, C_ESCOLARES and OTROS_EVENTOS have no
		// IDENTITY column. Their ID is the ID of the matching EVENTOS row, which the foreign keys
		// below enforce, so an EVENTOS row must be inserted first.
		sentencias.addElement("CREATE TABLE CITAS_TUTORES(ID INT NOT NULL, RELACION VARCHAR(256));");
		sentencias.addElement("CREATE TABLE ESTUDIANTES_CITATUTORES(ESTUDIANTE INT NOT NULL, EVENTO_CITATUTORES INT NOT NULL);");
		sentencias.addElement("CREATE TABLE EVALUACIONES(ID INT NOT NULL, DESCRIPCION VARCHAR(256) NOT NULL, CLASE INT NOT NULL);");
		sentencias.addElement("CREATE TABLE CLAUSTROS(ID INT NOT NULL, ORDINARIO BOOLEAN);");
		sentencias.addElement("CREATE TABLE ETCPS(ID INT NOT NULL);");
		sentencias.addElement("CREATE TABLE C_ESCOLARES(ID INT NOT NULL, ORDINARIO BOOLEAN);");
		sentencias.addElement("CREATE TABLE OTROS_EVENTOS(ID INT NOT NULL, DESCRIPCION VARCHAR(256));");
		
		/////////////////////////////////
		// Programacion
		sentencias.addElement("CREATE TABLE DIASNOLECTIVOS(ID INT NOT NULL IDENTITY, CLASE INT, FECHA DATE NOT NULL, DESCRIPCION VARCHAR(256));");
		// PADRE and POSICION let the rows form an ordered tree, with PADRE null at the top level.
		// No foreign key is added on PADRE.
		sentencias.addElement("CREATE TABLE PROGRAMACION_NODO(ID INT NOT NULL IDENTITY, PADRE INT, POSICION INT NOT NULL, MATERIA INT, ENUNCIADO VARCHAR(256) NOT NULL, SUMARIO VARCHAR(1024));");
		sentencias.addElement("CREATE TABLE PROGRAMACION_TEMPORAL(NODO INT NOT NULL, CLASE INT NOT NULL, DURACION INTEGER NOT NULL);");
		
		/////////////////////////////////
		// Parciales
		sentencias.addElement("CREATE TABLE PARCIALES(ID INT NOT NULL IDENTITY, MATERIA INT NOT NULL, INICIO DATE NOT NULL, FIN DATE NOT NULL);");

		/////////////////////////////////
		// CLAVES PRIMARIAS
		sentencias.addElement("ALTER TABLE USUARIO ADD CONSTRAINT IDX_USUARIO_PK PRIMARY KEY (PROFESOR);");
		// These composite keys stop the same pair from being linked twice.
		sentencias.addElement("ALTER TABLE ESTUDIANTE_MATERIACLASE ADD CONSTRAINT IDX_ESTUDIANTE_MATERIACLASE_PK PRIMARY KEY (ESTUDIANTE, MATERIACLASE);");
		sentencias.addElement("ALTER TABLE EE_ESTUDIANTES ADD CONSTRAINT IDX_EE_ESTUDIANTES_PK PRIMARY KEY (E_EVALUABLE, ESTUDIANTE);");
		sentencias.addElement("ALTER TABLE TIPOS_EVENTO ADD CONSTRAINT IDX_TIPOS_EVENTO_PK PRIMARY KEY (ID);");
		sentencias.addElement("ALTER TABLE CITAS_TUTORES ADD CONSTRAINT IDX_CITAS_TUTORES_PK PRIMARY KEY (ID);");
		sentencias.addElement("ALTER TABLE ESTUDIANTES_CITATUTORES ADD CONSTRAINT IDX_ESTUDIANTES_CITATUTORES_PK PRIMARY KEY (ESTUDIANTE, EVENTO_CITATUTORES);");		
		sentencias.addElement("ALTER TABLE CLAUSTROS ADD CONSTRAINT IDX_CLAUSTROS_PK PRIMARY KEY (ID);");
		sentencias.addElement("ALTER TABLE ETCPS ADD CONSTRAINT IDX_ETCPS_PK PRIMARY KEY (ID);");
		sentencias.addElement("ALTER TABLE C_ESCOLARES ADD CONSTRAINT IDX_C_ESCOLARES_PK PRIMARY KEY (ID);");
		sentencias.addElement("ALTER TABLE OTROS_EVENTOS ADD CONSTRAINT IDX_OTROS_EVENTOS_PK PRIMARY KEY (ID);");		
		sentencias.addElement("ALTER TABLE PROGRAMACION_TEMPORAL ADD CONSTRAINT IDX_PROGRAMACION_TEMPORAL_PK PRIMARY KEY (NODO, CLASE);");

		/////////////////////////////////
		// INTEGRIDAD REFERENCIAL
		sentencias.addElement("ALTER TABLE USUARIO ADD CONSTRAINT IDX_USUARIO_FK0 FOREIGN KEY (PROFESOR) REFERENCES PROFESORES (ID);");
		sentencias.addElement("ALTER TABLE TITULOS ADD CONSTRAINT IDX_TITULOS_FK0 FOREIGN KEY (ENSENANZA) REFERENCES ENSENANZAS (ID);");
		sentencias.addElement("ALTER TABLE NIVELES ADD CONSTRAINT IDX_NIVELES_FK0 FOREIGN KEY (TITULO) REFERENCES TITULOS (ID);");
		sentencias.addElement("ALTER TABLE MATERIAS ADD CONSTRAINT IDX_MATERIAS_FK0 FOREIGN KEY (NIVEL) REFERENCES NIVELES (ID);");
		sentencias.addElement("ALTER TABLE CLASES ADD CONSTRAINT IDX_CLASES_FK0 FOREIGN KEY (TUTOR) REFERENCES PROFESORES (ID);");
		sentencias.addElement("ALTER TABLE CLASES ADD CONSTRAINT IDX_CLASES_FK1 FOREIGN KEY (NIVEL) REFERENCES NIVELES (ID);");
		sentencias.addElement("ALTER TABLE MATERIA_CLASE ADD CONSTRAINT IDX_MATERIA_CLASE_FK0 FOREIGN KEY (MATERIA) REFERENCES MATERIAS (ID);");
		sentencias.addElement("ALTER TABLE MATERIA_CLASE ADD CONSTRAINT IDX_MATERIA_CLASE_FK1 FOREIGN KEY (CLASE) REFERENCES CLASES (ID);");
		sentencias.addElement("ALTER TABLE UH_SEMANA ADD CONSTRAINT IDX_UH_SEMANA_FK0 FOREIGN KEY (MATERIACLASE) REFERENCES MATERIA_CLASE (ID);");			
		sentencias.addElement("ALTER TABLE ESTUDIANTES ADD CONSTRAINT IDX_ESTUDIANTES_FK0 FOREIGN KEY (CLASE) REFERENCES CLASES (ID);");		
		sentencias.addElement("ALTER TABLE ESTUDIANTE_MATERIACLASE ADD CONSTRAINT IDX_ESTUDIANTE_MATERIACLASE_FK0 FOREIGN KEY (ESTUDIANTE) REFERENCES ESTUDIANTES (ID);");		
		sentencias.addElement("ALTER TABLE ESTUDIANTE_MATERIACLASE ADD CONSTRAINT IDX_ESTUDIANTE_MATERIACLASE_FK1 FOREIGN KEY (MATERIACLASE) REFERENCES MATERIA_CLASE (ID);");		
		
		sentencias.addElement("ALTER TABLE TIPOS_EVALUABLE ADD CONSTRAINT IDX_TIPOS_EVALUABLE_FK0 FOREIGN KEY (MATERIA) REFERENCES MATERIAS (ID);");
		// UH_INICIO and UH_FIN both point to UH_SEMANA rows, not to plain numbers.
		sentencias.addElement("ALTER TABLE EVALUABLES ADD CONSTRAINT IDX_EVALUABLES_FK0 FOREIGN KEY (UH_INICIO) REFERENCES UH_SEMANA (ID);");
		sentencias.addElement("ALTER TABLE EVALUABLES ADD CONSTRAINT IDX_EVALUABLES_FK1 FOREIGN KEY (TIPO) REFERENCES TIPOS_EVALUABLE (ID);");
		sentencias.addElement("ALTER TABLE EVALUABLES ADD CONSTRAINT IDX_EVALUABLES_FK2 FOREIGN KEY (UH_FIN) REFERENCES UH_SEMANA (ID);");
		sentencias.addElement("ALTER TABLE EVALUACIONES_EVALUABLES ADD CONSTRAINT IDX_EVALUACIONES_EVALUABLES_FK0 FOREIGN KEY (EVALUABLE) REFERENCES EVALUABLES (ID);");
		sentencias.addElement("ALTER TABLE EE_ESTUDIANTES ADD CONSTRAINT IDX_EE_ESTUDIANTES_FK0 FOREIGN KEY (E_EVALUABLE) REFERENCES EVALUACIONES_EVALUABLES (ID);");
		sentencias.addElement("ALTER TABLE EE_ESTUDIANTES ADD CONSTRAINT IDX_EE_ESTUDIANTES_FK1 FOREIGN KEY (ESTUDIANTE) REFERENCES ESTUDIANTES (ID);");
		
		sentencias.addElement("ALTER TABLE EVENTOS ADD CONSTRAINT IDX_EVENTOS_FK0 FOREIGN KEY (TIPO) REFERENCES TIPOS_EVENTO (ID);");
		// These foreign keys are placed on ID itself, which ties each detail row one-to-one to an
		// event.
		sentencias.addElement("ALTER TABLE CITAS_TUTORES ADD CONSTRAINT IDX_CITAS_TUTORES_FK0 FOREIGN KEY (ID) REFERENCES EVENTOS (ID);");
		sentencias.addElement("ALTER TABLE ESTUDIANTES_CITATUTORES ADD CONSTRAINT IDX_ESTUDIANTES_CITATUTORES_FK0 FOREIGN KEY (ESTUDIANTE) REFERENCES ESTUDIANTES (ID);");
		sentencias.addElement("ALTER TABLE ESTUDIANTES_CITATUTORES ADD CONSTRAINT IDX_ESTUDIANTES_CITATUTORES_FK1 FOREIGN KEY (EVENTO_CITATUTORES) REFERENCES EVENTOS (ID);");		
		sentencias.addElement("ALTER TABLE EVALUACIONES ADD CONSTRAINT IDX_EVALUACIONES_FK0 FOREIGN KEY (CLASE) REFERENCES CLASES (ID);");
		sentencias.addElement("ALTER TABLE EVALUACIONES ADD CONSTRAINT IDX_EVALUACIONES_FK1 FOREIGN KEY (ID) REFERENCES EVENTOS (ID);");
		sentencias.addElement("ALTER TABLE CLAUSTROS ADD CONSTRAINT IDX_CLAUSTROS_FK0 FOREIGN KEY (ID) REFERENCES EVENTOS (ID);");
		sentencias.addElement("ALTER TABLE ETCPS ADD CONSTRAINT IDX_ETCPS_FK0 FOREIGN KEY (ID) REFERENCES EVENTOS (ID);");
		sentencias.addElement("ALTER TABLE C_ESCOLARES ADD CONSTRAINT IDX_C_ESCOLARES_FK0 FOREIGN KEY (ID) REFERENCES EVENTOS (ID);");
		sentencias.addElement("ALTER TABLE OTROS_EVENTOS ADD CONSTRAINT IDX_OTROS_EVENTOS_FK0 FOREIGN KEY (ID) REFERENCES EVENTOS (ID);");
		
        sentencias.addElement("ALTER TABLE DIASNOLECTIVOS ADD CONSTRAINT IDX_DIASNOLECTIVOS_FK0 FOREIGN KEY (CLASE) REFERENCES CLASES (ID);");
        sentencias.addElement("ALTER TABLE PROGRAMACION_NODO ADD CONSTRAINT IDX_PROGRAMACION_NODO_FK0 FOREIGN KEY (MATERIA) REFERENCES MATERIAS (ID);");        
        sentencias.addElement("ALTER TABLE PROGRAMACION_TEMPORAL ADD CONSTRAINT IDX_PROGRAMACION_TEMPORAL_FK0 FOREIGN KEY (NODO) REFERENCES PROGRAMACION_NODO (ID);");
        sentencias.addElement("ALTER TABLE PROGRAMACION_TEMPORAL ADD CONSTRAINT IDX_PROGRAMACION_TEMPORAL_FK1 FOREIGN KEY (CLASE) REFERENCES CLASES (ID);");
        
        sentencias.addElement("ALTER TABLE PARCIALES ADD CONSTRAINT IDX_PARCIALES_FK0 FOREIGN KEY (MATERIA) REFERENCES MATERIAS (ID);");

		System.out.println("Creando base de datos ... " + sentencias.size() + " sentencias. ");
		// The return value is not checked, so the seeding below runs even if the schema batch
		// stopped early.
		ejecutaVariasSQL(sentencias);
		sentencias.clear();

		System.out.print("Insertando valores de variables... ");
		// Each ID and BBDD pair must match the detail table named above, for example 4 with
		// CITAS_TUTORES. The IDs are listed out of order, which is harmless because they are set
		// explicitly.
		sentencias.addElement("INSERT INTO TIPOS_EVENTO(ID,BBDD,DESCRIPCION,COLOR) VALUES (4,'CITAS_TUTORES','Cita con Tutores', 3);");
		sentencias.addElement("INSERT INTO TIPOS_EVENTO(ID,BBDD,DESCRIPCION,COLOR) VALUES (1,'EVALUACIONES','Evaluación', 5);");		
		sentencias.addElement("INSERT INTO TIPOS_EVENTO(ID,BBDD,DESCRIPCION,COLOR) VALUES (2,'CLAUSTROS','Claustro', 11);");
		sentencias.addElement("INSERT INTO TIPOS_EVENTO(ID,BBDD,DESCRIPCION,COLOR) VALUES (5,'ETCPS','ETCP', 6);");
		sentencias.addElement("INSERT INTO TIPOS_EVENTO(ID,BBDD,DESCRIPCION,COLOR) VALUES (3,'C_ESCOLARES','Consejo Escolar', 14);");
		sentencias.addElement("INSERT INTO TIPOS_EVENTO(ID,BBDD,DESCRIPCION,COLOR) VALUES (6,'OTROS_EVENTOS','Otro tipo', 13);");
		
		// Prints something like "6/6" when every insert ran. A lower first number gives the index
		// of the failing insert.
		System.out.println(ejecutaVariasSQL(sentencias) + "/" + sentencias.size());
	}

	/**
	 * Seeds a default professor and marks a user. This must run after crear(), because USUARIO has
	 * a foreign key to PROFESORES.
	 */
	public static void valoresIniciales()
	{
		Vector<String> sentencias = new Vector<String>();
		
		System.out.print("Insertando valores iniciales... ");

		/////////////////////////////////
		// VALORES INICIALES
		//ENTRADAS -- usuarios
		sentencias.addElement("INSERT INTO PROFESORES (NOMBRE,APELLIDOS) VALUES ('Profesor','...');");
		// The value 0 has to equal the ID the identity column gave the professor inserted just
		// above. Otherwise the foreign key rejects this row and the count prints 1/2.
		sentencias.addElement("INSERT INTO USUARIO (PROFESOR) VALUES (0);");

		System.out.println(ejecutaVariasSQL(sentencias) + "/" + sentencias.size());
	}

	public static void borrarTablas() {
		System.out.println("Borrando tablas...");
		
		Vector<String> sentencias = new Vector<String>();

		/////////////////////////////////
		// BORRAR TABLAS
		sentencias.addElement("DROP TABLE ESTUDIANTES_CITA IF EXISTS;");
		sentencias.addElement("DROP TABLE ESTUDIANTES_CITATUTORES IF EXISTS;");
		// Dependent tables are listed before the tables they reference, for example EE_ESTUDIANTES
		// before EVALUACIONES_EVALUABLES before EVALUABLES, so that a referenced table is not
		// dropped while a foreign key still points to it.
		sentencias.addElement("DROP TABLE OTROS_EVENTOS IF EXISTS;");
		sentencias.addElement("DROP TABLE C_ESCOLARES IF EXISTS;");
		sentencias.addElement("DROP TABLE ETCPS IF EXISTS;");
		sentencias.addElement("DROP TABLE CLAUSTROS IF EXISTS;");
		sentencias.addElement("DROP TABLE EVALUACIONES IF EXISTS;");
		sentencias.addElement("DROP TABLE CITAS_TUTORES IF EXISTS;");
		sentencias.addElement("DROP TABLE EVENTOS IF EXISTS;");
		sentencias.addElement("DROP TABLE TIPOS_EVENTO IF EXISTS;");
		
		sentencias.addElement("DROP TABLE OBSERVACION_ESTUDIANTES IF EXISTS;");
		sentencias.addElement("DROP TABLE OBSERVACIONES IF EXISTS;");
		sentencias.addElement("DROP TABLE IS_ESTUDIANTES IF EXISTS;");
		sentencias.addElement("DROP TABLE SUCESOS IF EXISTS;");

		sentencias.addElement("DROP TABLE EE_ESTUDIANTES IF EXISTS;");
		sentencias.addElement("DROP TABLE EVALUACIONES_EVALUABLES IF EXISTS;");
		sentencias.addElement("DROP TABLE EVALUABLES IF EXISTS;");
		sentencias.addElement("DROP TABLE TIPOS_EVALUABLE IF EXISTS;");
		sentencias.addElement("DROP TABLE FALTAS IF EXISTS;");

		sentencias.addElement("DROP TABLE ESTUDIANTE_MATERIACLASE IF EXISTS;");
		sentencias.addElement("DROP TABLE ESTUDIANTES IF EXISTS;");

		sentencias.addElement("DROP TABLE DIASNOLECTIVOS IF EXISTS;");
		sentencias.addElement("DROP TABLE PROGRAMACION_TEMPORAL IF EXISTS;");
		sentencias.addElement("DROP TABLE PROGRAMACION_NODO IF EXISTS;");
		sentencias.addElement("DROP TABLE PARCIALES IF EXISTS;");
		sentencias.addElement("DROP TABLE USUARIO IF EXISTS;");
		sentencias.addElement("DROP TABLE CURSO IF EXISTS;");
		sentencias.addElement("DROP TABLE UH_SEMANA IF EXISTS;");
		sentencias.addElement("DROP TABLE MATERIA_CLASE IF EXISTS;");
		sentencias.addElement("DROP TABLE CLASES IF EXISTS;");
		sentencias.addElement("DROP TABLE PROFESORES IF EXISTS;");
		sentencias.addElement("DROP TABLE MATERIAS IF EXISTS;");
		sentencias.addElement("DROP TABLE PROFESOR IF EXISTS;");

		// Prints one dot per attempted statement, whatever its result.
		for (int i = 0; i < sentencias.size(); i++) 
		{
			ejecutaSQL(sentencias.get(i));
			System.out.print(".");
		}
		System.out.println("");
	}
}
