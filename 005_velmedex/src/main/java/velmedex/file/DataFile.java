package velmedex.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import velmedex.date.DateTime;

/**
 * Organise les données selon une structure relativement fixe.
 * Les informations contenues dans un fichier de l'organiseur sont extraites
 * et organisées dans cet objet.
 */

public final class DataFile
{
  private static DateTime epoch;
  
  static
  {
    try {
      epoch = new DateTime(0, 0, 1, 1, 1970);
    } catch (Exception ex) {
      // total surprise
    }
  }
  
  // informations concernant le fichier qui donne accès à ces données
  private String title = "";
  private String path = "";

  // données descriptives des attributs de la base
  private short flags = 0;
  private short unitSize = 0;
  private DateTime pageIndex = null;
  private DateTime blockIndex = null;
  private DateTime extraIndex = null;
  private int checksum = 0;

  // descripteurs nécessaires pour les accès aux données
  private String dataTag;
  private String signature;

  // emplacement des données
  private Directory records;
  
  private int currentPage =  -1; // la page doit être sélectionnée par l'utilisateur
  
  /**
   * Ouvre le fichier et prépare son exploitation. Si le fichier n'existe pas,
   * ses structures internes sont créées et valorisées.
   * @param fileTitle description du fichier de données.
   */
  
  public DataFile(String fileTitle) throws IOException, FileFormatException
  {
    File input = new File(fileTitle);

    if (input.exists())
    {
      FileInputStream stream = new FileInputStream(input);
      byte[] data = new byte[(int) input.length()];
      int readed;

      if ((readed = stream.read(data)) != data.length)
        throw new FileFormatException("Lecture du fichier incomplète !");
      stream.close();

      try {
        title = new String(data, 0, 32).trim();
        this.path = fileTitle;

        this.flags = (short) (((data[32] & 0xff) << 8) |
                              (data[33] & 0xff));
        this.unitSize = (short) (((data[34] & 0xff) << 8) |
                                (data[35] & 0xff));

        this.pageIndex = epoch.plusSeconds(((data[36] & 0xff) << 24) |
                                           ((data[37] & 0xff) << 16) |
                                           ((data[38] & 0xff) << 8) |
                                            (data[39] & 0xff));

        this.blockIndex = epoch.plusSeconds(((data[40] & 0xff) << 24) |
                                            ((data[41] & 0xff) << 16) |
                                            ((data[42] & 0xff) << 8) |
                                             (data[43] & 0xff));

        this.extraIndex = epoch.plusSeconds(((data[44] & 0xff) << 24) |
                                            ((data[45] & 0xff) << 16) |
                                            ((data[46] & 0xff) << 8) |
                                             (data[47] & 0xff));

        this.checksum = ((data[48] & 0xff) << 24) |
                        ((data[49] & 0xff) << 16) |
                        ((data[50] & 0xff) << 8) |
                         (data[51] & 0xff);

        this.dataTag = new String(data, 60, 4);
        this.signature = new String(data, 64, 4);

        this.records = new Directory(data, 72);
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new FileFormatException("Impossible d'interpréter les données (" +
                                       ex.getMessage() + ") !");
      }
    }
    else // le fichier n'existe pas : c'est une simple création nominale
    {
      this.title = fileTitle;
      this.path = fileTitle;

      this.flags = (short) 0x0808;
      this.unitSize = (short) 0;
      this.pageIndex = new DateTime();
      this.blockIndex = new DateTime();
      this.extraIndex = null;

      this.dataTag = "data";
      this.signature = "SpSp";
      this.records = new Directory();
    }
  }

  /**
   * Sauvegarde les informations disponibles dans ce fichier.
   */

  public final boolean save() throws FileFormatException
  {
    File output = new File(this.path);
    File temp = new File(this.path + ".tmp");
    FileOutputStream stream = null;

    try {
      stream = new FileOutputStream(temp);
      String aux;

      for (aux = this.title; aux.length() < 32; aux += '\0') ;
      stream.write(aux.substring(0, 32).getBytes()); // titre du fichier

      stream.write((this.flags >> 8) & 0xff);
      stream.write(this.flags & 0xff);

      stream.write((this.unitSize >> 8) & 0xff);
      stream.write(this.unitSize & 0xff);

      // Each date is kept in 4 bytes, as its seconds since 1970 cut to an int.
      int transfert;

      if (this.pageIndex == null)
        this.pageIndex = new DateTime();
      transfert = (int) this.pageIndex.secondsBetween(epoch);
      stream.write((transfert >>> 24));
      stream.write((transfert >> 16) & 0xff);
      stream.write((transfert >> 8) & 0xff);
      stream.write(transfert & 0xff);

      if (this.blockIndex == null)
        this.blockIndex = new DateTime();
      transfert = (int) this.blockIndex.secondsBetween(epoch);
      stream.write((transfert >>> 24));
      stream.write((transfert >> 16) & 0xff);
      stream.write((transfert >> 8) & 0xff);
      stream.write(transfert & 0xff);

      if (this.extraIndex == null)
        transfert = 0;
      else
        transfert = (int) this.extraIndex.secondsBetween(epoch);
      stream.write((transfert >>> 24));
      stream.write((transfert >> 16) & 0xff);
      stream.write((transfert >> 8) & 0xff);
      stream.write(transfert & 0xff);

      stream.write((this.checksum >>> 24));
      stream.write((this.checksum >> 16) & 0xff);
      stream.write((this.checksum >> 8) & 0xff);
      stream.write(this.checksum & 0xff);

      stream.write(new byte[8]); // octets réservés, laissés à zéro

      stream.write(this.dataTag.getBytes()); // identifiant des données
      stream.write(this.signature.getBytes()); // signature du créateur

      stream.write(new byte[4]); // autre marqueur non défini
      stream.write(this.records.serialize(72)); // écriture de la liste des objets...
      stream.close();
      stream = null;

      if (output.exists()) // suppression nécessaire du fichier
        output.delete();
      if (!temp.renameTo(output))
        throw new IOException("Renommage du fichier impossible !");
      
      return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new FileFormatException("Impossible de sauvegarder le fichier !");    
    } finally {
      if (stream != null)
        try { stream.close(); } catch (IOException e) { }
    }
  }

  /**
   * Fournit le nombre d'octets contenus dans la page courante.
   */

  public final int getPageSize() throws FileFormatException
  {
    return this.records.getRecord(this.currentPage).data.length;
  }

  /**
   * Lit des octets depuis la page courante. Choisit plus petite valeur
   * entre la taille du tableau de lecture fourni et le nombre d'octets
   * restant dans l'enregistrement courant.
   * @param area garantit la taille disponible lors de la lecture.
   */

  public final int read(byte[] area, int offset, int size) throws FileFormatException
  {
    Record select;
    int amount;

    select = this.records.getRecord(this.currentPage);
    amount = Math.min(Math.min(size, area.length - offset), select.data.length - select.position);
    System.arraycopy(select.data, select.position, area, offset, amount);
    select.position += amount;

    return amount;
  }

  /**
   * Positionne la page courante.
   * @param number numéro d'enregistrement concerné.
   */

  public final boolean selectPage(int number) throws FileFormatException
  {
    Record select;

    this.currentPage = number;
    select = this.records.getRecord(this.currentPage);
    
    select.position = 0;
    return true;
  }

  /**
   * Sauve automatiquement les données, avant de libérer les ressources
   * associées.
   */

  @Override
  public final void finalize()
  {
    try {
      if (this.records != null)
        save();
    } catch (Exception x) {
      x.printStackTrace();
    }
  }
}
