import java.util.Calendar;
import java.util.Vector;

public class BBDD {

  /* 
   * Sustituye la primera ocurrencia de la expresión regular 'exp' en sql por 'valor'
   * y ejecuta la sentencia resultante.
   * Devuelve el resultado de la ejecución.
   */
  public static int ejecutaSQLreemplazando(String sql, String exp, String valor) {
    sql=sql.replaceFirst(exp, valor);		
    return ejecutaSQL(sql);	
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
    String sql="INSERT INTO PROFESORES (NOMBRE,APELLIDOS,DATOS) VALUES ('"+nombre+"','"+apellidos+"','"+datos+"');";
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

}
