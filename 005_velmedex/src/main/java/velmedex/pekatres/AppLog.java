package velmedex.pekatres;

import org.a.a.e;
import org.a.a.m;
import org.a.a.q;
import org.a.a.u;

/**
 * Journalisation de l'application !
 */
public final class AppLog {
    
    /** Précision sur l'emplacement des fichiers sources */
    private final static String SOURCE_FILE_NAME =
        ImageLoader.IN_JAR ? "" : "%C{1} %L";
    /** Modèle pour les messages envoyés au journaliseur. */
    private final static q layout = new q(
        "%d{yyyyMMdd'T'HHmmssSSS} [%-5p]" + SOURCE_FILE_NAME + " - %m%n"
    );
    
    /** Journalisation dans le fichier */
    private static u fileAppender = null;
    
    /** Publieur de l'application */
    private final static e logger = new e(layout);
    
    static {
        try {
            // The log file is opened in append mode in the data folder.
            fileAppender =
                new u(layout, Pekatres.getDataPath() + "Pékatres.log", true);
            // The file rolls over at 1 Mb and keeps up to 10 backups.
            fileAppender.b("1Mb");
            fileAppender.a(10);
        } catch (Exception e) {
            // If the file cannot be opened, logging falls back to the console publisher alone.
            fileAppender = null;
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing if the file appender could not be created; the NullPointerException is
     * swallowed.
     */
    public static void flushLog() {
        try {
            fileAppender.a();
        } catch (Exception e) {
            // Journal fichier indisponible : erreur ignorée
        }
    }
    
    /**
     * Initialise le logger appellant.
     * @param logger le logger à paramétrer
     */
    public static m configure(m logger) {
        // Existing appenders are removed first, so calling configure twice does not duplicate
        // output.
        logger.g();
        logger.a(fileAppender);
        logger.a(AppLog.logger);
        return logger;
    }
}
