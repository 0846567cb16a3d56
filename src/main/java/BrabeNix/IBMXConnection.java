/*
 * Callbacks through which Connection passes parsed server replies, one call per reply packet, plus
 * the frame that owns its error dialogs.
 */
package BrabeNix;

import zenverio.objPaket;

import java.awt.Frame;

public interface IBMXConnection
{
  /**
   * Called for each GetAutoItem reply, always with neu false.
   */
  public void showObjekt(objPaket objPaket, boolean neu);
  public void addObjekt(byte[] libID, String name);
  public Frame getFrame();
  public void elementIncoming(byte[] libID, String name);
  public void systemTimeIncoming(String date);
  public void providerIncoming(int index, String name);
}
