/*
 * Displays an actual and a setpoint temperature as two labelled lines over a background picture.
 * loadData parses the configuration bytes, loads the picture and waits for it. It then takes each
 * value from the table entry with the newest timestamp among that value's addresses. getTelegramm
 * reloads a value when an incoming telegram matches one of its addresses, sets update and requests
 * a repaint. getImage redraws into an off-screen image only while update is set. loadData must run
 * before the other methods, because it sets the address arrays, imgAktuell, width and height.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.text.DecimalFormat;

import tools.MyTools;

public class tempAnz extends objekt
{
    /**
     * Both address lists stay null until loadData fills them, so getTelegramm and
     * getAdressDataFromTable need loadData to have run first.
     */
    int[] sollAdresse, istAdresse;
    /**
     * ist and soll are the displayed values; istDatum and sollDatum hold the table timestamp each
     * value came from, so a scan keeps only the newest entry.
     */
    double ist, soll, istDatum, sollDatum;
    boolean update;

    /**
     * image holds the last rendered picture and is returned unchanged while update is false.
     */
    Image image;
    Graphics graphics;

    /**
     * Always two decimals and at least one integer digit, e.g. 7 becomes "7.00" and 21.456 becomes
     * "21.46".
     */
    DecimalFormat df = new DecimalFormat("#0.00");



     /**
      * Konstruktor
      * @param _mainRef serClass Hauptklasse
      * @param _visuRef ellaRex visuRef Referenz auf die ellaRex Instanz
      */

    public tempAnz(serClass _mainRef, ellaRex _visuRef)
    {

        ist = 0.0;
        soll = 0.0;
        istDatum = 0.0;
        sollDatum = 0.0;
        update=true;

        this.mainRef = _mainRef;
        this.visuRef = _visuRef;
    }


    /**
     * Liefert das Image zurück
     * @return Image img
     */

    public Image getImage()
    {

        // The font scales with the size factor, e.g. a factor of 2 gives a 24-point bold font and
        // doubles every text coordinate below.
        double zoomFaktor = MyTools.getSizeFactor(size);
        Font f = new Font("Arial",Font.BOLD,(int) (12 * zoomFaktor));

        // update is set by the constructor, by getTelegramm and by getAdressDataFromTable and
        // cleared after drawing, so unchanged values reuse the cached image.
        if(update == true)
        {
            // The buffer is created lazily at the width and height that loadData read from the
            // picture.
            if(image==null || graphics ==null)
            {
                image = visuRef.createImage(width, height);
                graphics = image.getGraphics();
            }



            //Grundbild
            graphics.drawImage(imgAktuell,0,0,width,height,this);


            //Text schreiben

            Color c = new Color(0,0,0);
            graphics.setColor(c);
            graphics.setFont(f);
            FontMetrics fm = getFontMetrics(f);

            graphics.drawString("Ist-Temperatur",(int)(5*zoomFaktor),(int)(15*zoomFaktor));

            graphics.drawString("Soll-Temperatur",(int)(4*zoomFaktor),(int) (34*zoomFaktor));

            // Values are right-aligned so their text ends at x = 156 * zoomFaktor; with factor 1,
            // a 40-pixel-wide string starts at x 116.
            graphics.drawString(df.format(ist) + "°C"  ,  (int) (156*zoomFaktor)-  fm.stringWidth(df.format(ist) + "°C") ,(int)(15*zoomFaktor));
            graphics.drawString(df.format(soll) + "°C"  , (int)  (156*zoomFaktor)-  fm.stringWidth(df.format(soll)+ "°C")  ,(int)(34*zoomFaktor));


            // White pixels become transparent so the object blends with what lies beneath;
            // clearing update makes later calls return this cached image.
            image=  MyTools.makeColorTransparent( image, Color.white);
            update = false;
        }
        return  image;
    }





    /**
     * bearbeitet ein reingekommenes Telegramm und setzt ggf. die  neuen Daten und lässt das Objekt neu zeichnen
     * @param tele teleItem
     */


    public void getTelegramm(teleItem tele)
    {
        // A matching address rereads the value from the table rather than from the telegram; an
        // address present in both lists updates both values.
        for(int i=0;i<istAdresse.length;i++)
        {
            if(istAdresse[i]==tele.adresse)
            {
                ist = MyTools.getEIS5Wert(mainRef.getWert(istAdresse[i]));
                update = true;
                visuRef.zfRepaint();
            }
        }


        for(int i=0;i<sollAdresse.length;i++)
        {
            if(sollAdresse[i]==tele.adresse)
            {
                soll = MyTools.getEIS5Wert(mainRef.getWert(sollAdresse[i]));
                update = true;
                visuRef.zfRepaint();
            }
        }
    }



    public void loadData(byte[] daten)
    {
        // damit die alten Telegramme noch weiter funktionieren, erstmal ermitteln, ob NEU oder ALT

        int length= 0;

        // Newer records start with a 16-bit length, low byte first, read only when there are at
        // least 31 bytes; otherwise, or when the length is 0, the old layout is used. New layout:
        // size at 2, x at 3–4 and y at 5–6 (low byte first), addresses from 7 and 19. Old layout:
        // x at 0–1, y at 2–3, addresses from 4 and 16, and size fixed at 1. Example: bytes
        // 0x2C,0x01 at x's position give xpos 300.
        if(daten.length>=31)
            length = (daten[0] & 0xff) | (daten[1] << 8);

        if(length > 0)
        {
            size = daten[2];
            xpos = ((daten[4] & 0xff) << 8 ) | (daten[3]  & 0xff);
            ypos =  ((daten[6] & 0xff) << 8 )| (daten[5] & 0xff);
            istAdresse = MyTools.byteToIntAdresse(daten, 7);
            sollAdresse = MyTools.byteToIntAdresse(daten, 19);
        }
        else
        {
            size=1;
            xpos = ((daten[1] & 0xff) << 8 ) | (daten[0]  & 0xff);
            ypos =  ((daten[3] & 0xff) << 8 )| (daten[2] & 0xff);
            istAdresse = MyTools.byteToIntAdresse(daten, 4);
            sollAdresse = MyTools.byteToIntAdresse(daten, 16);
        }


        MediaTracker tracker = new MediaTracker(this);


        //Objekte einlesen

        imgAktuell = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "tempanz/tempanz.gif");
        tracker.addImage(imgAktuell,0);


        try{
            // Blocks until the picture is loaded so getWidth and getHeight return its real size;
            // an interruption is ignored.
            tracker.waitForAll();
        }catch(InterruptedException e){}


        width = imgAktuell.getWidth(this);
        height = imgAktuell.getHeight(this);


        //Holen der ersten Daten aus der Tabelle
        for(int i=0;i<istAdresse.length;i++)
        {
            // Entries with no value are skipped and the newest timestamp wins, e.g. addresses with
            // times 5 and 9 yield the value from time 9; with no entries, ist keeps its previous
            // value.
            if(mainRef.getWert(istAdresse[i]) != null && mainRef.getZeit(istAdresse[i]) > istDatum )
            {
                istDatum = mainRef.getZeit(istAdresse[i]);
                ist = MyTools.getEIS5Wert(mainRef.getWert(istAdresse[i]));

            }
        }

        for(int i=0;i<sollAdresse.length;i++)
        {
            if(mainRef.getWert(sollAdresse[i]) != null && mainRef.getZeit(sollAdresse[i]) > sollDatum )
            {
                sollDatum = mainRef.getZeit(sollAdresse[i]);
                soll = MyTools.getEIS5Wert(mainRef.getWert(sollAdresse[i]));

            }
        }

    }

    /**
     * besorgt beim Ändern der Objekteigenschaften die Daten neu aus der Tabelle
     */

    public void getAdressDataFromTable()
    {
        // The timestamps are reset so the rescan can also accept entries older than the previous
        // ones, and update forces the next getImage to redraw.
        istDatum=0.0;
        ist=0.0;
        update=true;

        for(int i=0;i<istAdresse.length;i++)
        {
            if(mainRef.getWert(istAdresse[i]) != null && mainRef.getZeit(istAdresse[i]) > istDatum )
            {
                istDatum = mainRef.getZeit(istAdresse[i]);
                ist = MyTools.getEIS5Wert(mainRef.getWert(istAdresse[i]));

            }
        }

        sollDatum=0.0;
        soll=0.0;

        for(int i=0;i<sollAdresse.length;i++)
        {
            if(mainRef.getWert(sollAdresse[i]) != null && mainRef.getZeit(sollAdresse[i]) > sollDatum )
            {
                sollDatum = mainRef.getZeit(sollAdresse[i]);
                soll = MyTools.getEIS5Wert(mainRef.getWert(sollAdresse[i]));

            }
        }
    }

}
