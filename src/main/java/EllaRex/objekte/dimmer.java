/*
 * Draws a vertical slider over a background image and maps the slider position to a value from 0
 * to 255. A value read from the table becomes the offset (255-wert)/3.5417, so 255 puts the knob
 * at the top (offset 0) and 0 at about 72. A drag starts only when down hits the knob. drag moves
 * the knob within 0..72 times sizeFactor, and up turns the release y back into a value and sends
 * it to the first address. loadData must run first, because it sets the addresses, images and
 * size.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import tools.MyTools;

public class dimmer extends objekt {

	//Atribute

	int[] adresse;              // Adresse des Telegramms, die am Ende dort hingeschickt wird
	//Bild
	Image dimmerbg;
	Image slider;
	Graphics g;
	//Inhalte
	int wert=0;       // aktuelle Wert
	/**
	 * Knob offset in unscaled pixels, with 0 at the top; drawImage multiplies it by sizeFactor.
	 */
	int sliderPos=0;
	double datum = 0.0; //aktuelle Zeit

	/**
	 * True only between a down on the knob and the next up; drag and up do nothing otherwise.
	 */
	boolean dragged = false;

	//Konstruktor
	public dimmer(serClass serclass, ellaRex ellarex) {
		mainRef = serclass;
		visuRef = ellarex;
	}

	public void init() {


	}

	public void getTelegramm(teleItem teleItem) {
		for (int i = 0;i < adresse.length;i++) {
			if (teleItem.adresse == adresse[i]) {
				datum = mainRef.getZeit(adresse[i]);
				// Rebuilds the unsigned value from the signed byte: -128 gives 0 + 0x80 = 128, -1
				// gives 127 + 128 = 255, and 5 stays 5.
				wert = (mainRef.getWert(adresse[i])[0] & 0x7f) + (((mainRef.getWert(adresse[i])[0]<0)?0x80:0x00));
			}
		}
		// Redraws after every telegram, even when no address matched; wert 128 gives offset
		// (int)(127/3.5417) = 35.
		drawImage((int)((255-wert)/3.5417));

	}

	public Image getImage() {
		return imgAktuell ;
	}

	public void drawImage(int offset) {
		double sizeFactor = MyTools.getSizeFactor(size);
		sliderPos = offset;
		// A new image is made on each call, and the red fill marks the area that
		// makeColorTransparent later clears.
		imgAktuell = mainRef.createImage(width,height);
		g = imgAktuell.getGraphics();

		g.setColor(Color.red);
		g.fillRect(0,0,width,height);
		g.drawImage(dimmerbg,0,0,width,height,this);


		// The knob sits one pixel in from the left and top, and its y is the offset scaled by
		// sizeFactor.
		g.drawImage(slider,1,(int)(1+sliderPos*sizeFactor),this);

		imgAktuell = MyTools.makeColorTransparent(imgAktuell,Color.red);
		visuRef.zfRepaint();
	}

	public void down(int x,int y) {
		double sizeFactor = MyTools.getSizeFactor(size);

		// A knob hit needs y strictly between (sliderPos+1) and (sliderPos+10), both scaled, and x
		// inside the side borders.
		if (y > (int)((sliderPos+1) * sizeFactor) &&
				y< (int)((sliderPos+10)* sizeFactor) &&
				x > 1 &&
				x < width-2) {
			dragged = true;
		}
	}

	public void drag(int x,int y) {
		double sizeFactor = MyTools.getSizeFactor(size);

		// Grenzen berücksichtigen!!!
		if (dragged == true) {
			// Subtracting 1 undoes the one-pixel top margin used when drawing, and the clamp then
			// keeps the offset within 0..72.
			y -= 1;
			if (y < 0) y = 0;
			if (y > (72*sizeFactor)) y = (int)(72*sizeFactor);

			//Bild neu malen, mit Offset
			drawImage((int)(y / sizeFactor));

			visuRef.zfRepaint();
		}
	}

	public void up(int x,int y) {
		double sizeFactor = MyTools.getSizeFactor(size);

		if (dragged == true) {
			// Inverse of the offset mapping: with sizeFactor 1, y 1 gives 255, y 37 gives
			// (int)(255-36*3.5417) = 127, and y 73 gives 0. Results outside 0..255 are clamped.
			int r = (int)(255-(((y)/sizeFactor)-1)*3.5417);
			if (r>255) r=255;
			if (r<0) r=0;

			byte[] apci = new byte[2];
			byte[] info = new byte[4];

			apci[0] = (byte)0x65;
			apci[1] = (byte)0x00;

			// The cast keeps the low eight bits, so a value of 200 is stored as -56.
			info[0] = (byte)r;
			info[1] = 0;
			info[2] = 0;
			info[3] = 0;

			mainRef.sendTelegramm(adresse[0], apci, info);
			visuRef.zfRepaint();

			dragged = false;
		}
	}

	public void loadData(byte[] data) {
		int version = 0;

		if (data.length >= 19) 	// Mindestlänge für Version 1
			version = uB2I(data[0]) | (uB2I(data[1]) << 8);

		// With at least 19 bytes and a nonzero version, the address block starts at byte 7;
		// otherwise the old layout is used, with x and y at bytes 0-3 and the block at byte 4.
		if (version > 0) {
			// Versionsspezifische Ladebefehle

			size  = data[2];
			xpos  = uB2I(data[4]) << 8 | uB2I(data[3]);
			ypos  = uB2I(data[6]) << 8 | uB2I(data[5]);

			adresse = MyTools.byteToIntAdresse(data,7);

		} else {
			// Versionsspezifische Ladebefehle

			size = 1;  // pro Default

			xpos = uB2I(data[1]) << 8 | uB2I(data[0]);
			ypos = uB2I(data[3]) << 8 | uB2I(data[2]);

			adresse = MyTools.byteToIntAdresse(data,4);
		}

		MediaTracker mtrack = new MediaTracker(this);

		dimmerbg = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "dimmer/sliderbg.gif");
		mtrack.addImage(dimmerbg,0);
		slider =  mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "dimmer/slider.gif");
		mtrack.addImage(slider,1);


		try {
			// Waits for both images so that the background's width and height are known before
			// drawImage uses them.
			mtrack.waitForAll();
		} catch (InterruptedException e) { }       // Warten bis alles geladen ist

		width  = dimmerbg.getWidth(this);
		height = dimmerbg.getHeight(this);

		// Stand aus der Telegrammtabelle bzw. Status einlesen
		for (int i = 0;i < adresse.length;i++) {
			// The address with the newest table time sets wert; until one is found, a missing
			// entry leaves wert at 0.
			if (mainRef.getWert(adresse[i]) != null) {
				if (mainRef.getZeit(adresse[i]) > datum) { // und aktuelle Daten gesucht!!!
					datum = mainRef.getZeit(adresse[i]);
					wert = (mainRef.getWert(adresse[i])[0] & 0x7f) + (((mainRef.getWert(adresse[i])[0]<0)?0x80:0x00));
				}
			}
			else if (datum == 0) wert = 0;
		}

		// Bild malen
		drawImage((int)((255-wert)/3.5417));
	}

	public void getAdressDataFromTable() {
		// Unlike loadData, this only refreshes datum and wert and does not redraw.
		datum = 0.0;
		wert = 0;
		for (int i = 0;i < adresse.length;i++) {
			if (mainRef.getWert(adresse[i]) != null &&
					mainRef.getZeit(adresse[i]) > datum) { // und aktuelle Daten gesucht!!!
				datum = mainRef.getZeit(adresse[i]);
				wert = (mainRef.getWert(adresse[i])[0] & 0x7f) + (((mainRef.getWert(adresse[i])[0]<0)?0x80:0x00));
			}
		}
	}
}
