import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class BBDD {

    private static String cadenaConexion = null;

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
		// Dependent tables are listed before the tables they reference, for example EE_ESTUDIANTES
		// before EVALUACIONES_EVALUABLES before EVALUABLES, so that a referenced table is not
		// dropped while a foreign key still points to it.
		sentencias.addElement("DROP TABLE EVENTOS IF EXISTS;");
		sentencias.addElement("DROP TABLE OTROS_EVENTOS IF EXISTS;");
		sentencias.addElement("DROP TABLE C_ESCOLARES IF EXISTS;");
		sentencias.addElement("DROP TABLE ETCPS IF EXISTS;");
		sentencias.addElement("DROP TABLE CLAUSTROS IF EXISTS;");
		sentencias.addElement("DROP TABLE EVALUACIONES IF EXISTS;");
		sentencias.addElement("DROP TABLE TIPOS_EVENTO IF EXISTS;");
		sentencias.addElement("DROP TABLE CITAS_TUTORES IF EXISTS;");
		
		sentencias.addElement("DROP TABLE OBSERVACION_ESTUDIANTES IF EXISTS;");
		sentencias.addElement("DROP TABLE OBSERVACIONES IF EXISTS;");
		sentencias.addElement("DROP TABLE IS_ESTUDIANTES IF EXISTS;");
		sentencias.addElement("DROP TABLE SUCESOS IF EXISTS;");

		sentencias.addElement("DROP TABLE EE_ESTUDIANTES IF EXISTS;");
		sentencias.addElement("DROP TABLE EVALUACIONES_EVALUABLES IF EXISTS;");
		sentencias.addElement("DROP TABLE EVALUABLES IF EXISTS;");
		sentencias.addElement("DROP TABLE FALTAS IF EXISTS;");

		sentencias.addElement("DROP TABLE ESTUDIANTE_MATERIACLASE IF EXISTS;");
		sentencias.addElement("DROP TABLE ESTUDIANTES IF EXISTS;");

		sentencias.addElement("DROP TABLE CURSO IF EXISTS;");
		sentencias.addElement("DROP TABLE MATERIA_CLASE IF EXISTS;");
		sentencias.addElement("DROP TABLE CLASES IF EXISTS;");
		sentencias.addElement("DROP TABLE PROFESORES IF EXISTS;");
		sentencias.addElement("DROP TABLE UH_SEMANA IF EXISTS;");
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
