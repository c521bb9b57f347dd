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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BBDD {
	// Nombre del archivo de la base de datos HSQLDB
	public final static String archivo = dirBBDD+"bbdd.hsqldb";
	// Nombre del archivo de control
	public final static String archivoLCK = archivo+".lck";
	// Nombre del archivo de registro de SQL
	public final static String archivoLOG = archivo+".log";
	// Nombre del archivo de las sentencias SQL
	public final static String archivoSCRIPT = archivo+".script";
	// Nombre del archivo de las propiedades
	public final static String archivoPROPERTIES = archivo+".properties"; 
	// Nombre del archivo para copia de la BBDD
	public final static String archivoDUMP = archivo+".dump";
	
	// Cadena para la conexión con la base de datos
	private static String cadenaConexion = null;
	
	// Textos para cierre de la base de datos
	private static String cadenaConexionCierre = ";shutdown=true";
	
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
			id=BBDD.insertarProfesor(tabla.get(0).get(1),tabla.get(0).get(2),tabla.get(0).get(3));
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
		}
	}

}
