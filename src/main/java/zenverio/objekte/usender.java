/*
 * An AWT editor for a forwarding object: it shows fields for a target host, resolve and loop
 * flags, a connection type, a dial-out provider, a target system id, a release address and up to
 * ten accept/convert rule pairs. For an existing object, the constructor fills these fields from
 * the param bytes of the given objPaket. buildInterface places the fields on a panel. saveData
 * checks the input, packs it into one fixed-layout byte record and writes it to the stream.
 * Parameter byte k is read from param[k] and written to record byte 28+k (flags 0→28, rules 20→48,
 * host 120→148, system id 152→180).
 */
package zenverio.objekte;

import zenverio.BMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import de.evbelor.utils.bmx.bfrule;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedOutputStream;

import tools.ErrorDialog;
import tools.MyTools;

public class usender extends objekt implements KeyListener, ItemListener
  {
  /**
   * Sizes eRule, bfr, the rule loops and the rule area of the saved record, for which len reserves
   * 10 bytes per rule.
   */
  static final int max_rules = 10; /*  max. anzahl von rules ... */

  // Eingabe-Felder (TextField und Choice)
  TextField   eGate = new TextField(10);
  TextField   eHost = new TextField(30);
  Checkbox    eFlagResolvOften = new Checkbox();
  Choice      eConnType = new Choice();
  Choice      eDialoutIndex = new Choice();
  /**
   * eRule[0][i] holds the accepted ("recv") text of rule i and eRule[1][i] its replacement
   * ("repl") text.
   */
  TextField   eRule[][] = new TextField[2][max_rules];
  TextField   eSysId = new TextField(10);
  Checkbox    eFlagLoop = new Checkbox();
  Checkbox    eFlagResolvInit = new Checkbox();

  objPaket    data;
  boolean     neu;
  /**
   * One bfrule per rule row, used for both directions: parseRaw/getPresentation when loading and
   * parsePresentation/getRaw when saving.
   */
  bfrule      bfr[] = new bfrule[max_rules];

  // CVS: es wird hier -immer- die aktuellste Version-Nummer eingetragen
  static final String rcsid = "$Id: usender.java,v 1.22 2004/10/07 10:11:30 user1 Exp $";


  /**
   * Keeps the provider choice consistent with the connection type. Indices 0 and 3 force provider
   * index 0 ("nicht zutreffend") and disable the choice. Any other index enables it and moves it
   * from 0 to 1 (Provider00), so a dial-out never stays without a provider.
   */
  public void checkDialout()
    {
    int index = eConnType.getSelectedIndex();
    if ( index != 0 && index != 3 )
      {
      eDialoutIndex.setEnabled(true);
      if (eDialoutIndex.getSelectedIndex() == 0) eDialoutIndex.select(1);
      }
    else
      {
      eDialoutIndex.select(0);
      eDialoutIndex.setEnabled(false);
      }
    }


  /**
   * Registered on eConnType only, so every change of connection type re-checks the provider
   * choice.
   */
  public void itemStateChanged(ItemEvent e)
    {
    checkDialout();
    }


  public usender(BMXEdit bmxedit, objPaket d, boolean istNeu)
    {
    mainRef = bmxedit;
    data = d;
    neu = istNeu;
    eGate.addKeyListener(this);

    eConnType.add("direkt (LAN)");
    eConnType.add("\"dial-out\" (ISDN)"); /* irgendein Provider per dial-out */
    eConnType.addItemListener(this);

    eDialoutIndex.add("nicht zutreffend");
    eDialoutIndex.add("Provider00");
    eDialoutIndex.add("Provider01");
    eDialoutIndex.add("Provider02");
    eDialoutIndex.add("Provider03");
    eDialoutIndex.add("Provider04");
    eDialoutIndex.add("Provider05");
    eDialoutIndex.add("Provider06");
    eDialoutIndex.add("Provider07");
    eDialoutIndex.add("Provider08");
    eDialoutIndex.add("Provider09");
    eDialoutIndex.add("Provider10");
    eDialoutIndex.add("Provider11");

    // Runs with connection index 0 selected, so a new object starts with the provider choice
    // disabled.
    checkDialout();

    for (int i=0; i<max_rules; i++)
      {
      eRule[0][i] = new TextField(12);
      // Every rule field gets the key listener, so keyReleased can turn typed spaces into slashes.
      eRule[0][i].addKeyListener(this);
      eRule[1][i] = new TextField(12);
      eRule[1][i].addKeyListener(this);
      bfr[i] = new bfrule();
      }

    // Loading decodes param: byte 0 holds flags (bit 0 resolve often, bit 2 loop, bit 4 resolve at
    // start), byte 1 the connection type, byte 2 the provider, byte 20 onward the rules, byte 120
    // the host name and byte 152 the system id.
    if (!neu)
      {
      eGate.setText(data.adresse[0]);
      try
        {
        eHost.setText(MyTools.CstringToString(data.param, 120, 32));
        }
      catch (Exception e)
        {
        // A failed host decode is only printed, and the remaining fields still load.
        e.printStackTrace();
        }

      if ((data.param[0] & 1) == 1)
        eFlagResolvOften.setState(true);

      eConnType.select(data.param[1]);
      eDialoutIndex.select(data.param[2]);
      // Re-applied after both stored indices are selected, so a stored type 0 with provider 5
      // comes back as provider 0 and disabled.
      checkDialout();

      for (int i=0; i<max_rules; i++)
        {
        // Rule i starts at param offset 20 + i*getRawSize(), the same spacing saveData uses from
        // record byte 48.
        bfr[i].parseRaw(data.param, 20+i*bfrule.getRawSize());
        eRule[0][i].setText(bfr[i].getPresentation("recv"));
        eRule[1][i].setText(bfr[i].getPresentation("repl"));
        }

      eSysId.setText(MyTools.shortByteToString(data.param, 152));

      if ((data.param[0] & 4) == 4)
        eFlagLoop.setState(true);

      if ((data.param[0] & 16) == 16)
        eFlagResolvInit.setState(true);
      }
    }


  public void changeAdressType(boolean adrTyp)
    {
    try
      {
      // Rewrites the release address in the notation chosen by adrTyp; if the text does not parse,
      // the field stays unchanged.
      String resAdresse = MyTools.getAdresse(MyTools.stringToByte(eGate.getText()), adrTyp);
      eGate.setText(resAdresse);
      }
    catch (Exception e)
      {
      }
    }


  /**
   * Returns true only when the record was written. A blank host or an empty first rule pair shows
   * a dialog and writes nothing.
   */
  public boolean saveData(BufferedOutputStream dos)
    {
    byte[] nbuf;
    boolean fehler;

    fehler = false;

    // Check Adresse ...
    if (eHost.getText().trim().equals(""))
      {
      ErrorDialog e = new ErrorDialog((Frame) mainRef, "Kein Hostname bzw. IP-Adresse angegeben!", "Error", 470);
      e.show();
      fehler = true;
      }
    else if ((eRule[0][0].getText().trim().equals("")) || (eRule[1][0].getText().trim().equals("")))
      {
      ErrorDialog e = new ErrorDialog((Frame) mainRef, "Es muss mindestens eine Weiterleitung-Regel angegeben werden!", "Error", 470);
      e.show();
      fehler = true;
      }
    else
      {
      try
        {
        // len = 20 + 100 + 32 + 2 = 154 parameter bytes, so the record is 28 + 154 + 30 = 212
        // bytes.
        int len = 20 + max_rules * 10 + 32 + 2;

        nbuf = new byte[28 + len + 30];
        MyTools.fill(nbuf, (byte)0);

        // 212 does not fit a signed byte and is stored as -44, which reads back as 212 when taken
        // unsigned. Byte 4 becomes (byte)(-48), that is 208 = 212 - 4.
        nbuf[0] = (byte) (nbuf.length);
        // The neu flag chooses the record code: 104 for a new object, 103 for an existing one.
        if (neu) nbuf[2] = 104;
        else nbuf[2] = 103;

        nbuf[4] = (byte)(nbuf[0] - 4);

        for (int i=0; i<4; i++)
          nbuf[6+i] = data.libID[i];

        for (int i=0; i<data.name.length; i++)
          nbuf[10+i] = data.name[i];

        // 154 is stored as -102, which is 154 read unsigned.
        nbuf[26] = (byte)len;
        nbuf[28] = 0;
        // Same bit positions the constructor reads from param[0].
        if (eFlagResolvOften.getState()) nbuf[28] |= 0x01;
        if (eFlagLoop.getState()) nbuf[28] |= 0x04;
        if (eFlagResolvInit.getState()) nbuf[28] |= 0x10;
        nbuf[29] = (byte)eConnType.getSelectedIndex();
        // The provider is stored only for connection types 1 and 2; for any other type, byte 30
        // stays 0 from the fill.
        if ((nbuf[29] > 0) && (nbuf[29] < 3))
          nbuf[30] = (byte)eDialoutIndex.getSelectedIndex();

        // Non-empty rules are packed without gaps: if only rows 0 and 3 are filled, they land at
        // bytes 48 and 48+getRawSize(), and they reload as rows 0 and 1.
        int idx = 0;
        for (int i=0; i<max_rules; i++)
          {
          bfr[i].parsePresentation(eRule[0][i].getText(), eRule[1][i].getText());
          if (!bfr[i].isEmpty())
            {
            System.arraycopy(bfr[i].getRaw(), 0, nbuf, 48+idx*bfrule.getRawSize(), bfrule.getRawSize());
            idx++;
            }
          }

        // The text check covers only the first row; if every rule still parses empty, this throw
        // leads to the shared error dialog before anything is written.
        if (idx == 0) throw new IllegalArgumentException("no rule(s) given");

        // Ziel ...
        MyTools.StringToCstring(eHost.getText(), nbuf, 148, 32);

        // mit richtiger SystemId ...
        if (! eSysId.getText().equals(""))
          System.arraycopy(MyTools.shortTextToByte(eSysId.getText()), 0, nbuf, 180, 2);

        // fester Wert 28
        nbuf[182] = 28;

        // Freigabe-Adresse aus dem Feld "eGate" ...
        if (!(eGate.getText().equals("")))
          System.arraycopy(MyTools.stringToByte(eGate.getText()), 0, nbuf, 184, 12);

        // write data to server
        dos.write(nbuf);
        // Flushing pushes the whole record out at once, before the object list is refreshed.
        dos.flush();

        // alte Daten neu holen!
        if (neu)
          mainRef.getObjekte();

        // Cleared after a successful write, so the next save sends code 103.
        neu = false;

        }
        catch (Exception e)
          {
          // Any failure lands here (a parse error, the no-rule throw or an I/O error) and makes
          // the method return false.
          ErrorDialog f = new ErrorDialog((Frame) mainRef, "Parameter nicht korrekt oder Daten konnten nicht gesendet werden!", "Error", 470);
          f.show();
          fehler = true;
          }
    }

    return !fehler;
  }


  public void buildInterface(Panel panel)
    {
    int i;
    Label rule_txt = new Label("Regel #1");
    // Red marks the two inputs that saveData requires: the host and the first rule.
    rule_txt.setForeground(Color.red);
    Label host_txt = new Label("Hostname oder IP-Adresse");
    host_txt.setForeground(Color.red);

    // 19 rows = 8 setting rows + 1 rule header row + 10 rule rows, each with 3 columns.
    panel.setLayout(new GridLayout(19,3));

    panel.add(new Label("Freigabe"));
    panel.add(eGate);
    panel.add(new Label("Objekt mu\u00df ungleich Null sein um AK freizugeben"));

    panel.add(host_txt);
    panel.add(eHost);
    panel.add(new Label("Ziel-Rechner der AK (anderer evbeLor)"));

    panel.add(new Label("Hostname sofort aufl\u00f6sen"));
    panel.add(eFlagResolvInit);
    panel.add(new Label("Andernfalls wird der Name erst beim \"Ereignis\"aufgel\u00f6st"));

    panel.add(new Label("Hostname jedesmal aufl\u00f6sen"));
    panel.add(eFlagResolvOften);
    panel.add(new Label("Nur(!) bei dynamischen Hostname sinnvoll"));

    panel.add(new Label("R\u00fcckkopplungen erlauben"));
    panel.add(eFlagLoop);
    panel.add(new Label("Achtung: Dies kann eine hohe Auslastung bewirken."));

    panel.add(new Label("Verbindungstyp"));
    panel.add(eConnType);
    panel.add(new Label("Wie kann obiger Rechner erreicht werden?"));

    panel.add(new Label("Dialout-\"Provider\""));
    panel.add(eDialoutIndex);
    panel.add(new Label("Wenn per \"dial-out\", dann \u00fcber welchen Anbieter?"));

    panel.add(new Label("\"Ziel\" System-Id"));
    panel.add(eSysId);
    panel.add(new Label("Anlagenkennung zur Unterscheidung von EIB-Anlagen"));

    panel.add(new Label("Regeln/Transformationen:"));
    panel.add(new Label("Diese Adr. werden akzeptiert"));
    panel.add(new Label("und in diese Adr. umgewandelt"));

    for (i=0; i<max_rules; i++)
      {
        if (i == 0) panel.add(rule_txt);
        else
          panel.add(new Label("Regel #"+(i+1)));
        panel.add(eRule[0][i]);
        panel.add(eRule[1][i]);
      }
    }


  // Tastendruck-Ereignis abfangen
  public void keyReleased(KeyEvent e)
    {
    // After each key release in the release field or any rule field, every space in it becomes a
    // '/'.
    if (e.getSource().equals(eGate))
      {
      replaceChar(" ", "/", eGate);
      }
    for (int i=0; i<max_rules; i++)
      {
      if (e.getSource().equals(eRule[0][i]))
        replaceChar(" ", "/", eRule[0][i]);
      if (e.getSource().equals(eRule[1][i]))
        replaceChar(" ", "/", eRule[1][i]);
      }
    }


  public void keyPressed(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {}


  // replace in a String a character by another character
  public void replaceChar(String src, String dst, TextField objName)
    {
    String neuerText = "";
    // The caret is saved because setText moves it; the replacement keeps the text length, so the
    // old position stays valid.
    int p = objName.getCaretPosition();

    // Only the first character of src and dst is used.
    neuerText += objName.getText().replace(src.charAt(0), dst.charAt(0));

    objName.setText(neuerText);
    objName.setCaretPosition(p);
    }


  // replace in a String a character by another character
  public void replaceChar(String src, String dst, TextArea objName)
    {
    String neuerText = "";
    // Same single-character replacement and caret handling for a TextArea.
    int p = objName.getCaretPosition();

    neuerText += objName.getText().replace(src.charAt(0), dst.charAt(0));

    objName.setText(neuerText);
    objName.setCaretPosition(p);
    }
  }
