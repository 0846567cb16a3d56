/*
 * Telegram record: an address, two status bytes and sixteen value bytes.
 */
package EllaRex;

public class teleItem  {
    public int adresse;
    public byte[] status=new byte[2];
    public byte[] wert=new byte[16];
}
