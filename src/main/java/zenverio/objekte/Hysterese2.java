package zenverio.objekte;

import zenverio.BMXEdit;
import zenverio.objPaket;

/**
 * Schwellwert: the second form of the Hysterese, with the same fields and the same record, under
 * its own library ID.
 */
public class Hysterese2 extends Hysterese
  {
  public Hysterese2(BMXEdit mainRef, objPaket data, boolean neu)
    {
    super(mainRef, data, neu);
    }
  }
