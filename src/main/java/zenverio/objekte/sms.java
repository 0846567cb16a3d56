package zenverio.objekte;

import zenverio.BMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedOutputStream;

import tools.ErrorDialog;
import tools.LimitedTextField;
import tools.MyTools;

/**
 * Short Message: a telegram on the Ausloeser address sends the text to the phone number through
 * the chosen dial-out provider. Parameters: provider index at 0, the number as a C string in 24
 * bytes from 1, the text as a C string in 160 bytes from 25; one address slot, the Ausloeser.
 */
public class sms extends objekt implements KeyListener
  {
  static final int NUMMER_LAENGE = 24;
  static final int TEXT_LAENGE = 160;
  static final int PARAM_LAENGE = 1 + NUMMER_LAENGE + TEXT_LAENGE;

  // Texte (Label usw...)
  Label ausloeser = new Label("Ausl\u00f6ser");
  Label nummer = new Label("Rufnummer");
  Label text = new Label("Text");
  Label provider = new Label("Provider");

  // Eingabe-Felder (TextField und Choice)
  TextField eAusloeser = new TextField(10);
  LimitedTextField eNummer = new LimitedTextField("", NUMMER_LAENGE - 1);
  LimitedTextField eText = new LimitedTextField("", TEXT_LAENGE - 1);
  Choice    eProvider = new Choice();

  objPaket data;
  boolean neu;


  public sms(BMXEdit bmxedit, objPaket d, boolean istNeu)
    {
    mainRef = bmxedit;
    data = d;
    neu = istNeu;

    eAusloeser.addKeyListener(this);
    // The index is the stored provider slot, as in the Anlagenkopplung.
    for (int i=0; i<12; i++)
      eProvider.add("Provider" + (i < 10 ? "0" : "") + i);

    if (!neu)
      {
      eAusloeser.setText(data.adresse[0]);
      eProvider.select(data.param[0]);
      try
        {
        eNummer.setText(MyTools.CstringToString(data.param, 1, NUMMER_LAENGE));
        eText.setText(MyTools.CstringToString(data.param, 1 + NUMMER_LAENGE, TEXT_LAENGE));
        }
      catch (Exception e)
        {
        e.printStackTrace();
        }
      }
    }


  public void changeAdressType(boolean adrTyp)
    {
    try
      {
      eAusloeser.setText(MyTools.getAdresse(MyTools.stringToByte(eAusloeser.getText()), adrTyp));
      }
    catch (Exception e)
      {
      }
    }


  public boolean saveData(BufferedOutputStream dos)
    {
    byte[] nbuf;
    boolean fehler = false;

    if (eNummer.getText().trim().equals(""))
      {
      new ErrorDialog((Frame) mainRef, "Keine Rufnummer angegeben!", "Error", 470).show();
      return false;
      }
    try
      {
      // 28 header bytes, the parameters, the 2-byte address block size and one 28-byte slot.
      nbuf = new byte[28 + PARAM_LAENGE + 2 + 28];
      MyTools.fill(nbuf, (byte)0);

      nbuf[0] = (byte)(nbuf.length % 256);
      nbuf[1] = (byte)(nbuf.length / 256);
      if (neu) nbuf[2] = 104;
      else nbuf[2] = 103;

      nbuf[4] = (byte)((nbuf.length - 4) % 256);
      nbuf[5] = (byte)((nbuf.length - 4) / 256);

      for (int i=0; i<4; i++)
        nbuf[6+i] = data.libID[i];

      for (int i=0; i<data.name.length; i++)
        nbuf[10+i] = data.name[i];

      nbuf[26] = (byte)PARAM_LAENGE;
      nbuf[28] = (byte)eProvider.getSelectedIndex();
      MyTools.StringToCstring(eNummer.getText().trim(), nbuf, 29, NUMMER_LAENGE);
      MyTools.StringToCstring(eText.getText(), nbuf, 29 + NUMMER_LAENGE, TEXT_LAENGE);

      nbuf[28 + PARAM_LAENGE] = 28;
      // An empty or wrong Ausloeser throws and nothing is sent.
      System.arraycopy(MyTools.stringToByte(eAusloeser.getText()), 0, nbuf, 28 + PARAM_LAENGE + 2, 12);

      // write data to server
      dos.write(nbuf);
      dos.flush();

      // alte Daten neu holen!
      if (neu)
        mainRef.getObjekte();

      neu = false;
      }
      catch (Exception e)
        {
        e.printStackTrace();
        ErrorDialog f = new ErrorDialog((Frame) mainRef, "Adressenangaben nicht korrekt oder Daten konnten nicht gesendet werden!", "Error", 470);
        f.show();
        fehler = true;
        }

    return !fehler;
  }


  public void buildInterface(Panel panel)
    {
    panel.setLayout(null);

    panel.add(ausloeser);
    panel.add(eAusloeser);
    panel.add(nummer);
    panel.add(eNummer);
    panel.add(text);
    panel.add(eText);
    panel.add(provider);
    panel.add(eProvider);

    ausloeser.setBounds(50, 50, 100, 22);
    eAusloeser.setBounds(170, 50, 130, 22);

    nummer.setBounds(50, 80, 100, 22);
    eNummer.setBounds(170, 80, 130, 22);

    text.setBounds(50, 110, 100, 22);
    eText.setBounds(170, 110, 400, 22);

    provider.setBounds(50, 140, 100, 22);
    eProvider.setBounds(170, 140, 130, 22);
    }


  // Tastendruck-Ereignis abfangen: ein Leerzeichen wird zu "/"
  public void keyReleased(KeyEvent e)
    {
    MyTools.replaceChar(" ", "/", eAusloeser);
    }

  public void keyPressed(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {}
  }
