package velmedex.file;

/**
 * Cette classe dérive directement de la classe Exception, en s'attachant
 * aux données binaires des fichiers de données. Utile pour identifier les
 * erreurs sortant du cadre de la définition.
 */

public final class FileFormatException extends Exception
{
  /**
   * Constructeur unique. Passe la description en paramètre à la bibliothèque
   * standard [java.lang.Exception].
   */
   
   public FileFormatException(String message) {
      super(message);
   }
}
