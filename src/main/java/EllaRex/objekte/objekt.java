/*
 * Abstract AWT component base for the display objects: it holds position, size and the two shared
 * references, offers empty input and telegram handlers to override, and helpers that pick an image
 * folder by size and scale images.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Component;
import java.awt.Image;

import tools.MyTools;

public abstract class objekt extends Component{

public int xpos,ypos,width,height,size=1;
Image imgAktuell;
/**
 * Maps a signed byte to 0..255, e.g. (byte)0xC8 gives 200 rather than -56.
 */
protected static int uB2I(byte b){return(int)((b)&(0xff));}

serClass mainRef;
ellaRex visuRef;

public void getTelegramm (teleItem tele){}
public void up(int x, int y){}
public void down(int x,int y){}
public void drag(int x, int y){}


public int getType ()
{
  return 0;
}

public abstract Image getImage ();

public abstract void loadData (byte daten[]);

public void stopBeep()
{
}

/**
 * Size 0 picks the 20 folder, 2 the 80 folder, and any other value, including 1, the 40 folder.
 */
public String getPathBySize (int size)
{
  if (size == 0 )
    return (new String ("gfx/Objects20/"));
  else if (size == 2)
    return (new String ("gfx/Objects80/"));
    return (new String ("gfx/Objects40/"));
}

/**
 * Also overwrites width and height with the scaled size as a side effect.
 */
public Image scaleImage (Image img,int size)
{
  double groesse = 1;

  groesse = MyTools.getSizeFactor (size);
  width  = (int)(img.getWidth (this)*groesse);
  height = (int)(img.getHeight (this)*groesse);
  return (img.getScaledInstance (width,height, Image.SCALE_SMOOTH));
}

public abstract void getAdressDataFromTable();

} // class
