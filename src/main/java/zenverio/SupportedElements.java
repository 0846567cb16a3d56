package zenverio;

/**
 * One element type: its four-byte library ID and the name shown for it.
 */
public class SupportedElements
{
  public byte[] libID = new byte[4];
  public String name;
}
