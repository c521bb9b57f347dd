package velmedex.pecs;

import org.common.core.util.CryptoUtil;
import velmedex.serial.SerialStream;
import velmedex.serial.StreamException;
import velmedex.rng.RandomException;
import velmedex.rng.cipher.CipherException;
import velmedex.rng.cipher.ModularGenerator;
import velmedex.rng.cipher.XorStream;
import velmedex.date.DateTime;

/**
 * Procède à la distribution des paquets, en s'appuyant sur l'établissement
 * d'une connexion continue.
 */

public final class PecsProtocol
{
  static
  {
    int[] rates = { 9600, 19200, 38400, 57600, 115200 };
  }
      
  private static int shortTimeout = 200;
  private static int longTimeout = 400;

  private SerialStream connection;
  private XorStream session;

  private final byte[] sendBuffer = new byte[256];
  private final byte[] receiveBuffer = new byte[256];

  /**
   * Constructeur par défaut. Prépare l'usage d'un flux donné, qui doit
   * correspondre à un port de communication ouvert.
   * @param stream flux de communiction série.
   */

  public PecsProtocol(SerialStream stream) {
    this.connection = stream;
  }

  /**
   * Ouvre le lien série avec le microcontrôleur. Si besoin, démarre la
   * connexion chiffrée définie.
   * @param initializer initialisation du générateur si la graine n'est pas
   * nulle, ou zéro pour une séance sans chiffrement.
   */

  public final void connect(int initializer) throws StreamException,
      CipherException, RandomException
  {
    int received;

    this.connection.open();

    if (initializer != 0)
    {
      ModularGenerator generator = new ModularGenerator(initializer);
      long exponent = generator.nextValue(); // choisit l'élément commun représentatif

      sendBuffer[0] = (byte) 0x04;
      sendBuffer[1] = (byte) 0x04;
      sendBuffer[2] = (byte) ((exponent >> 24) & 0xff);
      sendBuffer[3] = (byte) ((exponent >> 16) & 0xff);
      sendBuffer[4] = (byte) ((exponent >> 8) & 0xff);
      sendBuffer[5] = (byte) (exponent & 0xff);
      this.connection.write(sendBuffer, 0, 6);

      if (((received = connection.read(sendBuffer, 0, sendBuffer.length, longTimeout)) != 6) ||
          (sendBuffer[0] != (byte) 0x04))
        throw new StreamException("Connection interrompue");

      exponent = ((sendBuffer[2] << 24) & 0xff000000L) |
                 ((sendBuffer[3] << 16) & 0xff0000) |
                 ((sendBuffer[4] << 8) & 0xff00) |
                 (sendBuffer[5] & 0xff);
      this.session = new XorStream(generator.powerFrom(exponent));

      DateTime.sleep(100); // courte pause après l'échange des clés
    }
  }

  /**
   * Referme le lien ouvert avec le microcontrôleur, pour rendre l'accès
   * disponible à autre chose.
   */

  public final void disconnect() throws StreamException {
    this.connection.close();
  }

  /**
   * Ordonne l'arrêt immédiat du microcontrôleur. La connexion sera
   * en effet perdue obligatoirement.
   */

  public final void shutdown() throws PecsException, StreamException
  {
    sendBuffer[0] = (byte) 0x0c;
    sendBuffer[1] = (byte) 0x00;
        
    this.transact(shortTimeout);
  }

  /**
   * Effectue la communication chiffrée avec l'appareil, en respectant
   * strictement la définition. Répète l'envoi jusqu'à trois fois tant que
   * la réponse est absente ou négative.
   * @param timeout temps d'attente maximum de la réponse.
   */

  private void transact(int timeout) throws PecsException, StreamException
  {
    int received = 0; // valeur sans importance, qui va être réévaluée

    if (session != null)
      session.applyKeystreamAt(sendBuffer, 2, sendBuffer[1] & 0xff);

    for (int tentative = 0; tentative < 3; tentative++)
    {
      this.connection.write(sendBuffer, 0, 2 + (sendBuffer[1] & 0xff));

      if (((received = this.connection.read(receiveBuffer, 0,
                                     receiveBuffer.length, timeout)) != 0) &&
          ((received != 1) || (receiveBuffer[0] != (byte) 0x15))) // NAK
        break;
    }

    if (received == 0)
      throw new PecsException("Timeout !");
    else if ((received == 1) && (receiveBuffer[0] == (byte) 0x15))
      throw new PecsException("Erreur de communication !");

    if (session != null)
      session.applyKeystreamAt(receiveBuffer, 2, receiveBuffer[1] & 0xff);

    if (!((received == (receiveBuffer[1] & 0xff) + 2) &&
         (receiveBuffer[0] == sendBuffer[0])))
      throw new PecsException("Réponse invalide pecs (" + received + "/" +
                              CryptoUtil.dump(receiveBuffer, 0, received) +
                              ")");
  }

  /**
   * Interroge l'appareil et renvoie la valeur portée par les trois octets
   * de la réponse.
   */

  public final int readSerial(int value) throws PecsException, StreamException
  {
    sendBuffer[0] = (byte) 0x09;
    sendBuffer[1] = (byte) 0x03; // le "pPK" sert à identifier l'action
    sendBuffer[2] = (byte) 'p';
    sendBuffer[3] = (byte) 'P';
    sendBuffer[4] = (byte) 'K';

    this.transact(shortTimeout);
    return ((receiveBuffer[2] << 16) & 0xff0000) |
           ((receiveBuffer[3] << 8) & 0xff00) |
           (receiveBuffer[4] & 0xff);
  }

  /**
   * Transmet le code demandé en chiffrant l'ensemble des octets.
   * Renvoie l'état indiqué par l'appareil, 1 pour un simple acquittement,
   * ou 0 pour toute autre réponse.
   * @param code chaîne de caractères '0' à '9' et 'A' à 'D', qui doit
   * être traduite de manière à pouvoir être transmise.
   */

  public final int sendCode(String code) throws PecsException, StreamException
  {
    sendBuffer[0] = (byte) 0x05;
    sendBuffer[1] = (byte) code.length();

    {
      byte[] extract = new byte[code.toCharArray().length]; // tableau à conserver avant de chiffrer
      
      for (int scan = extract.length - 1; scan >= 0; scan--) // transfère et convertit les octets
      {
        if ((code.toCharArray()[scan] >= '0') && (code.toCharArray()[scan] <= '9'))
          extract[scan] = (byte) (code.toCharArray()[scan] - '0');
        else if ((code.toCharArray()[scan] >= 'A') && (code.toCharArray()[scan] <= 'D'))
          extract[scan] = (byte) (code.toCharArray()[scan] - 'A' + 10);
        else if ((code.toCharArray()[scan] >= 'a') && (code.toCharArray()[scan] <= 'd'))
          extract[scan] = (byte) (code.toCharArray()[scan] -'a' + 10);
      }
      if (session != null)
        extract = session.applyKeystream(extract); // chiffre
      
      for (int scan = extract.length - 1; scan >= 0; scan--)
        sendBuffer[scan + 2] = extract[scan];

      this.connection.write(sendBuffer, 0, 2 + extract.length);
    }

    int received =
      this.connection.read(receiveBuffer, 0, receiveBuffer.length, longTimeout);

    if ((received == 3) || (received == 2))
    {
      if ((received == 3) && (receiveBuffer[0] == (byte) 0x05) &&
          (receiveBuffer[1] == (byte) 0x01))
      {
        if ((session != null) && ((receiveBuffer[2] < 0) || (receiveBuffer[2] > 2)))
          session.applyKeystreamAt(receiveBuffer, 2, 1);
        return receiveBuffer[2];
      }
      else if ((received == 2) && (receiveBuffer[0] == (byte) 0x06) &&
               (receiveBuffer[1] == (byte) 0x00))
      {
        return 1;
      }
      else
        return 0;
    }
    else
      throw new PecsException("Réponse invalide (" +
                              CryptoUtil.dump(receiveBuffer, 0, received) + ")");
  }

  /**
   * Contrôle le lien qui fonctionne avec l'appareil, en l'invitant à
   * répondre lorsqu'il comprend.
   */

  public final boolean ping() throws PecsException, StreamException
  {
    sendBuffer[0] = (byte) 0x0d;
    sendBuffer[1] = (byte) 0x00;

    this.transact(shortTimeout);
    return (sendBuffer[0] == (byte) 0x0d) && (sendBuffer[1] == (byte) 0x00);
  }
  
  /**
   * Transmet et vérifie la transmission d'un lot d'octets, sous réserve que
   * le flux ne se brise pas. La réponse d'un octet est lue dans le tampon
   * d'émission.
   * @param block octets à pousser.
   * @param timeout non utilisé, le délai d'attente est fixe.
   */

  public final boolean sendBlock(byte[] block, int timeout)
      throws PecsException, StreamException
  {
    int received;
    
    connection.write(block, 0, block.length);
    if ((received = connection.read(sendBuffer, 0, sendBuffer.length, 5)) == 0)
      throw new PecsException("Pas de réponse !");
    else if (received != 1)
      throw new PecsException("Réponse invalide (" +
                              CryptoUtil.dump(sendBuffer, 0, received) +
                              ")");
    if (sendBuffer[0] == (byte) 0x06)
      return true;
    else
      return false;
  }

  /**
   * Lit et restitue le contenu de l'espace mémoire demandé.
   * @param memories index de la mémoire concernée.
   * @param address adresse de départ relative à la zone.
   * @param length longueur de l'espace à lire.
   */

  public final byte[] readMemory(int memories, int address, int length)
    throws PecsException, StreamException
  {
    byte[] result = new byte[length];
    int blockSize;

    for (int attempt = 0; attempt < length; attempt += blockSize)
    {
      byte[] block;
      
      blockSize = ((length - attempt) < 128) ? length - attempt : 127;
      block = this.readBlock(memories, address + attempt, blockSize);

      for (int scan = 0; scan < block.length; scan++)
        result[attempt + scan] = block[scan];
    }

    return result;
  }

  /**
   * Procède à la lecture d'un morceau donné de la mémoire, par lots d'au
   * plus 127 octets.
   * @param memories index de la mémoire concernée.
   * @param address adresse de départ relative à la zone.
   * @param length longueur de l'espace à lire.
   */

  private byte[] readBlock(int memories, int address, int length)
    throws PecsException, StreamException
  {
    byte[] result;

    if (length > 0)
    {
      sendBuffer[0] = (byte) 0x07;
      sendBuffer[1] = (byte) 0x06;
      sendBuffer[2] = (byte) memories;
      sendBuffer[3] = (byte) (address >>> 24);
      sendBuffer[4] = (byte) (address >> 16);
      sendBuffer[5] = (byte) (address >> 8);
      sendBuffer[6] = (byte) address;
      sendBuffer[7] = (byte) length;

      this.transact(shortTimeout);

      result = new byte[receiveBuffer[1] & 0xff];
      for (int scan = 0; scan < result.length; scan++)
        result[scan] = receiveBuffer[scan + 2];
    }
    else
      result = new byte[0];

    return result;
  }

  /**
   * Ecrit le contenu de l'espace mémoire demandé.
   * @param memories index de la mémoire concernée.
   * @param address adresse de départ de la plage.
   * @param block octets à transférer.
   */

  public final void writeMemory(int memories, int address, byte[] block)
    throws PecsException, StreamException {
      this.writeMemory(memories, address, block, shortTimeout);
  }

  /**
   * Ecrit le contenu demandé dans la mémoire de travail, par lots de vingt
   * octets. Surcharge permettant de préciser le délai d'attente des blocs.
   * @param memories index de la mémoire concernée.
   * @param address adresse de départ de la plage.
   * @param block octets à transférer.
   * @param timeout durée maximale d'attente de chaque morceau.
   */

  public final void writeMemory(int memories, int address, byte[] block, int timeout)
    throws PecsException, StreamException
  {
    int size;

    for (int produced = 0; produced < block.length; produced += size)
    {
      size = ((block.length - produced) < 20) ? block.length - produced : 20;
      byte[] transferred = new byte[size];

      for (int scan = 0; scan < size; scan++)
        transferred[scan] = block[produced + scan];

      this.writeBlock(memories, address + produced, transferred, timeout);
    }
  }

  /**
   * Ecrit un paquet d'octets en accord avec le protocole...
   * @param memories index de la mémoire concernée.
   * @param area tableau représentatif des octets à transférer physiquement.
   * @param timeout durée maximale d'attente de la réponse.
   */

  private void writeBlock(int memories, int address, byte[] area, int timeout)
    throws PecsException, StreamException
  {
    if (area.length > 0)
    {
      sendBuffer[0] = (byte) 0x08;
      sendBuffer[1] = (byte) (5 + area.length);
      sendBuffer[2] = (byte) memories;
      sendBuffer[3] = (byte) (address >>> 24);
      sendBuffer[4] = (byte) (address >> 16);
      sendBuffer[5] = (byte) (address >> 8);
      sendBuffer[6] = (byte) address;
      for (int scan = 0; scan < area.length; scan++)
        sendBuffer[scan + 7] = area[scan];

      this.transact(timeout);
      if (receiveBuffer[2] != (byte) 0x06)
        throw new PecsException("Erreur lors de l'écriture en mémoire !");
    }
  }
}
