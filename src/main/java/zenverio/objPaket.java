package zenverio;

/**
 * One service as the server stores it: the four-byte library ID, the 16-byte name, the parameter
 * block and the group addresses of its address slots, already turned into text.
 */
public class objPaket
{
  public byte[] libID = new byte[4];
  public byte[] name = new byte[16];
  public byte[] param;
  /**
   * One entry per 28-byte address slot; szene has the most, 3 fixed slots and 28 outputs.
   */
  public String[] adresse = new String[3 + 28];
  public int adrAnzahl = 0;
}
