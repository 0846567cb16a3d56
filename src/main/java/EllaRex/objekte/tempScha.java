package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Image;
import java.awt.MediaTracker;

import tools.MyTools;

/**
 * Up/down button for a set temperature. img0 is the idle look; img1 and img2 are the pressed upper
 * and lower half.
 */
public class tempScha extends objekt
{
    Image img0, img1, img2;                     //3 versch. Bilder: Anzeige, oben gedrückt, unten gedrückt
    int[] adresse;
    double wert, datum;



    public tempScha(serClass _mainRef, ellaRex _visuRef)
    {
        datum=0;
        this.mainRef = _mainRef;
        this.visuRef = _visuRef;

    }

    /**
     * Liefert das Image zurück
     * @return Image img
     */


    public Image getImage()
    {
        return imgAktuell;
    }



    //bearbeitet ein reingekommenes Telgramm und setzt
    //ggf. die neuen Daten und lässt das Objekt neu zeichnen

    public void getTelegramm(teleItem tele)
    {

        for(int i=0;i<adresse.length;i++)
        {
            if(adresse[i]==tele.adresse)
            {
                // Only wert changes here; the shown image stays as set by down and up.
                wert = MyTools.getEIS5Wert(mainRef.getWert(adresse[i]));
                visuRef.zfRepaint();
            }
        }
    }

    //bearbeitet Klicks auf Komponente
    //ruft in mainRef SendTelegramm auf


    public void down(int x, int y)
    {

        // The step is sent to adresse[0] only. With no address nothing is sent, but the repaint
        // still happens.
        if (adresse.length>0)
          {

            //up
            if( y<(height/2))
            {
                // Integer halving decides the half: with height 31 the upper half is y 0–14, and y
                // = 15 already counts as down.
                imgAktuell =img1;
                byte[] tempByte = new byte[2];
                // wert itself is not changed here; it only follows incoming telegrams. Clicks
                // before one arrives repeat the same step from the old value.
                byte[] sendtempdata1 = aenderTemp(1,wert);

                tempByte[0] = 102; //66 hex
                tempByte[1] = 0; //PS

                // Two value bytes from aenderTemp, then two zero bytes.
                byte[] resultByte = new byte[4];
                resultByte[0] = sendtempdata1[0];
                resultByte[1] = sendtempdata1[1];
                resultByte[2] = 0;
                resultByte[3] = 0;

                mainRef.sendTelegramm(adresse[0],tempByte,resultByte);
            }
            else {
            //kein up
                imgAktuell = img2;
                byte[] tempByte = new byte[2];
                byte[] sendtempdata2 = aenderTemp(0,wert);

                tempByte[0] = 102; //66 hex
                tempByte[1] = 0; //PS

                byte[] resultByte = new byte[4];
                resultByte[0] = sendtempdata2[0];
                resultByte[1] = sendtempdata2[1];
                resultByte[2] = 0;
                resultByte[3] = 0;


                mainRef.sendTelegramm(adresse[0],tempByte, resultByte);

 }
        }

        visuRef.zfRepaint();
     }



    //Mausklick losgelassen
    //Schaltet das Bild wieder auf Anzeige

    public void up(int x, int y)
    {
        imgAktuell = img0;
        visuRef.zfRepaint();
    }


    //liest die Objektdaten ein (aus der CFG-Datei)
    //holt sich die aktuellen Daten aus der Tabelle

    public void loadData(byte[] daten)
    {
        // damit die alten Telegramme noch weiter funktionieren, erstmal ermitteln, ob NEU oder ALT
        int length = 0;

        // 19 = 7 + 12, the smallest array that holds the new header and one address block. A
        // positive value in bytes 0–1 then selects the new layout.
        if(daten.length>=19)
            length = (daten[0] & 0xff) | (daten[1] << 8);

        if(length > 0)
        {
            size = daten[2];
            xpos = ((daten[4] & 0xff) << 8 ) | (daten[3]  & 0xff);
            ypos =  ((daten[6] & 0xff) << 8 )| (daten[5] & 0xff);
            adresse = MyTools.byteToIntAdresse(daten, 7);
        }
        else
        {
            size=1;
            xpos = ((daten[1] & 0xff) << 8 ) | (daten[0]  & 0xff);
            ypos =  ((daten[3] & 0xff) << 8 )| (daten[2] & 0xff);
            adresse = MyTools.byteToIntAdresse(daten, 4);
        }


        MediaTracker tracker = new MediaTracker(this);


        //Objekte einlesen

        img0 = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "/tempscha/schalter.gif");
            tracker.addImage(img0,0);

        img1 = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "/tempscha/schalt_of.gif");  //oberfläche
            tracker.addImage(img1,1);

        img2 = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "/tempscha/schalt_uf.gif");  //unterfläche
            tracker.addImage(img2,2);



        try{
            tracker.waitForAll();
        }catch(InterruptedException e){}

        // Idle image; width and height are taken from it once loading has finished.
        imgAktuell = img0;          //hier sagen wir img0 ist aktuell (kein Klick initialisiert)

        width = imgAktuell.getWidth(this);
        height = imgAktuell.getHeight(this);



        //Holen der ersten Daten aus der Tabelle
        for(int i=0;i<adresse.length;i++) {

            // Newest timestamp wins and ties keep the earlier address. datum is not reset between
            // calls.
            if(mainRef.getWert(adresse[i]) != null && mainRef.getZeit(adresse[i]) > datum )
            {
                datum = mainRef.getZeit(adresse[i]);
                wert = MyTools.getEIS5Wert(mainRef.getWert(adresse[i]));
            }
         }
    }




    /**
     * Moves zahl to the next 0.5 step up (direction 1) or down (any other value) and packs it as a
     * 2-byte EIS 5 float. Up: 21.0 → 21.5, 21.3 → 21.5, 21.5 → 22.0, below 0 → 0.0. Down: 21.0 →
     * 20.5, 21.5 → 21.0, 21.7 → 21.5, above 40 → 40.0, 0.0 → 0.0.
     */
    public byte[] aenderTemp (int direction, double zahl)
    {
                                // bei direction up = 1, down = 0

        int tempInt, e1, e2;
        double tempDou = 0.0, tempRe;
        String tempStr = "";
        byte[] result = new byte[2];


        tempRe = zahl - Math.floor(zahl);


        //temperaturerhöhung
        if(direction == 1)       /* bei up ("1") wird wert hochgeschaltet*/
        {
            if (zahl < 0.0)
            {
                tempDou = 0.0;        /*unter 0°C wird auf 0°C gesetzt*/

            }else
            {
                if (tempRe == 0.0){
                    tempDou = zahl + 0.5;
                }

                if (tempRe < 0.5 && tempRe > 0.0){
                    tempDou = Math.floor(zahl) + 0.5;
                }

                if (tempRe >= 0.5){
                    tempDou = Math.floor(zahl) + 1.0;
                }



            }


            }
        //temperatursenkung
        else
        {
            if (zahl > 40.0)        /*maximal 40 Grad, der Rest wird abgekappt*/
            {
                tempDou = 40.0;
            }else{
             if(tempRe == 0.0)
             tempDou = zahl - 0.5;

             //für randfälle, siehe auf "up"

             if(tempRe <= 0.5 && tempRe > 0.0){
                tempDou = Math.floor(zahl);
             }
             if(tempRe > 0.5){
                tempDou = Math.floor(zahl) + 0.5;}
             if (tempDou < 0.0)
                tempDou = 0.0;        /*unter 0°C wird auf 0°C gesetzt*/
            }
        }

                                             // ab hier folgt gemeinsamer Code, hierin wird das Objekt aufgebaut:

                                             //macht aus Dezimalzahl binärzahl (11 Bit)
        tempInt = (int) (tempDou * 100)/2;
        // tempInt is the mantissa, value × 100 / 2, because the exponent is fixed at 1: 21.5 →
        // 1075. Eleven bits hold 0–2047, i.e. up to 40.94 °C.
        tempStr = toBitString(tempInt, 11);

        for(int i=tempStr.length();i<11;i++)
            tempStr = "0" + tempStr;

                                            //Anhängen der 00001
        tempStr = "00001" + tempStr;


                                                //retourniert zwei bytes
        String sbyte1 = tempStr.substring(0,8);
        String sbyte2 = tempStr.substring(8);


        // The 00001 prefix is sign 0 and exponent 1. For 21.5 the bits are 0000110000110011, so e1
        // = 0x0C and e2 = 0x33, and 0.01 × 1075 × 2 = 21.5.
        e1 = Integer.parseInt(sbyte1,2);
        e2 = Integer.parseInt(sbyte2,2);


        result[0] = (byte) e1;
        result[1] = (byte) e2;

        return result;

    }

    /**
     * besorgt beim Ändern der Objekteigenschaften die Daten neu aus der Tabelle
     */
    public void getAdressDataFromTable(){}

    //liefert die unteren "stellen" Bits der Zahl als String aus 0 und 1
    public String toBitString(int zahl, int stellen)
    {
        char[] bits = new char[stellen];
        int maske = 1;
        for(int i=0;i<stellen;i++)
        {
            // Most significant bit first; negative numbers give their two's-complement low bits.
            // Example: toBitString(5, 4) = "0101".
            bits[stellen-1-i] = (zahl & maske) != 0 ? '1' : '0';
            maske <<= 1;
        }
        return new String(bits);
    }

}
