package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Image;
import java.awt.MediaTracker;

import tools.MyTools;

/**
 * A lamp shows one of two images, off or on, chosen by bit 0 of the newest value on any of its
 * addresses.
 */
public class lampe extends objekt{

  
  /**
   * lampe
   *   wir entnehmen aus den Objektdaten nur die Addresse
   *   und laden die Gif's die anzuzeigen sind 
   */


Image[] img = new Image[2];
int adresse[];
int wert = 0;
double datum = 0;

int size=1;

  /**
   * übergibt alles an die Mutterklasse
   */
public lampe (serClass mainRef,ellaRex visuRef )
{
    this.mainRef = mainRef;
    this.visuRef = visuRef;
}

  /**
   * führt die Telegrammverarbeitung durch
   */
public void getTelegramm (teleItem tele)
{
  for (int i=0;i<adresse.length;i++)
  {
    if (tele.adresse == adresse[i])
    {
      // Only bit 0 counts, so even values show the off image and odd values the on image; getImage
      // needs wert to stay 0 or 1 to index img.
      wert = tele.wert[0] & 1;
      visuRef.zfRepaint ();
    }
  }
}

  /**
   * übergibt das Image an die zeichenfunktion
   */
public Image getImage ()
{
  return img[wert];
}

  /**
   * übersprungene Methoden
   */
public void down(int x,int y){}
public void up(int x,int y){}

  /**
   * läd aus den zugewiesenen Daten die Adressdaten,
   * ladet die Images und holt die Stati aus der bmx-Tabelle
   */
public void loadData(byte daten[])
{
  /**
   * Unterscheidung zwischen bmx-Daten und neuen User Daten
   *
   * 1 word    Version
   * 1 byte    size = 1
   * 1 word    xpos
   * 1 word    ypos
   */
  int version = 0;
  // Records shorter than 19 bytes are always read in the older layout without a version; a nonzero
  // little-endian word at the start selects the newer layout, e.g. bytes 01 00 give version 1.
  if (daten.length >= 19) version = uB2I(daten[0]) | uB2I(daten[1])<<8;
 
  if (version>0)   // User Daten
  {
    size = uB2I(daten[2]);

    // Positions are stored low byte first, e.g. bytes 0x2C 0x01 give 300.
    xpos = (uB2I(daten[4]) << 8) | uB2I(daten[3]);
    ypos = (uB2I(daten[6]) << 8) | uB2I(daten[5]);
    adresse = MyTools.byteToIntAdresse (daten,7);
  } else // bmx Daten
  {
    xpos = (uB2I(daten[1])<<8) | uB2I(daten[0]);
    ypos = (uB2I(daten[3])<<8) | uB2I(daten[2]);
    adresse = MyTools.byteToIntAdresse (daten,4);
  } // else

  // Both images must finish loading before width and height are read, since an image still loading
  // reports -1 for its size.
  MediaTracker mt = new MediaTracker (this);

  img[0]= mainRef.getImage (mainRef.getDocumentBase()
                           ,getPathBySize(size)+"lampe/lampeAus.gif");
  mt.addImage (img[0],0);
  img[1]= mainRef.getImage (mainRef.getDocumentBase()
                           ,getPathBySize(size)+"lampe/lampeAn.gif");
  mt.addImage (img[1],1);
  try 
  {
    mt.waitForAll();
  } catch (InterruptedException e){}

  width = img[0].getWidth(this);
  height = img[0].getHeight(this);

  // wenn datum[adresse]>merkeDatum dann setze wert auf wert[adresse]
  // versorgt sich selbst mit stati

  for (int i=0;i<adresse.length;i++)
  {
    if (mainRef.getWert (adresse[i]) != null)
    {
      // With several addresses the value carrying the latest time wins.
      if (mainRef.getZeit (adresse[i]) > datum)
      {
        datum = mainRef.getZeit (adresse[i]);
        wert = mainRef.getWert (adresse[i])[0] & 1;
     }
    } else if (datum == 0) wert = 0;
  }
}

  /**
   * getAdressDataFromTable
   *
   * wird nach Hintergrundumladen angesprungen, um sich aus der
   * bmxTabelle die Stati zu holen
   */
public void getAdressDataFromTable()
{
  // Clearing datum first lets any stored time win again on a fresh pass over the table.
  datum = 0;
  wert = 0;

  for (int i=0;i<adresse.length;i++)
  {
    if (mainRef.getWert (adresse[i]) != null)
    {
      if (mainRef.getZeit (adresse[i]) > datum)
      {
        datum = mainRef.getZeit (adresse[i]);
        wert = mainRef.getWert (adresse[i])[0] & 1;
      }
    }
  }
}

} // class
