package velmedex.file;

import java.util.Arrays;

/**
 * Organise la description des octets de façon logique.
 */

final class Directory
{
  private Directory next = null;
  private Record[] entries;

  /**
   * Constructeur vide et par défaut.
   */
   
  public Directory() {
    entries = new Record[0];
  }
  
  /**
   * Reconstitue le répertoire depuis les octets du fichier.
   */

  public Directory(byte[] description, int startAt)
  {
    int link, records;

    if ((link = ((description[startAt] & 0xff) << 24) | // lien vers le répertoire suivant...
                ((description[startAt + 1] & 0xff) << 16) |
                ((description[startAt + 2] & 0xff) << 8) |
                (description[startAt + 3] & 0xff)) != 0)
      next = new Directory(description, link);

    records = ((description[startAt + 4] & 0xff) << 8) |// ...nombre d'enregistrements ensuite
               (description[startAt + 5] & 0xff);
    {
      int[] begin = new int[records];

      for (int scan = 0; scan < records; scan++)
      {
        begin[scan] = ((description[startAt + 6 + (scan << 3)] & 0xff) << 24) | 
                      ((description[startAt + 7 + (scan << 3)] & 0xff) << 16) |
                      ((description[startAt + 8 + (scan << 3)] & 0xff) << 8) |
                      (description[startAt + 9 + (scan << 3)] & 0xff);
      }

      int[] sorted = begin.clone();
      int limit = (link != 0) ? link : description.length;

      Arrays.sort(sorted); // classe par ordre croissant d'emplacement des données

      this.entries = new Record[records];
      {
        Record place;
        byte[] piece;
        
        for (int scan = 0; scan < records - 1; scan++)
        {
          piece = new byte[endOf(begin, sorted, scan, limit) - begin[scan]];

          System.arraycopy(description, begin[scan], piece, 0, piece.length);
          place = new Record(((description[startAt + 6 + 5 + (scan << 3)] & 0xff) << 16) |
                                  ((description[startAt + 6 + 6 + (scan << 3)] & 0xff) << 8) |
                                  (description[startAt + 6 + 7 + (scan << 3)] & 0xff),
                             description[startAt + 6 + 4 + (scan << 3)],
                             piece);
          this.entries[scan] = place;
        }

        // le dernier enregistrement s'étend jusqu'à la page suivante, au répertoire suivant ou à la fin des octets fournis

        if (records > 0)
        {
          piece = new byte[endOf(begin, sorted, records - 1, limit) - begin[records - 1]];
          System.arraycopy(description, begin[records - 1], piece, 0, piece.length);
          place = new Record(((description[startAt + 6 + 5 + ((records - 1) << 3)] & 0xff) << 16) |
                                    ((description[startAt + 6 + 6 + ((records - 1) << 3)] & 0xff) << 8) |
                                    (description[startAt + 6 + 7 + ((records - 1) << 3)] & 0xff),
                             description[startAt + 6 + 4 + ((records - 1) << 3)],
                             piece);
          this.entries[records - 1] = place;
        }
      }
    }
  }

  /**
   * Donne l'emplacement de fin des données de l'enregistrement indiqué.
   */

  private static int endOf(int[] begin, int[] sorted, int scan, int limit)
  {
    int rank = 0;

    for (int other = 0; other < begin.length; other++)
      if (begin[other] < begin[scan] || (begin[other] == begin[scan] && other < scan))
        rank++;

    return (rank + 1 < sorted.length) ? sorted[rank + 1] : limit;
  }

  /**
   * Fournit l'enregistrement choisi par position dans la liste.
   * Une exception est déclenchée lorsque le numéro est invalide, ou n'existe
   * pas.
   * @param index numéro de l'enregistrement à atteindre.
   */
   
  public final Record getRecord(int index) throws FileFormatException
  { 
    Directory scan = this;

    while (index >= scan.entries.length)
    {
      if (scan.next == null)
        throw new FileFormatException("Enregistrement innexistant !");
      else
      {
        index -= scan.entries.length;
        scan = scan.next;
      }
    }

    return scan.entries[index];
  }
  
  /**
   * Fournit sous forme d'octets le répertoire considéré.
   */

  public final byte[] serialize(int emplacement)
  {
    int header = 6; // ajoute l'entête...
    byte[] result;

    for (int scan = 0; scan < this.entries.length; scan++)
    {
      header += this.entries[scan].data.length + // ...la longueur de l'enregistrement...
                8; // ...et aussi la longueur de la partie descriptive
    }
    if (header == 6) // répertoire vide
      header = 8;

    result = new byte[header];

    if (this.next != null) // attribue le lien éventuel vers le répertoire suivant
    {
      int jump = emplacement + header;

      result[0] = (byte) (jump >>> 24);
      result[1] = (byte) (jump >> 16);
      result[2] = (byte) (jump >> 8);
      result[3] = (byte) (jump);
    }
    result[4] = (byte) ((this.entries.length >> 8));
    result[5] = (byte) (this.entries.length);
    
    {
      int start = emplacement + 6 + (this.entries.length << 3);

      for (int scan = 0; scan < this.entries.length; scan++)
      {
        result[6 + (scan << 3)] = (byte) (start >>> 24); // emplacement des données
        result[7 + (scan << 3)] = (byte) (start >> 16);
        result[8 + (scan << 3)] = (byte) (start >> 8);
        result[9 + (scan << 3)] = (byte) (start);

        result[10 + (scan << 3)] = this.entries[scan].kind; // type de contenu

        result[13 + (scan << 3)] = (byte) 0x00;
        result[12 + (scan << 3)] = (byte) 0x00;
        result[11 + (scan << 3)] = (byte) 0x00;

        System.arraycopy(this.entries[scan].data, 0, result, start - emplacement, this.entries[scan].data.length);
        start += this.entries[scan].data.length;
      }
    }

    if (this.next != null) // transfère les octets suivant s'il y au moins une autre page
    {
      byte[] rest = next.serialize(emplacement + result.length);
      byte[] joined = new byte[result.length + rest.length];

      System.arraycopy(result, 0, joined, 0, result.length);
      System.arraycopy(rest, 0, joined, result.length, rest.length);
      result = joined;
    }
    
    return result;
  }
}
