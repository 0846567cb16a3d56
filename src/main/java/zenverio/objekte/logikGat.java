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
import tools.MyTools;

/**
 * Binaeres Logikgatter: links two EIS1 inputs by the chosen gate and sends the result to the
 * output, while the Freigabe allows it. The record holds the gate type as its one parameter byte
 * and four address slots: Freigabe, Eingang 1, Eingang 2, Ausgang.
 */
public class logikGat extends objekt implements KeyListener
  {
  // Texte (Label usw...)
  Label freigabe = new Label("Freigabe");
  Label eingang1 = new Label("Eingang 1");
  Label eingang2 = new Label("Eingang 2");
  Label ausgang = new Label("Ausgang");
  Label gatterTyp = new Label("Gatter");

  // Eingabe-Felder (TextField und Choice)
  TextField eFreigabe = new TextField(10);
  TextField eEingang1 = new TextField(10);
  TextField eEingang2 = new TextField(10);
  TextField eAusgang = new TextField(10);
  Choice    eGatterTyp = new Choice();

  objPaket data;
  boolean neu;


  public logikGat(BMXEdit bmxedit, objPaket d, boolean istNeu)
    {
    mainRef = bmxedit;
    data = d;
    neu = istNeu;

    eFreigabe.addKeyListener(this);
    eEingang1.addKeyListener(this);
    eEingang2.addKeyListener(this);
    eAusgang.addKeyListener(this);
    // The index is the stored gate type, so the order must not change.
    eGatterTyp.add("UND");
    eGatterTyp.add("ODER");
    eGatterTyp.add("Exklusiv-ODER");
    eGatterTyp.add("NICHT-UND");
    eGatterTyp.add("NICHT-ODER");

    if (!neu)
      {
      eFreigabe.setText(data.adresse[0]);
      eEingang1.setText(data.adresse[1]);
      eEingang2.setText(data.adresse[2]);
      eAusgang.setText(data.adresse[3]);
      eGatterTyp.select(data.param[0]);
      }
    }


  public void changeAdressType(boolean adrTyp)
    {
    try
      {
      eFreigabe.setText(MyTools.getAdresse(MyTools.stringToByte(eFreigabe.getText()), adrTyp));
      eEingang1.setText(MyTools.getAdresse(MyTools.stringToByte(eEingang1.getText()), adrTyp));
      eEingang2.setText(MyTools.getAdresse(MyTools.stringToByte(eEingang2.getText()), adrTyp));
      eAusgang.setText(MyTools.getAdresse(MyTools.stringToByte(eAusgang.getText()), adrTyp));
      }
    catch (Exception e)
      {
      }
    }


  public boolean saveData(BufferedOutputStream dos)
    {
    byte[] nbuf;
    boolean fehler = false;

    try
      {
      // 28 header bytes, 1 parameter byte, the 2-byte address block size and four 28-byte slots.
      nbuf = new byte[28 + 1 + 2 + 4*28];
      MyTools.fill(nbuf, (byte)0);

      nbuf[0] = (byte)nbuf.length;
      if (neu) nbuf[2] = 104;
      else nbuf[2] = 103;

      nbuf[4] = (byte)(nbuf.length - 4);

      for (int i=0; i<4; i++)
        nbuf[6+i] = data.libID[i];

      for (int i=0; i<data.name.length; i++)
        nbuf[10+i] = data.name[i];

      nbuf[26] = 1;
      nbuf[28] = (byte)eGatterTyp.getSelectedIndex();

      nbuf[29] = 4*28;

      // Eingang 1 and Ausgang are needed: an empty or wrong address throws. An empty Freigabe or
      // Eingang 2 leaves its slot all zero.
      if (!(eFreigabe.getText().equals("")))
        System.arraycopy(MyTools.stringToByte(eFreigabe.getText()), 0, nbuf, 31, 12);
      System.arraycopy(MyTools.stringToByte(eEingang1.getText()), 0, nbuf, 31+28, 12);
      if (!(eEingang2.getText().equals("")))
        System.arraycopy(MyTools.stringToByte(eEingang2.getText()), 0, nbuf, 31+2*28, 12);
      System.arraycopy(MyTools.stringToByte(eAusgang.getText()), 0, nbuf, 31+3*28, 12);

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

    panel.add(freigabe);
    panel.add(eFreigabe);
    panel.add(eingang1);
    panel.add(eEingang1);
    panel.add(eingang2);
    panel.add(eEingang2);
    panel.add(ausgang);
    panel.add(eAusgang);
    panel.add(gatterTyp);
    panel.add(eGatterTyp);

    freigabe.setBounds(50, 50, 100, 22);
    eFreigabe.setBounds(170, 50, 130, 22);

    eingang1.setBounds(50, 80, 100, 22);
    eEingang1.setBounds(170, 80, 130, 22);

    eingang2.setBounds(50, 110, 100, 22);
    eEingang2.setBounds(170, 110, 130, 22);

    ausgang.setBounds(50, 140, 100, 22);
    eAusgang.setBounds(170, 140, 130, 22);

    gatterTyp.setBounds(50, 170, 100, 22);
    eGatterTyp.setBounds(170, 170, 130, 22);
    }


  // Tastendruck-Ereignis abfangen: ein Leerzeichen wird zu "/"
  public void keyReleased(KeyEvent e)
    {
    MyTools.replaceChar(" ", "/", (TextField) e.getSource());
    }

  public void keyPressed(KeyEvent e) {}

  public void keyTyped(KeyEvent e) {}
  }
