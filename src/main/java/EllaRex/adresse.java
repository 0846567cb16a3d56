package EllaRex;

/**
 * A timestamp, two status bytes and a 16-byte value.
 */
class adresse
{
  public double zeit;         //Zeitstempel;
  public byte[] status = new byte[2];       //Groesse muss durch andere klasse gearbeitet werden
  public byte[] wert = new byte[16];       //Groesse muss durch andere klasse gearbeitet werden
}
