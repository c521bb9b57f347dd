package velmedex.pekatres;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Journalisation de l'application !
 */
public final class AppLog {
    
    /** Précision sur l'emplacement des fichiers sources */
    private final static String SOURCE_FILE_NAME =
        ImageLoader.IS_IN_JAR ? "" : "%C{1} %L";
    /** Modèle pour les messages envoyés au journaliseur. */
    private final static PatternLayout layout = new PatternLayout(
        "%d{yyyyMMdd'T'HHmmssSSS} [%-5p]" + SOURCE_FILE_NAME + " - %m%n"
    );
    
    /** Journalisation dans le fichier */
    private static RollingFileAppender fileAppender = null;
    
    /** Publieur de l'application */
    private final static ConsoleAppender logger = new ConsoleAppender(layout);
    
    static {
        try {
            // The log file is opened in append mode in the data folder.
            fileAppender =
                new RollingFileAppender(layout, Pekatres.getDataPath() + "Pékatres.log", true);
            // The file rolls over at 1 Mb and keeps up to 10 backups.
            fileAppender.setMaxFileSize("1Mb");
            fileAppender.setMaxBackupIndex(10);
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
            fileAppender.close();
        } catch (Exception e) {
            // Journal fichier indisponible : erreur ignorée
        }
    }
    
    /**
     * Initialise le logger appellant.
     * @param logger le logger à paramétrer
     */
    public static Logger configure(Logger logger) {
        // Existing appenders are removed first, so calling configure twice does not duplicate
        // output.
        logger.removeAllAppenders();
        logger.addAppender(fileAppender);
        logger.addAppender(AppLog.logger);
        return logger;
    }
}
