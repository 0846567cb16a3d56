package de.evbelor.utils.bmx;

import tools.MyTools;

/**
 * One forwarding rule of the Anlagenkopplung: a telegram received on the group address "recv" is
 * passed on as the group address "repl". Raw form, 10 bytes: recv and repl as little-endian
 * words at 0 and 2, the rest reserved and zero. An address of 0 means none.
 */
public class bfrule
{
  private int recv = 0;
  private int repl = 0;

  public static int getRawSize()
  {
    return 10;
  }

  public void parseRaw(byte[] raw, int offset)
  {
    recv = MyTools.uB2I(raw[offset]) | (MyTools.uB2I(raw[offset + 1]) << 8);
    repl = MyTools.uB2I(raw[offset + 2]) | (MyTools.uB2I(raw[offset + 3]) << 8);
  }

  public byte[] getRaw()
  {
    byte[] raw = new byte[getRawSize()];
    System.arraycopy(MyTools.shortToByte(recv), 0, raw, 0, 2);
    System.arraycopy(MyTools.shortToByte(repl), 0, raw, 2, 2);
    return raw;
  }

  /**
   * Takes both addresses in 2- or 3-level notation; an empty text gives 0. A text that is no
   * single group address throws IllegalArgumentException.
   */
  public void parsePresentation(String recvText, String replText)
  {
    recv = parseAdresse(recvText);
    repl = parseAdresse(replText);
  }

  private static int parseAdresse(String text)
  {
    if (text.trim().equals(""))
      return 0;
    int[] adr = MyTools.strToInt(text);
    // strToInt ends the list with a 0, so a single address gives two entries.
    if (adr == null || adr.length != 2)
      throw new IllegalArgumentException("keine Gruppenadresse: " + text);
    return adr[0];
  }

  /**
   * "recv" or "repl" in 2-level notation; empty for an address of 0.
   */
  public String getPresentation(String welche)
  {
    return MyTools.intToZwei(welche.equals("recv") ? recv : repl);
  }

  public boolean isEmpty()
  {
    return recv == 0 && repl == 0;
  }
}
