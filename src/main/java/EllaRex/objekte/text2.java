/*
 * Shows one of two labels depending on a binary value read from its addresses. loadData parses
 * both labels and the address list, then takes the starting value from the table. getTelegramm
 * switches labels on the telegram's first value byte, redraws and requests a repaint. getImage
 * draws only when no image exists yet. wert (0 or 1) indexes every per-label array.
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

import tools.MyTools;

public class text2 extends objekt
{
    /**
     * Each array has exactly two slots, indexed by wert: slot 0 for value 0, slot 1 for value 1.
     */
    String[] text;
    int[] size, typ, color, adresse;
    int wert;
    double datum;


    public text2(serClass _mainRef, ellaRex _visuRef)
    {
        datum = 0;

        text = new String[2];
        size = new int[2];
        typ = new int[2];
        color = new int[2];

        this.mainRef = _mainRef;
        this.visuRef = _visuRef;
        text[0] = "";
        text[1] = "";

    }


    /**
     * The image is only built on the first call; later label changes come from getTelegramm
     * calling drawImage.
     */
    public Image getImage()
    {
        if(imgAktuell == null)
        {
            drawImage(wert);
        }

        return imgAktuell;
    }

    //erzeugt Image mit dem enstprechenden Text
    public void drawImage(int texte)
    {
        // The key color is white unless the text color itself is -1, in which case it becomes
        // 0xFFFFFE so the text stays visible after the key is made transparent.
        int trans = -1;     /*erzeugt weisse Hintergrundfläche auf die geschrieben wird*/
        if(-1 == color[texte]) trans--;
        Font f = new Font("Arial",typ[texte],size[texte]);
        FontMetrics fm = getFontMetrics(f);
        imgAktuell = visuRef.createImage(fm.stringWidth(text[texte])+1, fm.getHeight()+1);

        Graphics b = imgAktuell.getGraphics();
        b.setColor(new Color(trans));
        b.fillRect(0,0,imgAktuell.getWidth(this),imgAktuell.getHeight(this));
        b.setColor(new Color(color[texte]));
        b.setFont(f);
        b.drawString(text[texte],0,fm.getAscent());
        width = imgAktuell.getWidth(this);
        height = imgAktuell.getHeight(this);
        imgAktuell = MyTools.makeColorTransparent(imgAktuell, new Color(trans));
    }


    public void loadData(byte[] daten)
    {
        xpos = ((daten[1] & 0xff) << 8 ) | (daten[0]  & 0xff);
        ypos =  ((daten[3] & 0xff) << 8 )| (daten[2] & 0xff);

        int i =  ((daten[5] & 0xff) << 8 )| (daten[4] & 0xff);       //länge
        text[0] = MyTools.byteArrayToString(daten, 6, i);

        typ[0] = daten[6 + i];
        //typ=1 fett typ = 0 normal

        size[0] = daten[7 + i];

        color[0] = MyTools.byteArrayToInt(daten, 8 + i, 3);

        //jetzt neues label

        int j = ((daten[12+i] & 0xff) << 8 )| (daten[11+i] & 0xff);       //länge
        text[1] = MyTools.byteArrayToString(daten, 13 + i, j);


        typ[1] = daten[13 + i + j];

        size[1] = daten[14 + i + j];

        color[1] = MyTools.byteArrayToInt(daten, 15 + i + j, 3);

        adresse = MyTools.byteToIntAdresse(daten, 18 + i + j);

        for(int t=0;t<adresse.length;t++)
        {

            // With >=, among equal timestamps the later address in the list wins; any first byte
            // other than 1 counts as 0.
            if(mainRef.getWert(adresse[t])!=null && mainRef.getZeit(adresse[t])>=datum)
            {
                datum = mainRef.getZeit(adresse[t]);
                if(mainRef.getWert(adresse[t])[0] == 1)
                    wert=1;
                else
                    wert=0;
            }
        }
    }

    public void getTelegramm(teleItem tele)
    {
        for(int i=0;i<adresse.length;i++)
        {
            if(tele.adresse == adresse[i])
            {
                // A first byte other than 0 or 1 leaves wert unchanged, but the current label is
                // still redrawn.
                if(tele.wert[0]==1)
                    wert = 1;
                if(tele.wert[0] == 0)
                    wert = 0;
                drawImage(wert);
                visuRef.zfRepaint();
            };

        }
    }
    public void getAdressDataFromTable()
    {
        // The reset means no table entry leaves the first label selected, and any timestamp, even
        // 0, qualifies.
        datum=0;
        wert=0;
        for(int t=0;t<adresse.length;t++)
        {

            if(mainRef.getWert(adresse[t])!=null && mainRef.getZeit(adresse[t])>=datum)
            {
                datum = mainRef.getZeit(adresse[t]);
                if(mainRef.getWert(adresse[t])[0] == 1)
                    wert=1;
                else
                    wert=0;
            }
        }
    }



}
