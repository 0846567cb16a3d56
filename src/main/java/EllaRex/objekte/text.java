/*
 * Draws a fixed text label. loadData reads the position, string, font style, font size and RGB
 * color from the configuration bytes. getImage renders the label once into an image sized to fit
 * the text and caches it in imgAktuell. The background is filled with a key color that is then
 * made transparent.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import tools.MyTools;

public class text extends objekt
{
    /**
     * This size field hides the size inherited from objekt and is the font size in points.
     */
    String text;
    int size, typ, color;


    public text(serClass _mainRef, ellaRex _visuRef)
    {
        this.mainRef = _mainRef;
        this.visuRef = _visuRef;
    }

    public Image getImage()
    {
        if(imgAktuell == null)
        {
            drawImage();
        }
        return imgAktuell;
    }

    //erzeugt Image mit dem enstprechenden Text
    public void drawImage()
    {
        // Color(int) ignores the top byte, so -1 gives white as the key color; if the text color
        // is also -1, the key becomes -2 (0xFFFFFE) so the text itself is not made transparent.
        int trans = -1;
        if(-1 == color) trans--;
        Font f = new Font("Arial",typ,size);
        FontMetrics fm = getFontMetrics(f);
        // One extra pixel in each direction; drawing at the ascent puts the top of the glyphs at y
        // 0.
        imgAktuell = visuRef.createImage(fm.stringWidth(text)+1, fm.getHeight()+1);
        Graphics b = imgAktuell.getGraphics();
        b.setColor(new Color(trans));
        b.fillRect(0,0,imgAktuell.getWidth(this),imgAktuell.getHeight(this));
        b.setColor(new Color(color));
        b.setFont(f);
        b.drawString(text,0,fm.getAscent());
        width = imgAktuell.getWidth(this);
        height = imgAktuell.getHeight(this);
        imgAktuell = MyTools.makeColorTransparent(imgAktuell, new Color(trans));

    }


    public void loadData(byte[] daten)
    {
        xpos = ((daten[1] & 0xff) << 8 ) | (daten[0]  & 0xff);
        ypos =  ((daten[3] & 0xff) << 8 )| (daten[2] & 0xff);

        // The length, low byte first, is followed by the text from byte 6, then style, size and 3
        // color bytes; e.g. length 5 puts style at 11, size at 12 and color at 13–15.
        int i =  ((daten[5] & 0xff) << 8 )| (daten[4] & 0xff);       //länge
        text = MyTools.byteArrayToString(daten, 6, i);

        typ = daten[6 + i];
        //typ=1 fett typ = 0 normal

        size = daten[7 + i];

        color = MyTools.byteArrayToInt(daten, 8 + i, 3); //Farbe

    }
    /**
     * besorgt beim Ändern der Objekteigenschaften die Daten neu aus der Tabelle
     */

    public void getAdressDataFromTable(){;}
}
