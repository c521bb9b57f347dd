import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

public class BBDD {

	public static final String dirBBDD = PCuaderno.MiPCuaderno.titulo+"_bbdd"+File.separatorChar;
	public static final String nombreBBDD = "bbdd.hsqldb";
	public static final String archivo = dirBBDD+nombreBBDD;
	public static final String archivoLCK = archivo+".lck";
	public static final String archivoLOG = archivo+".log";
	public static final String archivoSCRIPT = archivo+".script";
	public static final String archivoPROPERTIES = archivo+".properties";
	public static final String archivoDUMP = archivo+".dump";
	
	private static String cadenaConexion = null;
	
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
			}
			// Se inserta el nuevo nodo
			sql +=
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
}
