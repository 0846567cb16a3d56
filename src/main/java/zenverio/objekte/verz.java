/*
 * An AWT editor for a delay object: three addresses (release, input, output), a delay in seconds
 * and a choice of which telegrams to delay (all, off or on). For an existing object, the
 * constructor loads the fields from the given objPaket. buildInterface lays the fields out at
 * fixed pixel positions. saveData packs them into a 126-byte record and writes it to the stream.
 * The neu flag chooses record code 104 or 103 and is cleared once a write succeeds.
 */
package zenverio.objekte;

import zenverio.BMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedOutputStream;

import tools.ErrorDialog;
import tools.MyTools;

public class verz extends objekt implements KeyListener
  {
  // Texte (Label usw...)
  Label freigabe = new Label("Freigabe");
  Label eingang = new Label("Eingang");
  Label ausgang = new Label("Ausgang");
  Label verzoegerung = new Label("Verz\u00f6gerung in Sek.");
  Label verzTyp = new Label("Verz\u00f6gerungsTyp");

  // Eingabe-Felder (TextField und Choice)
  TextField eFreigabe = new TextField(10);
  TextField eEingang = new TextField(10);
  TextField eAusgang = new TextField(10);
  TextField eVerzoegerung = new TextField(10);
  Choice    eVerzTyp = new Choice();

  objPaket data;
  boolean neu;

  // CVS: es wird hier -immer- die aktuellste Version-Nummer eingetragen
  static final String rcsid = "$Id: verz.java,v 1.8 2004/10/07 10:11:39 user1 Exp $";


  public verz(BMXEdit bmxedit, objPaket d, boolean istNeu)
    {
    mainRef = bmxedit;
    data = d;
    neu = istNeu;

    // The delay field gets no key listener, so spaces typed there are left as they are.
    eFreigabe.addKeyListener(this);
    eEingang.addKeyListener(this);
    eAusgang.addKeyListener(this);
    eVerzTyp.add("Alle Telegramme");
    eVerzTyp.add("Aus-Telegramme");
    eVerzTyp.add("Ein-Telegramme");

    if (!neu)
      {
      eFreigabe.setText(data.adresse[0]);
      eEingang.setText(data.adresse[1]);
      eAusgang.setText(data.adresse[2]);
      // The delay is a 16-bit little-endian value, masked to unsigned: param[0]=0x2C and
      // param[1]=0x01 give 44 + 256 = 300.
      eVerzoegerung.setText(((data.param[1]&0xff)<<8 | (data.param[0]&0xff))+"");
      // param[2] holds the index of the delay type in the order added above.
      eVerzTyp.select(data.param[2]);
      }
    }


  public void changeAdressType(boolean adrTyp)
    {
    try
      {
      // The three fields are converted in order; if one throws, the ones after it stay unchanged
      // while the ones before keep their new notation.
      String resAdresse = MyTools.getAdresse(MyTools.stringToByte(eFreigabe.getText()), adrTyp);
      eFreigabe.setText(resAdresse);
      resAdresse = MyTools.getAdresse(MyTools.stringToByte(eEingang.getText()), adrTyp);
      eEingang.setText(resAdresse);
      resAdresse = MyTools.getAdresse(MyTools.stringToByte(eAusgang.getText()), adrTyp);
      eAusgang.setText(resAdresse);
      }
    catch (Exception e)
      {
      }
    }


  public boolean saveData(BufferedOutputStream dos)
    {
    byte[] nbuf;
    boolean fehler;

    fehler = false;

    try
      {
      nbuf = new byte[126];
      MyTools.fill(nbuf, (byte)0);

      // The record is 126 bytes; byte 4 holds 122, the length minus 4, and byte 26 holds 12, the
      // parameter length.
      nbuf[0] = 126;
      if (neu) nbuf[2] = 104;
      else nbuf[2] = 103;

      nbuf[4] = 122;

      for (int i=0; i<4; i++)
        nbuf[6+i] = data.libID[i];

      for (int i=0; i<data.name.length; i++)
        nbuf[10+i] = data.name[i];

      nbuf[26] = 12;
      // Splits the delay into low and high bytes: 300 gives 44 and 1. Non-numeric text throws,
      // which leads to the error dialog with nothing written.
      nbuf[28] = (byte)(Integer.parseInt(eVerzoegerung.getText())%256);
      nbuf[29] = (byte)(Integer.parseInt(eVerzoegerung.getText())/256);
      nbuf[30] = (byte)eVerzTyp.getSelectedIndex();
      nbuf[31] = 0;
      nbuf[32] = 0;
      nbuf[33] = 0;
      nbuf[34] = 0;
      nbuf[35] = 0;
      nbuf[36] = 0;
      nbuf[37] = 0;
      nbuf[38] = 0;
      nbuf[39] = 0;

      nbuf[40] = 84;

      // 3 mal 12 Byte (Freigabe/Eingang/Ausgang)
      if (!(eFreigabe.getText().equals("")))
        System.arraycopy(MyTools.stringToByte(eFreigabe.getText()), 0, nbuf, 42, 12);
      // The address slots start 28 bytes apart, at 42, 70 and 98; an empty field leaves its
      // 12-byte slot zero.
      if (!(eEingang.getText().equals("")))
        System.arraycopy(MyTools.stringToByte(eEingang.getText()), 0, nbuf, 42+28, 12);
      if (!(eAusgang.getText().equals("")))
        System.arraycopy(MyTools.stringToByte(eAusgang.getText()), 0, nbuf, 42+2*28, 12);

      // write data to server
      dos.write(nbuf);
      dos.flush();

      // alte Daten neu holen!
      if (neu)
        mainRef.getObjekte();

      // Later saves of this editor send code 103.
      neu = false;

      }
      catch (Exception e)
        {
        // Any failure, a bad number, a bad address or an I/O error, is printed and shown, and the
        // method returns false.
        e.printStackTrace();
        ErrorDialog f = new ErrorDialog((Frame) mainRef, "Adressenangaben nicht korrekt oder Daten konnten nicht gesendet werden!", "Error", 470);
        f.show();
        fehler = true;
        }

    return !fehler;
  }


  public void buildInterface(Panel panel)
    {
    // Null layout: each label sits at x 50 and each field at x 170, in rows 30 pixels apart
    // starting at y 50.
    panel.setLayout(null);

    panel.add(freigabe);
    panel.add(eFreigabe);
    panel.add(eingang);
    panel.add(eEingang);
    panel.add(ausgang);
    panel.add(eAusgang);
    panel.add(verzoegerung);
    panel.add(eVerzoegerung);
    panel.add(verzTyp);
    panel.add(eVerzTyp);

    freigabe.setBounds(50, 50, 100, 22);
    eFreigabe.setBounds(170, 50, 130, 22);

    eingang.setBounds(50, 80, 100, 22);
    eEingang.setBounds(170, 80, 130, 22);

    ausgang.setBounds(50, 110, 100, 22);
    eAusgang.setBounds(170, 110, 130, 22);

    verzoegerung.setBounds(50, 140, 120, 22);
    eVerzoegerung.setBounds(170, 140, 130, 22);

    verzTyp.setBounds(50, 170, 100, 22);
    eVerzTyp.setBounds(170, 170, 130, 22);
    }


  // Tastendruck-Ereignis abfangen
  public void keyReleased(KeyEvent e)
    {
    // Only the three address fields are watched; each space becomes a '/' after every key release.
    if (e.getSource().equals(eFreigabe))
      replaceChar(" ", "/", eFreigabe);

    if (e.getSource().equals(eEingang))
      replaceChar(" ", "/", eEingang);

    if (e.getSource().equals(eAusgang))
      replaceChar(" ", "/", eAusgang);
    }


  public void keyPressed(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {}


  // replace in a String a character by another character
  public void replaceChar(String src, String dst, TextField objName)
    {
    String neuerText = "";
    // The caret is saved because setText moves it; the replacement keeps the length, so the old
    // position stays valid.
    int p = objName.getCaretPosition();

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
