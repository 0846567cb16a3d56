/*
 * Shows one numeric value for a set of group addresses, centred over a background GIF, and lets
 * the user type a new value that is sent back. loadData must run first. It parses the
 * configuration bytes into size, position, flags, DecimalFormat pattern, faktor, offset and
 * addresses. It also loads the background, which fixes width and height, and seeds wert.
 * getTelegramm and getAdressDataFromTable refresh wert with the same three decoding modes, chosen
 * by eis. down fills the dialog taken from visuRef, and actionPerformed undoes the scaling to
 * build the outgoing telegram.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import tools.ErrorDialog;
import tools.MyTools;

/** Anzeigeobjekt für einen formatierten Wert, optional editierbar */

public class anzeige
    extends objekt implements ActionListener {
  int[] adresse;
  Image bgImage;
  Graphics g;
  /**
   * Pattern for df; loadData replaces it with a 16-byte string and rebuilds df from it.
   */
  String format = "00.00";
  /**
   * Decoding mode: 0 is EIS5 scaled by faktor and offset, 1 is a raw byte shown as percent, 2 is
   * four bytes combined most significant first, then scaled.
   */
  int eis = 0;
  /**
   * Linear scaling: applied on receive as offset + raw * faktor and undone on send as (wert -
   * offset) / faktor.
   */
  double faktor = 1.0;
  double offset = 0.0;
  int editable = 0;             // 0 = nicht editierbar

  double wert;
  /**
   * Time stamp of the newest table entry used so far, so the newest of several addresses wins.
   */
  double datum = 0.0;

  /**
   * Built from the default pattern so drawImage can format before loadData replaces it.
   */
  DecimalFormat df = new DecimalFormat(format);

  /**
   * Taken from visuRef in down, emptied, then filled with this object's panels.
   */
  Dialog dlg;
  Panel oben = new Panel();
  Panel unten = new Panel();
  Label label_wert = new Label("Wert:");
  Label label_wert2 = new Label("Wert (in %):");
  TextField textField_wert = new TextField();
  Button speichern = new Button("Senden");
  Button abbrechen = new Button("Abbrechen");

  public anzeige(serClass mainRef, ellaRex visuRef) {
      this.mainRef = mainRef;
      this.visuRef = visuRef;
      speichern.addActionListener(this);
      abbrechen.addActionListener(this);
  }

  public Image getImage() {
      if (imgAktuell == null) {
        drawImage();
      }
      return imgAktuell;
    }

  public void drawImage() {
      double f = MyTools.getSizeFactor(size);

      Font f1 = new Font("Arial", Font.BOLD, (int) (15.0 * f));
      FontMetrics fm = getFontMetrics(f1);

      imgAktuell = mainRef.createImage(this.width, this.height);
      g = imgAktuell.getGraphics();

      // The red fill is made transparent at the end, so only the GIF and the text stay visible.
      g.setColor(Color.red);
      g.fillRect(0, 0, this.width, this.height);

      g.setColor(new Color(0, 0, 0));
      g.setFont(f1);
      g.drawImage(bgImage, 0, 0, this.width,this.height, this);

      //Wert in %-Anzeige
      if (eis == 1) {
        // Centring: x = width/2 - textWidth/2, e.g. width 60 and text width 30 give x 15; the
        // baseline sits at 18 times the size factor.
        g.drawString(df.format(wert) + " %",
                     this.width / 2 -
                     fm.stringWidth(df.format(wert) + " %") / 2,
                     (int) (18.0 * f));
      }
      //ansonsten Wert formatiert anzeigen
      else {
        g.drawString(df.format(wert),
                     this.width / 2 - fm.stringWidth(df.format(wert)) / 2,
                     (int) (18.0 * f));
      }

      imgAktuell = MyTools.makeColorTransparent(imgAktuell, Color.red);
    }

  //Telegr. mit gespeicherten Adressen verarbeiten
  public void getTelegramm(teleItem item) {
      //Schleife in -adresse- durchsuchen...
      for (int i = 0; i < adresse.length; i++) {

        // wenn Telegramm in adr-Array steht..
        if (item.adresse == adresse[i]) {

          //EIS5:
          if (eis == 0) {
        	 // The value is read from mainRef's table under the matched address, not from the item
        	 // itself.
        	 wert = MyTools.getEIS5Wert(mainRef.getWert(adresse[i]));
        	 wert = offset + wert * faktor;
          }
          // %
          else if (eis == 1) {
        	  wert = (mainRef.getWert(adresse[i])[0]&0xFF);
        	  // Maps 0..255 to 0..100 percent, e.g. 128 / 2.55 = 50.2, rounded to 50.
        	  wert = Math.round(wert/2.55);  
          }
          // IEEE 2
          else if (eis == 2) {
        	// The four stored bytes are combined with byte 0 as the most significant, then scaled
        	// like EIS5.
        	wert = (uB2I(mainRef.getWert(adresse[i])[0]) << 24) + (uB2I(mainRef.getWert(adresse[i])[1]) << 16) + (uB2I(mainRef.getWert(adresse[i])[2]) << 8) +
    	    		(uB2I(mainRef.getWert(adresse[i])[3]));
            wert = offset + wert * faktor;
          }
          
          // Runs once per matching entry, so an address listed twice redraws twice.
          drawImage(); //neu zeichnen...
          visuRef.zfRepaint();
        }
      }
    }

  public void loadData(byte[] bb) {
      //Test, ob size übertragen wurde
      int ind = 0;
      // Packets of 44 bytes or more carry a little-endian header word in bytes 0 and 1; a nonzero
      // word selects the layout with a size byte, otherwise data starts at byte 0 and size is 1.
      if (bb.length >= 44)
        ind = uB2I(bb[0]) | uB2I(bb[1]) << 8;
      //Objekte ohne Größenangabe werden im alten Paketformat gelesen
      if (ind > 0) {
        size = uB2I(bb[2]);
        ind = 3;
        xpos = ( (uB2I(bb[ind + 1]))) << 8 | (uB2I(bb[ind]));
        ind += 2;
        ypos = ( (uB2I(bb[ind + 1]))) << 8 | (uB2I(bb[ind]));
        ind += 2;
        // One byte holds both flags: upper nibble editable, lower nibble eis, e.g. 0x12 gives
        // editable 1 and eis 2; only the second read advances ind.
        editable = uB2I(bb[ind]) >> 4;
        eis = (uB2I(bb[ind++])) & 0xF;
        format = MyTools.byteArrayToString(bb, ind, 16);
        ind += 16;
        // Four bytes, least significant first, reinterpreted as an IEEE float.
        faktor = Float.intBitsToFloat( (uB2I(bb[ind + 3])) << 24 | (uB2I(bb[ind + 2])) << 16 | (uB2I(bb[ind + 1])) << 8 | (uB2I(bb[ind])));
        ind += 4;
        offset = Float.intBitsToFloat( (uB2I(bb[ind + 3])) << 24 | (uB2I(bb[ind + 2])) << 16 | (uB2I(bb[ind + 1])) << 8 | (uB2I(bb[ind])));
        ind += 4;
        adresse = MyTools.byteToIntAdresse(bb, ind);
      } else {
        size = 1;
        ind = 0;
        xpos = ( (uB2I(bb[ind + 1]))) << 8 | (uB2I(bb[ind]));
        ind += 2;
        ypos = ( (uB2I(bb[ind + 1]))) << 8 | (uB2I(bb[ind]));
        ind += 2;
        editable = uB2I(bb[ind]) >> 4;
        eis = (uB2I(bb[ind++])) & 0xF;
        format = MyTools.byteArrayToString(bb, ind, 16);
        ind += 16;
        faktor = Float.intBitsToFloat( (uB2I(bb[ind + 3])) << 24 | (uB2I(bb[ind + 2])) << 16 | (uB2I(bb[ind + 1])) << 8 | (uB2I(bb[ind])));
        ind += 4;
        offset = Float.intBitsToFloat( (uB2I(bb[ind + 3])) << 24 | (uB2I(bb[ind + 2])) << 16 | (uB2I(bb[ind + 1])) << 8 | (uB2I(bb[ind])));
        ind += 4;
        adresse = MyTools.byteToIntAdresse(bb, ind);
      } //ende  alte Objekte

      try {
        // An unparsable pattern is replaced by a fixed fallback, so df is always rebuilt.
        df = new DecimalFormat(format);
      } catch (IllegalArgumentException e) {
        format =  "!invalid! format 0";
        df = new DecimalFormat(format);
        System.err.println("disabled invalid format...");
      }

      //MediaTracker Tracker
      MediaTracker tracker = new MediaTracker(this);
      // Editable objects get a different background, anzeige1.gif.
      if (editable == 0) {
        bgImage = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "anzeige/anzeige0.gif");
      } else{
        bgImage = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "anzeige/anzeige1.gif");
      }
      tracker.addImage(bgImage, 0);
      try {
        // Blocks until the GIF is loaded so width and height below come from the image; an
        // interrupt is swallowed.
        tracker.waitForAll();
      } catch (InterruptedException e) {
      }
      this.width = bgImage.getWidth(this);
      this.height = bgImage.getHeight(this);

      // Seeds wert from the address with the newest time stamp; while no address has a value and
      // datum is still 0, wert is set to 0.
      for (int j = 0; j < adresse.length; j++) {
        if(this.mainRef.getWert(adresse[j])!=null) {
        if(this.mainRef.getZeit(adresse[j])>datum) {
        datum = this.mainRef.getZeit(adresse[j]);
        //EIS5:
  	  if (eis == 0) {
  		 wert = MyTools.getEIS5Wert(mainRef.getWert(adresse[j]));
  		 wert = offset + wert * faktor;
  	  }
  	  // %
  	  else if (eis == 1) {
  		wert = uB2I(mainRef.getWert(adresse[j])[0]);
  		wert = Math.round(wert/2.55); 
  	  }
  	  // IEEE 2 B.E.
  	  else if (eis == 2) {
          	wert = (uB2I(mainRef.getWert(adresse[j])[0]) << 24) + (uB2I(mainRef.getWert(adresse[j])[1]) << 16) + (uB2I(mainRef.getWert(adresse[j])[2]) << 8) +
      	    		(uB2I(mainRef.getWert(adresse[j])[3]));
             wert = offset + wert * faktor;
  	  }
        }}
        else if (datum == 0) {
            wert = 0;
          }
      }
    }

  //Maustaste
  public void down(int x, int y) {
    double f = MyTools.getSizeFactor(size);
    // Reacts only inside a region scaled by the size factor, e.g. x between 7 and 45 and y between
    // 22 and 38 at factor 1.
    if (x > 7.0*f &&
        x < 45.0*f &&
        y > 22.0*f &&
        y < 38.0*f) {

      // The dialog from visuRef is emptied and rebuilt with this object's panels on every click.
      dlg = visuRef.dialog; //abrufen des dialog's
      dlg.removeAll();
      dlg.setSize(200, 110);
      dlg.setLocation(200, 200);
      dlg.setLayout(new BorderLayout());
      dlg.add(oben, "North");
      dlg.add(unten, "Center");

      oben.setLayout(new GridLayout(1, 2));
      // Percent mode labels the field as a percentage.
      if(eis==1) oben.add(label_wert2);
      else oben.add(label_wert);
      oben.add(textField_wert);
      unten.add(speichern);
      unten.add(abbrechen);

      // Prefills the field with the current value in the display format.
      textField_wert.setText(df.format(wert));
      dlg.validate();
      dlg.show();
    }
  }

  public void actionPerformed(ActionEvent ev) {
    // With no addresses nothing happens; even Abbrechen does not close the dialog.
    if (adresse.length > 0) {
      if (ev.getSource().equals(speichern)) {
        try {
          //EIS 5
          if (eis == 0) {
            byte[] data = new byte[4];
            byte[] cmd = new byte[2];
            byte[] eisWert = new byte[4];
            // A comma is accepted as decimal separator; unparsable text throws
            // NumberFormatException, caught below, and the dialog stays open.
            wert = new Double(textField_wert.getText().replace(',', '.'));
            // The display scaling is undone before EIS5 encoding; only the first two encoded bytes
            // are sent.
            eisWert = MyTools.makeEIS5Wert((wert-offset)/faktor);
            
            // The command bytes differ per mode (0x66, 0x65, 0x68), and each telegram goes to
            // adresse[0] only.
            cmd[0] = 0x66;
            cmd[1] = 0x00;

            data[0] = eisWert[0];
            data[1] = eisWert[1];
            data[2] = 0x00;
            data[3] = 0x00;

            //Telegramm an alle versenden (nur an 1.)
            mainRef.sendTelegramm(adresse[0], cmd, data);
            dlg.hide();
          }
          else if (eis == 1) {
              byte[] data = new byte[4];
              byte[] cmd = new byte[2];

              wert = new Double(textField_wert.getText().replace(',', '.')).doubleValue();
              // Percent back to a byte: 50 * 2.55 = 127.5, rounded to 128; results are clamped to
              // 0..255.
              wert = Math.round((wert*2.55));
              wert=Math.min(255,wert);
              wert=Math.max(wert,0);

              cmd[0] = 0x65;
              cmd[1] = 0x00;

              data[0] = (byte) wert;
              data[1] = 0x00;
              data[2] = 0x00;
              data[3] = 0x00;

              //Telegramm an alle versenden (nur an 1.)
              mainRef.sendTelegramm(adresse[0], cmd, data);
              dlg.hide();
            }
          else if (eis == 2) {
        	  byte[] data = new byte[4];
              byte[] cmd = new byte[2];
              int input;

              // Input is truncated to an integer before and after unscaling, e.g. 12.7 becomes 12.
              wert = (int) new Double(textField_wert.getText().replace(',', '.')).doubleValue();
              input = (int) ((wert-offset)/faktor);
              cmd[0] = 0x68;
              cmd[1] = 0x00;
              // Split into four bytes, most significant first, the same order used when receiving.
              data[0] = (byte) ((input&0xFF000000)>>24);
              data[1] = (byte) ((input&0x00FF0000)>>16);
              data[2] = (byte) ((input&0x0000FF00)>>8);
              data[3] = (byte) ((input)&0x000000FF);
              mainRef.sendTelegramm(adresse[0], cmd, data);
              dlg.hide();
          }
        }
        catch (NumberFormatException e) {
          // A parse error shows a message and sends nothing.
          new ErrorDialog(visuRef, "Fehlerhafte Wertangabe", "Error", 300).show();
        }
      }
      else if (ev.getActionCommand().equals("Abbrechen")) {
        // Abbrechen is matched by button label, Speichern by source object.
        dlg.hide();
      }
    }
  }


  public void getAdressDataFromTable() {
    //Größten Wert raussuchen
    datum = 0.0;
    wert = 0.0;
    for (int i = 0; i < adresse.length; i++) {
      if (mainRef.getWert(adresse[i])!=null && mainRef.getZeit(adresse[i]) > datum) {
        datum = mainRef.getZeit(adresse[i]);

        //EIS5:
 	  if (eis == 0) {
 		 wert =  MyTools.getEIS5Wert(mainRef.getWert(adresse[i]));
 		 wert = offset + wert * faktor;
 	  }
 	  // %
 	  else if (eis == 1) {
 		wert = (mainRef.getWert(adresse[i])[0]& 0xFF);
 		wert = Math.round(wert/2.55);
 	  }
 	  // IEEE 2 B.E.
 	  else if (eis == 2) {
         	wert = (uB2I(mainRef.getWert(adresse[i])[0]) << 24) + (uB2I(mainRef.getWert(adresse[i])[1]) << 16) + (uB2I(mainRef.getWert(adresse[i])[2]) << 8) +
     	    		(uB2I(mainRef.getWert(adresse[i])[3]));
          wert = offset + wert * faktor;
 	  }
      }
    }
  }
}
