/*
 * Draws the current page of the ellaRex view into an 800x600 area set 5 pixels in from the canvas
 * edge, and forwards mouse presses, drags and releases to the page's objects in object-relative
 * coordinates. update draws through an offscreen image to avoid flicker, and paint checks the
 * user's access before drawing anything. Page, page index, access checks and the page chooser all
 * come from visuRef and are read anew on every event and repaint.
 */
package EllaRex;

import EllaRex.objekte.objekt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

import tools.ErrorDialog;

class Flaeche extends Canvas
{
  ellaRex visuRef;
  boolean dragged = false;
  /**
   * Index into the current page's objekte of the object that receives drag and up events; only
   * meaningful while dragged is true.
   */
  int draggedID;
  private Image dbImage;
  private Graphics dbGraphics;
  /**
   * Limits the no-access dialog in paint to the first repaint, so later repaints do not raise it
   * again.
   */
  private boolean firstUserAccessTry = true;

  public Flaeche(ellaRex visuRef)
  {
    this.visuRef = visuRef;
  }

  public boolean mouseDown(Event event, int x, int y)
  {
    if (visuRef.page[visuRef.seiteAktuell] == null) return true;
    // Every object under the point gets down(), but draggedID keeps the last hit, so a later
    // object in the list wins the drag.
    for(int n=0; n<visuRef.page[visuRef.seiteAktuell].objektAnzahl; n++)
    {
      objekt obj = visuRef.page[visuRef.seiteAktuell].objekte[n];
      // Subtracts the 5-pixel margin; the inequalities are strict, so a click on an object's edge
      // does not hit it. Example: xpos 100, width 50, click x 110 gives 105, inside, and down
      // receives 5.
      if ((x-5> obj.xpos) && (x-5 < obj.xpos + obj.width))
      {
        if ((y-5 > obj.ypos) && (y-5 < obj.ypos + obj.height))
        {
          obj.down(x-5-obj.xpos, y-5-obj.ypos);
          dragged = true;
          draggedID = n;
        }
      }
    }
    return true;
  }

  public boolean mouseDrag(Event event, int x, int y)
  {
    if (dragged)
    {
      if (visuRef.page[visuRef.seiteAktuell] != null)
      {
        // Uses the page current at drag time, which may differ from the page where the press
        // happened.
        objekt obj = visuRef.page[visuRef.seiteAktuell].objekte[draggedID];
        if (obj != null)
        {
          obj.drag(x-5-obj.xpos, y-5-obj.ypos);
        }
      }
    }
    return true;
  }

  public boolean mouseUp(Event event, int x, int y)
  {
    if (dragged)
    {
      if (visuRef.page[visuRef.seiteAktuell] != null)
      {
        objekt obj = visuRef.page[visuRef.seiteAktuell].objekte[draggedID];
        if (obj != null) {
          obj.up(x - 5 - obj.xpos, y - 5 - obj.ypos);
        }
      }
      dragged = false;
    }
    return true;
  }

  public synchronized void update(Graphics g)
  {
    // The offscreen image is created once, at the canvas size of the first update.
    if(dbImage == null)
    {
      dbImage = this.createImage(this.getSize().width, this.getSize().height);
      dbGraphics = dbImage.getGraphics();
    }
    // The buffer is cleared to white so areas paint leaves out show no earlier frame.
    dbGraphics.setColor(new Color(0xFF,0xFF,0xFF));
    dbGraphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
    this.paint(dbGraphics);
    g.drawImage(dbImage, 0,0,this);
  }

  public synchronized void paint(Graphics g)
  {
    if (visuRef.isUserAccess())
    {
      // Without rights for this page, the view falls back to the first page the user may open and
      // selects it in the chooser before drawing.
      if (!visuRef.userPageAccess(visuRef.seiteAktuell))
      {
        visuRef.seiteAktuell = visuRef.userSeitenLink[0];
        visuRef.seitenWahl.select(0);

        visuRef.errorDlg = new ErrorDialog(visuRef, "Sie haben kein Zugriff auf diese Seite!", "Zugriffsfehler", 300);
        visuRef.errorDlg.show();
      }
      seite aktuelleSeite = visuRef.page[visuRef.seiteAktuell];
      if (aktuelleSeite == null)
        return;
      g.setColor(new Color(aktuelleSeite.color));
      g.fillRect(5, 5, 800, 600);
      g.setColor(new Color(0, 0, 0));
      g.drawRect(5, 5, 800, 600);


      //zeichne Hintergrundbild

      if (aktuelleSeite.bgImage != null)
      {
        int imgWidth = aktuelleSeite.bgImage.getWidth(this);
        int imgHeight = aktuelleSeite.bgImage.getHeight(this);

        if ((imgWidth > 0) && (imgHeight > 0))
          switch (aktuelleSeite.bgImageTyp)
          {
            case 0: //Oben links
              g.drawImage(aktuelleSeite.bgImage, 5 , 5, this);
              break;
            case 1: //Mittig
              // Centres the image in the area: a 200x100 image is drawn at (305, 255).
              int imgX = ((800-imgWidth) / 2)+5;
              int imgY = ((600-imgHeight) / 2)+5;
              g.drawImage(aktuelleSeite.bgImage, imgX , imgY, this);
              break;
            case 2: //Streckung
              g.drawImage(aktuelleSeite.bgImage, 5, 5,  800+5, 600+5, 0, 0, imgWidth, imgHeight, this);
              break;
            case 3: //Nebeneinander
              //absolutes Teilen durch Kachelsteuerung
              if (800%imgWidth==0 && (600%imgHeight==0))
              {
                for (int y = 5; y<(600 + 5); y+=imgHeight)
                  for (int x = 5; x<(800 + 5); x+=imgWidth)
                    g.drawImage(aktuelleSeite.bgImage, x , y, this);
              }
              //relatives Teilen durch Berechnung im Bild
              else
              {
                for (int y = 5; y<(600 + 5); y+=imgHeight)
                {
                  for (int x = 5; x<(800 + 5); x+=imgWidth)
                  {
                    int xK = x+imgWidth;
                    int yK = y+imgHeight;
                    int wK = imgWidth;
                    int hK = imgHeight;
                    // The last column is clipped at the right edge: width 300 gives tiles at 5,
                    // 305 and 605, and the one at 605 shrinks to 200 pixels of source drawn into
                    // 605-805.
                    if (xK>800+5)
                    {
                      wK = wK - (xK - (800+5));
                      xK = (800+5);
                    }
                    if (yK>600+5)
                    {
                      hK = hK - (yK - (600+5));
                      yK = (600+5);
                    }
                    g.drawImage(aktuelleSeite.bgImage, x , y, xK, yK, 0, 0, wK, hK, this);
                  }
                }
              }
              break;
          }
      }
      for (int n = 0; n < aktuelleSeite.objektAnzahl; n++)
      {
        objekt obj = aktuelleSeite.objekte[n];
        try
        {
          // Objects of type 15 have no image drawn here.
          if (obj.getType() != 15)
          {
            g.drawImage(obj.getImage(), 5 + obj.xpos, 5 + obj.ypos, this);
          }
        }catch(NullPointerException npe)
        {
          System.err.println("can't drawImage (type "+obj.getType()+")");
        }
      }
    } else
    {
        if(firstUserAccessTry)
        {
            visuRef.errorDlg = new ErrorDialog(visuRef, "Sie haben keinen Zugriff auf die Visualisierung!", "Zugriffsfehler", 300);
            visuRef.errorDlg.show();
            firstUserAccessTry = false;
        }

    }
  }
}
