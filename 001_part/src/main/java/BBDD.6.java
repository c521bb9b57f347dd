import java.util.Calendar;
import java.util.Vector;

/*
 * Static helpers that build SQL strings for timetable slots (UH), evaluable items, evaluation
 * records and student enrolments, then run them through the shared query methods.
 */
public class BBDD {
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
				.append(" OR (INICIO='").append(inicio).append("' AND FIN='").append(fin).append("'));")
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
			{sql=new StringBuilder("UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.GRUPO='").append(grupo).append("'")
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
			.append(referencia).append("','").append(descripcion).append("',").append(peso)
			.append(",").append(Numero.numeroDecimal(minimo)).append(");")
			.toString();
			id=insertarIdSQL("TIPOS_EVALUABLE",sql);
		}
		return(id);
	}
	
	
}
