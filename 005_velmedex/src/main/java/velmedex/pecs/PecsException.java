package velmedex.pecs;

/**
 * Erreur survenue lors des échanges du protocole avec l'appareil.
 */

public final class PecsException extends Exception
{
  /**
   * Constructeur unique : il se contente d'appeler le constructeur de sa
   * classe mère.
   * @param message chaîne précisant les motifs de la création de cette
   * classe.
   */
   
  public PecsException(String message) {
    super(message);
  }
}
