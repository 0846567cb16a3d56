/*
 * Fault indicator: loadData decodes size, position, colours, a 20-byte message and fault and
 * acknowledgement address lists, then derives its state from the table; telegrams and the
 * acknowledge dialog then move it through four states. The state indexes color, which drawImage
 * paints as a rounded square before the message into a cached image. Each state change restarts a
 * thread running the shared Countdown, with 10 s while unacknowledged and 15 min once
 * acknowledged, and stops it when all is OK.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tools.MyDialog;
import tools.MyTools;

public class stoerung extends objekt implements ActionListener
{
  /**
   * Each constant doubles as the index into color, so status 0 uses color[0] and status 3
   * color[3].
   */
  private static final int STATUS_ALLES_OK = 0;
  private static final int STATUS_STOERUNG_JA_QUITTIERUNG_NEIN = 1;
  private static final int STATUS_STOERUNG_NEIN_QUITTIERUNG_NEIN = 2;
  private static final int STATUS_STOERUNG_JA_QUITTIERUNG_JA = 3;

  private int status = STATUS_ALLES_OK; 

  private String meldung;
  private int size;
  private int typ;
  private int colorText,colorOK,colorFehler,colorQuittiert;
  /**
   * Slots: 0 OK, 1 active fault, 2 fault gone but unacknowledged, 3 acknowledged fault.
   */
  private int[] color = new int[4];

  private int stoermeldeAdresse[];
  private int quittierungsAdresse[];

  private double datum = 0;

  private int seite;

  private Countdown countdown;
  /**
   * Created in the constructor but not started; setStoermeldeIntervall replaces it each time
   * because a Java thread can be started only once.
   */
  private Thread t;

  private Image img;

  private MyDialog popup;
  private Button ok      = new Button ("Ok");
  private Button cancel  = new Button ("Abbrechen"); 
  private Label quittieren = new Label ("Störmeldung quittieren?");
  
  private Panel oben    = new Panel ();
  private Panel unten   = new Panel ();

  private static final int beepIntervall = 10000;
  private static final int quittierungsIntervall = 900000;

  public stoerung (serClass mainRef,ellaRex visuRef,int seite)
    {    
      this.mainRef  = mainRef;
      this.visuRef = visuRef;
      this.seite = seite;

      ok.addActionListener (this);
      cancel.addActionListener (this);

      countdown = new Countdown (this);
      t = new Thread (countdown);
    }

  public Image getImage ()
  {
    // Built lazily on first request; telegram and dialog handlers rebuild it after state changes.
    if (imgAktuell==null) drawImage();

    return (imgAktuell);
  }

  public void drawImage ()
  {
    // With factor 1 the image is 220 by 24, the marker an 18 pixel square at (3,3) and the text
    // starts at x 29; the baseline centres the ascent and is lifted by 3 scaled pixels.
    double groesse = MyTools.getSizeFactor (size);

    Font font = new Font ("Arial",Font.BOLD,(int)(17*MyTools.getSizeFactor (size)));
    FontMetrics fontMetrics = getFontMetrics (font);

    width  = (int)(220*groesse);
    height = (int)(24*groesse);
    imgAktuell = mainRef.createImage (width,height);
    Graphics g = imgAktuell.getGraphics ();
    g.drawImage (img,0,0,width,height,this);
    g.setColor (new Color (color[status]));
    g.fillRoundRect ((int)(3*groesse),(int)(3*groesse),(int)(18*groesse),(int)(18*groesse),(int)(3*groesse),(int)(3*groesse));
    g.setColor (new Color (colorText));
    g.setFont (font);
    g.drawString (meldung,height+(int)(5*groesse),(height+fontMetrics.getAscent())/2-(int)(3*groesse));
  }

  public void down (int x,int y)
  {
    // Every fault state offers acknowledgement, an acknowledged fault with the wording for doing
    // it again; the OK state only reports that no fault is present. The ok label is switched
    // because actionPerformed tells the cases apart by it.
    if (status==STATUS_STOERUNG_JA_QUITTIERUNG_NEIN
        || status == STATUS_STOERUNG_JA_QUITTIERUNG_JA
        || status == STATUS_STOERUNG_NEIN_QUITTIERUNG_NEIN) 
    {
      if (status == STATUS_STOERUNG_JA_QUITTIERUNG_JA)
      {
        popup = new MyDialog (visuRef,"Störmeldung erneut quittieren?");
        quittieren.setText ("Störmeldung erneut quittieren?");
      }
      else
      { 
        popup = new MyDialog (visuRef,"Störmeldung quittieren?");
        quittieren.setText ("Störmeldung quittieren?"); 
      }

      popup.setSize (300,150);
      popup.setLocation (MyTools.getCenteredPosition (visuRef,popup));
      popup.setLayout (new BorderLayout ());
      popup.add (oben,BorderLayout.NORTH);
      popup.add (unten,BorderLayout.SOUTH);
      oben.add (quittieren);
      ok.setLabel ("Quittieren");
      unten.add (ok);
      unten.add (cancel);
      popup.show ();
    }
    else if (status == STATUS_ALLES_OK)
    {
      popup = new MyDialog (visuRef,"Fehler");
      popup.setSize (300,150);
      popup.setLocation (MyTools.getCenteredPosition (visuRef,popup));
      popup.setLayout (new BorderLayout ());
      popup.add (oben,BorderLayout.NORTH);
      popup.add (unten,BorderLayout.SOUTH);
      quittieren.setText ("Es liegt keine Störmeldung vor");
      oben.add (quittieren);
      ok.setLabel ("Ok");
      unten.add (ok);
      unten.add (cancel);
      popup.show ();
    }
  }

  /**
   * Value 1 always sets an active unacknowledged fault, even from the acknowledged state; any
   * other value turns an unacknowledged fault into fault gone and ends an acknowledged fault as
   * OK, while OK and fault gone stay unchanged.
   */
  public void setStoerung (int status)
  {
    if (status == 1)
    {
      this.status = STATUS_STOERUNG_JA_QUITTIERUNG_NEIN;
      setStoermeldeIntervall (beepIntervall,false);
    }
    else
    {
      if (this.status == STATUS_STOERUNG_JA_QUITTIERUNG_NEIN)
      {
        this.status = STATUS_STOERUNG_NEIN_QUITTIERUNG_NEIN;
        setStoermeldeIntervall (beepIntervall,false);
      } 
      else if (this.status == STATUS_STOERUNG_JA_QUITTIERUNG_JA)
      {
        this.status = STATUS_ALLES_OK; 
        stopBeep ();
      }
    }
  } 
 
  /**
   * Value 1 acknowledges an active fault or clears a gone one to OK; any other value withdraws an
   * acknowledgement; every other combination changes nothing.
   */
  public void setQuittierung (int status)
  {
    if (status == 1)
    {
      if (this.status == STATUS_STOERUNG_JA_QUITTIERUNG_NEIN)
      {
        this.status = STATUS_STOERUNG_JA_QUITTIERUNG_JA; 
        setStoermeldeIntervall (quittierungsIntervall,true);
      }
      else if (this.status == STATUS_STOERUNG_NEIN_QUITTIERUNG_NEIN)
      {
        this.status = STATUS_ALLES_OK;
	stopBeep ();
      }
    }
    else 
    {
      if (this.status == STATUS_STOERUNG_JA_QUITTIERUNG_JA)
      {
        this.status = STATUS_STOERUNG_JA_QUITTIERUNG_NEIN; 
        setStoermeldeIntervall (beepIntervall,false);
      }
    }
  }

  public void loadData (byte daten[])
  {
    /**
     * Unterscheidung zwischen bmx-Daten und neuen User Daten
     *
     * 1 word    Version
     * 1 byte    size
     * 1 word    xpos
     * 1 word    ypos
     * 3 byte    colortext
     * 3 byte    colorOK
     * 3 byte    colorFehler
     * 3 byte    colorQuittiert
     * 20 byte   meldung
     * 4 word adressen
     *
     *
     *   size,xpos, ypos, colors, meldung, stoermeldeAdresse
     *
     *   1.Version       size,xpos,ypos,color,stoermeldeAdresse
     *   2.Version color + quittierungsAdresse
     *   3.neue Version vierte Farbe für Störung Quittiert
     *   4.Version  keine neue Farbe wird aus 3.Farbe genommen
     */
    int version =daten[0] | (daten[1] << 8);
 
    // Versions 1 and 2 hold three colours, so the text starts at 16 and fault addresses at 36;
    // version 2 adds acknowledgement addresses at 48, and the missing colours get fixed defaults.
    if (version == 1 || version==2)   // User Daten
    {
      size = daten[2];
      xpos = ((daten[4]& 0xFF) << 8) | (daten[3]& 0xFF);
      ypos = ((daten[6]& 0xFF) << 8) | (daten[5]& 0xFF);
      colorText  = MyTools.byteArrayToInt (daten,7,3);
      color[0]   = MyTools.byteArrayToInt (daten,10,3);
      color[1]   = MyTools.byteArrayToInt (daten,13,3);
      color[3]   = 0xFF0000; // diese Farbe kommt beim aktualisieren der Version dazu
      color[2]   = Color.cyan.getRGB ();
      meldung    = MyTools.byteArrayToString (daten,16,20);
      stoermeldeAdresse = MyTools.byteToIntAdresse (daten,36);
      if (version == 2) quittierungsAdresse = MyTools.byteToIntAdresse (daten,48);
    } else if (version >= 3) // neue TableDaten
    {
      // From version 3 the acknowledged colour sits at 16, moving the text to 19 and the address
      // lists to 39 and 51; version 4 reuses that colour for fault gone, others use cyan.
      size = daten[2];
      xpos = ((daten[4]& 0xFF) << 8) | (daten[3]& 0xFF);
      ypos = ((daten[6]& 0xFF) << 8) | (daten[5]& 0xFF);
      colorText  = MyTools.byteArrayToInt (daten,7,3);
      color[0]   = MyTools.byteArrayToInt (daten,10,3);
      color[1]   = MyTools.byteArrayToInt (daten,13,3);
      color[3]   = MyTools.byteArrayToInt (daten,16,3);
      if (version == 4) color[2]   = MyTools.byteArrayToInt (daten,16,3); else color[2]   = Color.cyan.getRGB ();
      meldung    = MyTools.byteArrayToString (daten,19,20);
      stoermeldeAdresse = MyTools.byteToIntAdresse (daten,39);
      quittierungsAdresse = MyTools.byteToIntAdresse (daten,51);
    }

    MediaTracker mt = new MediaTracker (this);

    img = mainRef.getImage (mainRef.getDocumentBase()
        ,getPathBySize (size)+"anzeige/stoermelder.gif");
    mt.addImage (img,0);
    // Waits for the background image that drawImage paints; an interrupt is ignored.
    try {mt.waitForAll();} catch (InterruptedException e){}

    // wenn datum[adresse]>merkeDatum dann setze wert auf wert[adresse]
    // versorgt sich selbst mit stati

    for (int i=0;i<stoermeldeAdresse.length;i++)
    {
      // Fault and acknowledgement scans share datum, so an acknowledgement counts only if newer
      // than every fault entry; e.g. fault at time 5 and acknowledgement at 7 give an acknowledged
      // fault, an acknowledgement at 3 is ignored.
      if (mainRef.getZeit (stoermeldeAdresse[i]) > datum)
      {
        datum = mainRef.getZeit (stoermeldeAdresse[i]);
        if (mainRef.getWert (stoermeldeAdresse[i])[0]==1) 
        {
          // An active fault also opens its page if the user may access it and marks that a fault
          // page was selected.
          setStoerung (1);
	  if (visuRef.userPageAccess(seite))
          {
            visuRef.selectSeite (seite);
	    visuRef.setStoermelderSeiteGesetzt(true);
          }
        }
        else setStoerung (0);
      }
    }

    // Version 1 records have no acknowledgement list.
    if (version >= 2)
    {
      for (int i=0;i<quittierungsAdresse.length;i++)
      {
        if (mainRef.getZeit (quittierungsAdresse[i]) > datum)
        {
          datum = mainRef.getZeit (quittierungsAdresse[i]);
          setQuittierung (mainRef.getWert (quittierungsAdresse[i])[0]); 
        }
      }
    }
    if (status == STATUS_STOERUNG_JA_QUITTIERUNG_JA) bmxSendQuittierung (0);
  }


  /**
   * Only datum is reset and only fault addresses are rescanned, so acknowledgement values from the
   * table are not read here.
   */
  public void getAdressDataFromTable ()
  {
    datum = 0;

    for (int i=0;i<stoermeldeAdresse.length;i++)
    {
      if (mainRef.getZeit (stoermeldeAdresse[i]) > datum)
      {
        datum = mainRef.getZeit (stoermeldeAdresse[i]);
        if (mainRef.getWert (stoermeldeAdresse[i])[0]==1) 
        {
          setStoerung (1);
	  if (visuRef.userPageAccess(seite))
          {
            visuRef.selectSeite (seite);
	    visuRef.setStoermelderSeiteGesetzt(true);
          }
        }
        else setStoerung (0);
      }
    }
 }

  /**
   * Without an acknowledgement address nothing is sent; otherwise only the first one gets the
   * value.
   */
  public void bmxSendQuittierung (int data0)
  {
    if (quittierungsAdresse != null && quittierungsAdresse.length > 0 )
    {
      byte[] apci= new byte[2];
      byte[] data = new byte[4];
      apci[0] = (byte)0b01100001;
      apci[1] = (byte)0b00000000;
      data[0] = (byte)data0;
      data[1] = (byte)0b00000000;
      data[2] = (byte)0b00000000;
      data[3] = (byte)0b00000000;
      mainRef.sendTelegramm (quittierungsAdresse[0],apci,data);
    }
  }

  public void stopBeep ()
  {
    if (t.isAlive ()) t.interrupt ();
  } 
 
  /**
   * The old thread is interrupted before the shared Countdown is reconfigured and given to a new
   * thread.
   */
  private void setStoermeldeIntervall (int ms,boolean quittierung)
  {
     stopBeep ();
     countdown.setMs (ms);
     countdown.setQuittierung (quittierung);
     t = new Thread (countdown);
     t.start ();
  }

  public void getTelegramm (teleItem tele)
  {
    // Acknowledgement addresses are absent for version 1 records; they are handled before the
    // fault addresses of the same telegram.
    if (quittierungsAdresse != null)
    {
      for (int i=0;i<quittierungsAdresse.length;i++)
      {
        if (tele.adresse == quittierungsAdresse[i])
        {
          setQuittierung (tele.wert[0]);
          drawImage ();
          visuRef.zfRepaint ();
        }
      }
    }
    for (int i=0;i<stoermeldeAdresse.length;i++)
    {
      if (tele.adresse == stoermeldeAdresse[i])
      {
        setStoerung (tele.wert[0]);
        // For an active fault the window is restored to normal, 0 is sent to reset the
        // acknowledgement on the bus and the page is shown if the user may open it.
        if (status == STATUS_STOERUNG_JA_QUITTIERUNG_JA 
        	|| status == STATUS_STOERUNG_JA_QUITTIERUNG_NEIN) 
        {
    	  visuRef.setExtendedState (java.awt.Frame.NORMAL);
          bmxSendQuittierung (0);
          if (quittierungsAdresse == null || quittierungsAdresse.length <= 0 ) setQuittierung (0);
	  if (visuRef.userPageAccess(seite))
          {
            visuRef.selectSeite (seite);
          }
        }
        drawImage ();
        visuRef.zfRepaint ();
      }
    }
  } 

  public void actionPerformed (ActionEvent e)
  {
   // Matches the label set in down; the dialog is closed before 1 is sent to the first
   // acknowledgement address.
   if (e.getActionCommand ().equals ("Quittieren"))
   {
     popup.show ();
     popup.dispose ();
     bmxSendQuittierung (1);
     // ohne Quittierungsadresse wird lokal quittiert
     if (quittierungsAdresse == null || quittierungsAdresse.length <= 0 )
     {
       setQuittierung (1);
       drawImage ();
       visuRef.zfRepaint ();
     }
   }

   // Cancel and the plain Ok of the no-fault dialog only close it.
   if (e.getActionCommand ().equals ("Abbrechen") || e.getActionCommand ().equals ("Ok"))
   {
     popup.show ();
     popup.dispose ();
   }
  } 

  /**
   * Gives 10000 ms for 0 and 900000 ms for any other value, the same intervals set for the
   * unacknowledged and acknowledged states.
   */
  public int getPeriode (int quittiert)
  {
    if (quittiert == 0)
      return beepIntervall;
    else
      return quittierungsIntervall;
  } 
} // class
