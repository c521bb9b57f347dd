/*
 * Keeps one shared JDBC connection to an embedded HSQLDB file database in the application's data
 * path and hands it out through getConnection. When it opens, it probes for the PARAMETRES table
 * and builds the database from a bundled SQL script if the probe fails. It then opens the shared
 * connection, defragments it and runs step scripts up to structure version 3. close commits, shuts
 * HSQLDB down compacted and clears the field so that the next getConnection reopens it. Errors are
 * logged and also shown in Swing error dialogs.
 */
package velmedex.pekatres;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import velmedex.ui.MessageDialog;

/**
 * Database handling.
 */
public final class Database {

	/** Application logger */
	private final static org.apache.log4j.Logger log = AppLog.configure(org.apache.log4j.Logger.getLogger(new Throwable().getStackTrace()[0].getClassName()));
	/** Database connection singleton */
	private static Connection connection = null;
	/** Database URL */
	private static String url = null;
	
	// Loading database driver
	static {
		try {
			// Registers the HSQLDB JDBC driver with DriverManager. A failure here is only logged,
			// so later connection attempts fail inside their own error handling.
			Class.forName("org.hsqldb.jdbcDriver");
		} catch(Exception e) {
			log.log(org.apache.log4j.Level.ERROR,"Erreur lors du chargement du driver de BDD: " + e.getMessage());
		}
	}

	/** Get an active connection to the database */
	public final static synchronized Connection getConnection() throws SQLException {
		// Loops until an open connection exists. Each failed attempt logs, shows a modal dialog
		// and tries again, so the method returns only with an open connection and holds the class
		// lock until then.
		while(connection == null || connection.isClosed()) {
			try {
				log.log(org.apache.log4j.Level.INFO,"Tentative d'ouverture de la base de données...");
				url = "file:"+Pekatres.getDataPath()+"pekatresDB";
				if(!databaseExists()) {
					log.log(org.apache.log4j.Level.INFO,"Création de la base de données (initiale)...");
					MessageDialog dlg = new MessageDialog("<HTML><CENTER><H1>Initialisation de la base de donnée...<P>Veuillez patienter...");
					// Without a jar the name resolves relative to this class's package. In a jar
					// the leading slash makes it resolve from the classpath root.
					runScript((ImageLoader.IS_IN_JAR?"/":"")+"crebashsqldb.sql");
					dlg.setVisible(false);
					dlg.dispose();
				}	
				connection = DriverManager.getConnection("jdbc:hsqldb:" + url,"sa","");
				Statement st = connection.createStatement();
				// CHECKPOINT DEFRAG is HSQLDB's command to checkpoint and rewrite its data file,
				// and it runs on every open.
				st.executeQuery("CHECKPOINT DEFRAG;");
				st.close();
				// The field must be assigned before this call, because readVersion reads the
				// static connection rather than taking one as an argument.
				upgradeDatabase();
				log.log(org.apache.log4j.Level.INFO,"Base de données ouverte.");
			} catch(Exception e) {
				log.log(org.apache.log4j.Level.ERROR,"Serveur de base de données introuvable: " + e.getMessage());
				JOptionPane.showMessageDialog(null,"Serveur de base de données introuvable: " + e.getMessage(),"Configuration de la base de données",JOptionPane.ERROR_MESSAGE);
				connection = null;
			}
		}
		return connection;
	}

	/** Close database */
	public final static void close() throws SQLException {
		// Does nothing when no connection is open, so repeated calls and the call from finalize
		// have no effect.
		if(connection != null && !connection.isClosed()) {
			log.log(org.apache.log4j.Level.INFO,"Fermeture de la base de données...");
	        Statement st = connection.createStatement();
			st.executeQuery("COMMIT;");
	        // COMMIT keeps pending work, and SHUTDOWN COMPACT makes HSQLDB close and compact its
	        // files before the JDBC connection itself is closed.
	        st.executeQuery("SHUTDOWN COMPACT;");			
			connection.close();
			connection = null;
	        System.gc();

		}
	}
	
	/** Destructor */
	public final void finalize() {
		try {
			close();
		} catch(Exception e) {
			// Ignored
		}
	}
	
	/**
	 * Checks if the database exists or not.
	 * @return true if the database exists, false otherwise.
	 */
	private final static boolean databaseExists() {
		
		try {
			Connection trycon = null;
			try {
				// A failed connect is reported as the database being already open, and the process
				// exits with status -1 instead of returning.
				trycon = DriverManager.getConnection("jdbc:hsqldb:" + url,"sa","");
			}
			catch(Exception e) {
				log.log(org.apache.log4j.Level.FATAL,"Impossible d'acceder à la base de données (Vérifiez qu'elle n'est pas déjà ouverte): " + e.getMessage());
				JOptionPane.showMessageDialog(null,"Impossible d'acceder à la base de données !\nVérifiez qu'elle n'est pas déjà ouverte.","Ouverture de la base de données",JOptionPane.ERROR_MESSAGE);
                System.exit(-1);
            }
			try {
				Statement st = trycon.createStatement();
				// Existence is judged only by this query: any exception, such as a missing
				// PARAMETRES table, makes the method return false.
				st.executeQuery("SELECT COUNT(*) FROM PARAMETRES;");
			} finally {
				trycon.close();
			}
		}
		catch(Exception e) {
				log.log(org.apache.log4j.Level.INFO,"La base de donnée n'existe pas.");
				return false;
		}
		log.log(org.apache.log4j.Level.INFO,"La base de donnée existe déjà.");		
		return true;
	}

	/**
	 * Runs a SQL script.
	 * @param script name of the script (internal resource).
	 * @throws IOException if the script cannot be read.
	 * @throws SQLException if the database cannot be accessed.
	 */
	private final static synchronized void runScript(String script) throws IOException, SQLException {

		Connection crecon = DriverManager.getConnection("jdbc:hsqldb:" + url,"sa","");
		BufferedReader rdr = null;
		try {
		Statement crest = crecon.createStatement();
		log.log(org.apache.log4j.Level.INFO,"Execution du script " + script);
		rdr = new BufferedReader(new InputStreamReader(Database.class.getResourceAsStream(script)));
		boolean done = false;
		while(! done) {
			String command = "";
			String line;
			// A command ends with ';' and may span several lines
			while(!command.endsWith(";") && !done) {
				done = (line = rdr.readLine()) == null;
				if(!done && !line.startsWith("/*") && !line.startsWith("//")) {
					command += line;
				}
			}
			try {
				// A failing command is logged and skipped, and the script continues. At end of
				// input, whatever text has been gathered is still executed.
				crest.executeUpdate(command);
			} catch(SQLException e2) {
				log.log(org.apache.log4j.Level.ERROR,"Erreur (" + e2.getMessage() + ") lors de l'execution de la ligne: " + command);
			}
		}
		crest.executeQuery("COMMIT;");
		crest.close();
		} finally {
			if(rdr != null) {
				rdr.close();
			}
			crecon.close();
		}

	}
	
	/**
	 * Get current database structure version.
	 * @return the version of the database structure.
	 * @throws Exception if an error occurs while reading the structure version.
	 */
	private final static synchronized int readVersion() throws Exception {
		
		Statement st = connection.createStatement();
		// MAX returns one row even when no row matches; its value is then SQL NULL, which wasNull
		// detects and turns into an exception that upgradeDatabase reports.
		ResultSet rs = st.executeQuery("SELECT MAX(VALUE_I) FROM PARAMETRES WHERE LIBELLE = 'STRUCT_VERSION';");
		rs.next();
		int version = rs.getInt(1);
		if(rs.wasNull()) {
			st.close();
			throw new Exception();
		}
		st.close();
		log.log(org.apache.log4j.Level.INFO,"La base de données est en version " + version);
		return version;
		
	}

	/**
	 * Upgrades the database to the latest version.
	 */
	private final static synchronized void upgradeDatabase() {
		MessageDialog dlg = null;
		try {
			int version = readVersion();
			// Scripts run one step at a time from the stored version, each on its own connection
			// through runScript. Version 1 runs 1To2.sql and then 2To3.sql, with a leading '/'
			// when in a jar.
			if(version != 3) {
				log.log(org.apache.log4j.Level.INFO,"Mise à jour de la base de données...");
				dlg = new MessageDialog("<HTML><CENTER><H1>Mise à jour de la base de donnée...<P>Veuillez patienter...");
				dlg.setVisible(true);
				for(int i = version; i < 3; i++) {
				    String name = (ImageLoader.IS_IN_JAR?"/":"") + i +"To" + (i + 1) + ".sql";
				    runScript(name);
				}
			}
			log.log(org.apache.log4j.Level.INFO,"La base de donnée est à jour.");
		} catch(Exception e) {
			log.log(org.apache.log4j.Level.ERROR,"Impossible de mettre à jour la base de données: " + e.getMessage());
			JOptionPane.showMessageDialog(null,"Impossible de mettre à jour la base de données: " + e.getMessage(),"Mise à jour de la base de données",JOptionPane.ERROR_MESSAGE);
		} finally {
			if(dlg != null) {
				dlg.setVisible(false);
				dlg.dispose();
			}
		}
		return;
		
	}
	
}
