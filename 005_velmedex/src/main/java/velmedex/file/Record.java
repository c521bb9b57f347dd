package velmedex.file;

/**
 * Enregistrement détaillé, en elle-même simple pile d'octets.
 */

final class Record
{
  byte kind = 0;
  byte[] data;
  int position = 0;

  /**
   * Unique constructeur.
   * @param caracteristic nombre identifiant le type de contenu.
   * @param table liste des octets à traiter.
   */
   
  public Record(int caracteristic, byte kind, byte[] table) {
    this.kind = kind;
    this.data = table;
  }
}
