/*
 * Push button with the same record decoding, image loading and table lookup as the switch, plus a
 * typ byte that decides what a click sends to the first address: the inverse of the shown state,
 * always 1, or always 0. The shown state wert only follows incoming telegrams and table values, so
 * a second toggle click before a telegram arrives sends the same value again.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Image;
import java.awt.MediaTracker;

import tools.MyTools;

public class taster extends objekt{

  
/**
 * Four slots, but only 0 and 1 are loaded and wert is always 0 or 1.
 */
Image[] img = new Image[4];
int adresse[];
int wert = 0;
double datum = 0;
int typ;

public taster (serClass mainRef,ellaRex visuRef )
{
    this.mainRef = mainRef;
    this.visuRef = visuRef;
}

public void getTelegramm (teleItem tele)
{
  for (int i=0;i<adresse.length;i++)
  {
    if (tele.adresse == adresse[i])
    {
      // Only bit 0 of the first value byte is kept; each matching address repaints.
      wert = tele.wert[0] & 1;
      visuRef.zfRepaint ();
    }
  }
}

public Image getImage () {return img[wert];}

public void down(int x,int y)
{
  if (adresse.length > 0)
  {
    // wert 1 sends 0 and wert 0 sends 1; typ values other than 0, 1 and 2 send nothing.
    if (typ==0) // Umschaltfunktion
    {
      byte[] apci= new byte[2];
      byte[] data = new byte[4];
      apci[0] = (byte)0b01100001;
      apci[1] = (byte)0b00000000;
      if (wert == 1)
      {
        data[0] = (byte)0;
      } else
      {
        data[0] = (byte)0b00000001;
      }
      data[1] = (byte)0b00000000;
      data[2] = (byte)0b00000000;
      data[3] = (byte)0b00000000;
      mainRef.sendTelegramm (adresse[0],apci,data);
    } 
    else if (typ==1) // 1 Signal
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
    } 
    else if (typ==2) // 0 Signal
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
    } 
  } //if
  // Repaints even when no address is configured.
  visuRef.zfRepaint ();
}


public void up(int x, int y){}

public void loadData (byte daten[])
{
  /**
   * Unterscheidung zwischen bmx-Daten und neuen User Daten
   *
   * 1 word    Versionsnummer 
   * 1 byte    datenbreite 
   * 1 word    xpos
   * 1 word    ypos
   * 1 byte    typ
   * adressen
   */
int version=0;
  // Compared with the switch record the extra typ byte moves the addresses to offset 8 for
  // versioned and 5 for bmx records; shorter than 19 bytes counts as bmx.
  if (daten.length >= 19) version = daten[0] | (daten[1] << 8);
 
  if (version>0)   // User Daten
  {
    size = daten[2];
    // Little-endian words: bytes 0x2C, 0x01 give 300.
    xpos = ((daten[4]& 0xFF) << 8) | (daten[3]& 0xFF);
    ypos = ((daten[6]& 0xFF) << 8) | (daten[5]& 0xFF);
    typ = daten[7];
    adresse = MyTools.byteToIntAdresse (daten,8);

  } else // bmx Daten
  {
    size = 1; // für bmx tables setzen wir die default größe
    xpos = ((daten[1]& 0xFF)<<8) | (daten[0]& 0xFF);
    ypos = ((daten[3]& 0xFF)<<8) | (daten[2]& 0xFF);
    typ = daten[4];
    adresse = MyTools.byteToIntAdresse (daten,5);
  } // else

  MediaTracker mt = new MediaTracker (this);

  img[0]= mainRef.getImage (mainRef.getDocumentBase()
                           ,getPathBySize (size)+"toggle/toggle_aus.gif");
  mt.addImage (img[0],0);
  img[1]= mainRef.getImage (mainRef.getDocumentBase()
                           ,getPathBySize (size)+"toggle/toggle_an.gif");
  mt.addImage (img[1],1);
  try 
  {
    // Blocks until both images are loaded so their size is known; an interrupt is ignored.
    mt.waitForAll();
  } catch (InterruptedException e){}

  width = img[0].getWidth(this);
  height = img[0].getHeight(this);

  // wenn datum[adresse]>merkeDatum dann setze wert auf wert[adresse]
  // versorgt sich selbst mit stati

  for (int i=0;i<adresse.length;i++)
  {
    // Among addresses with a value the newest time wins; e.g. times 4 and 9 take the value of the
    // second.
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
 * Resets datum and wert, then repeats the newest-time scan so a stale state cannot survive a
 * reload.
 */
public void getAdressDataFromTable()
{
  datum = 0;
  wert = 0;

  for (int i=0;i<adresse.length;i++)
  {
    if ((mainRef.getWert (adresse[i]) != null)
        && (mainRef.getZeit (adresse[i]) > datum) )
    {
      datum = mainRef.getZeit (adresse[i]);
      wert = mainRef.getWert (adresse[i])[0] & 1;
    }
  }
}

}
