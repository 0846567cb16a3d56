package zenverio;

import java.awt.Panel;
import java.io.BufferedOutputStream;

/**
 * Base of the service editors. Each one shows its fields in a panel, writes its record to the
 * server with saveData and rewrites its group addresses for the other notation.
 */
public abstract class objekt
{
  /**
   * Names of the EIS types. The editors put them into choices in their own order and store the
   * choice index as the type code.
   */
  public static final String EIS0_TXT = "kein EIS-Typ";
  public static final String EIS1_TXT = "EIS 1 (Schalten)";
  public static final String EIS2_TXT = "EIS 2 (Dimmen)";
  public static final String EIS3_TXT = "EIS 3 (Uhrzeit)";
  public static final String EIS4_TXT = "EIS 4 (Datum)";
  public static final String EIS5_TXT = "EIS 5 (Gleitkomma)";
  public static final String EIS6_TXT = "EIS 6 (Relativwert)";
  public static final String EIS8_TXT = "EIS 8 (Zwangsf\u00fchrung)";
  public static final String EIS9_TXT = "EIS 9 (IEEE-Gleitkomma)";
  public static final String EIS10_TXT = "EIS 10 (16-Bit-Wert)";
  public static final String EIS11_TXT = "EIS 11 (32-Bit-Wert)";

  /**
   * The window that holds the editor: BMXEdit, or the runtime's ServiceEditFrame.
   */
  protected IBMXEdit mainRef;

  public abstract void buildInterface(Panel panel);

  /**
   * Writes the record, 104 for a new service and 103 for an existing one; false when nothing was
   * sent.
   */
  public abstract boolean saveData(BufferedOutputStream out);

  public abstract void changeAdressType(boolean adrTyp);
}
