package zenverio;

import java.util.Hashtable;

/**
 * The server's dial-out providers, slot by slot as the GetProviderList answers gave them.
 */
public class Provider
{
  Hashtable slots = new Hashtable();

  public void setItem(int index, String name)
  {
    slots.put(Integer.valueOf(index), name);
  }

  /**
   * Counts the slots that came back without a provider name.
   */
  public int getUninitializedCount()
  {
    int anzahl = 0;
    for (java.util.Enumeration e = slots.elements(); e.hasMoreElements(); )
    {
      if (((String) e.nextElement()).equals(""))
        anzahl++;
    }
    return anzahl;
  }
}
