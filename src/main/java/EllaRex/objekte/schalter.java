/*
 * Two-state switch: loadData decodes position and addresses from a byte record, loads two images
 * and takes its start state from the table entry with the newest time, and telegrams on any of its
 * addresses then set wert, which selects the shown image. A click sends 1 or 0 to the first
 * address depending on the half clicked; wert itself changes only when a telegram comes in.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Image;
import java.awt.MediaTracker;

import tools.MyTools;

public class schalter extends objekt{

  
/**
 * Index equals wert, so only 0 and 1 are used, and both are filled in loadData.
 */
Image[] img = new Image[2];
int adresse[];
int wert = 0;
/**
 * Newest table time seen so far; only entries newer than it replace wert.
 */
double datum = 0;

public schalter (serClass mainRef,ellaRex visuRef )
{
    this.mainRef = mainRef;
    this.visuRef = visuRef;
}

public void init()
{
}

public void getTelegramm (teleItem tele)
{
  for (int i=0;i<adresse.length;i++)
  {
    if (tele.adresse == adresse[i])
    {
      // Only bit 0 of the first value byte is kept, so 0x03 shows as state 1; each matching
      // address triggers its own repaint.
      wert = tele.wert[0] & 1;
      visuRef.zfRepaint ();
    }
  }
}

public Image getImage () {return img[wert];}

/**
 * The upper half sends 1 and the lower half sends 0, e.g. with height 40, y 19 sends 1 and y 20
 * sends 0; with an empty address list nothing is sent, but the repaint still runs.
 */
public void down(int x,int y)
{
  if (adresse.length > 0)
  {
    if (y<height/2)
    {
      byte[] apci= new byte[2];
      byte[] data = new byte[4];
      apci[0] = (byte)0b01100001;
      apci[1] = (byte)0b00000000;
      data[0] = (byte)0b00000001;
      data[1] = (byte)0b00000000;
      data[2] = (byte)0b00000000;
      data[3] = (byte)0b00000000;
      mainRef.sendTelegramm (adresse[0],apci,data);
    } //if
    else
    {
      byte[] apci= new byte[2];
      byte[] data = new byte[4];
      apci[0] = (byte)0b01100001;
      apci[1] = (byte)0b00000000;
      data[0] = (byte)0b00000000;
      data[1] = (byte)0b00000000;
      data[2] = (byte)0b00000000;
      data[3] = (byte)0b00000000;
      mainRef.sendTelegramm (adresse[0],apci,data);
    } // else

  } //if

  visuRef.zfRepaint ();
}

public void up(int x, int y){}

  /**
   * wenn kompatibel:
   *   xpos, ypos, addresse
   *
   * ne neue version
   *   Versionsnummer 1 word
   *   datenbreite 1 byte
   *   xpos 1 word
   *   ypos 1 word
   *   adresse word
   */
public void loadData (byte daten[])
{
  int version=0;

  // Records shorter than 19 bytes are read as bmx data without a version header.
  if (daten.length >= 19) version = daten[0] | (daten[1] << 8);
 
  if (version>0)   // User Daten
  {

    // The size byte selects the image folder through getPathBySize.
    size = daten[2];

    // Words are little-endian: bytes 0x2C, 0x01 give 300.
    xpos = ((daten[4]& 0xFF) << 8) | (daten[3]& 0xFF);
    ypos = ((daten[6]& 0xFF) << 8) | (daten[5]& 0xFF);
    adresse = MyTools.byteToIntAdresse (daten,7);
  } else // bmx Daten
  {
    size = 1;  // für bmx icons, denen keine Grösse bekannt ist
    xpos = ((daten[1]& 0xFF)<<8) | (daten[0]& 0xFF);
    ypos = ((daten[3]& 0xFF)<<8) | (daten[2]& 0xFF);
    adresse = MyTools.byteToIntAdresse (daten,4);
  } // else

  MediaTracker mt = new MediaTracker (this);

  img[0]= mainRef.getImage (mainRef.getDocumentBase()
                           ,getPathBySize (size)+"schalter/schalt_uf.gif");
  mt.addImage (img[0],0);
  img[1]= mainRef.getImage (mainRef.getDocumentBase()
                           ,getPathBySize (size)+"schalter/schalt_of.gif");
  mt.addImage (img[1],1);
  try 
  {
    // Blocks until both images are loaded so the sizes read next are known; an interrupt is
    // ignored.
    mt.waitForAll();
  } catch (InterruptedException e){}

  // The click halves in down are split on this height.
  height  = img[0].getHeight(this);
  width   = img[0].getWidth (this);

  // wenn datum[adresse]>merkeDatum dann setze wert auf wert[adresse]
  // versorgt sich selbst mit stati

  for (int i=0;i<adresse.length;i++)
  {
    // Among addresses with a value, the newest time wins; e.g. times 4 and 9 take the value of the
    // second. Addresses without a value force 0 only while nothing has been found.
    if (mainRef.getWert (adresse[i]) != null)
    {
      if (mainRef.getZeit (adresse[i]) > datum)
      {
        datum = mainRef.getZeit (adresse[i]);
        wert = mainRef.getWert (adresse[i])[0] & 1;
     }
    } else if (datum == 0) wert = 0;
  }

}

/**
 * Clears datum and wert first so the newest-time rule starts fresh after a reload.
 */
public void getAdressDataFromTable()
{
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
