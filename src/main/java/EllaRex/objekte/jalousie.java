/*
 * Drives a blind through an image split into five horizontal click zones, sending a one-byte
 * switch telegram only while ww is 0. Zones one and two send 0 and 1 to the first adresse2 entry.
 * The middle zone resends to adresse2 the last richtung read from adresse1. Zones four and five
 * send 0 and 1 to the first adresse1 entry. invert flips every value except the middle one.
 * Incoming telegrams update richtung from adresse1 and ww from adresse3, and ww selects which of
 * the two images getImage returns. loadData must run first to fill the addresses, images and size.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Image;
import java.awt.MediaTracker;

import tools.MyTools;

public class jalousie extends objekt {
	//Attribute
	int[] adresse1;
	int[] adresse2;
	int[] adresse3;
	/**
	 * When nonzero, swaps 0 and 1 in the sent value for every zone except the middle one.
	 */
	int invert = 0;

	/**
	 * Last value read for the adresse1 addresses; the middle zone sends it unchanged.
	 */
	byte richtung = 0;
	/**
	 * Selects img by index; getImage forces any value other than 0 or 1 to 1, and any nonzero
	 * value blocks down.
	 */
	int ww = 0;

	Image[] img = new Image[2];

	// Telegrammdaten speichern
	double datum1 = 0,datum3 = 0;

	final static String rcsid = "$Id: jalousie.java,v 1.12 2004/07/07 15:13:09 user Exp $";

	//Konstruktor
	public jalousie(serClass serClass, ellaRex ellaRex) {
		mainRef = serClass;
		visuRef = ellaRex;
	}

	public void init() {

	}

	public void getTelegramm(teleItem teleItem) {
		// Only a telegram on adresse3 triggers a repaint, since only ww affects the image;
		// richtung is updated without one.
		for (int i = 0;i < adresse1.length;i++) {
			if (teleItem.adresse == adresse1[i]) {
				richtung = mainRef.getWert(adresse1[i])[0];
			}
		}
		for (int i = 0;i < adresse3.length;i++) {
			if (teleItem.adresse == adresse3[i]) {
				ww = mainRef.getWert(adresse3[i])[0];
				visuRef.zfRepaint();
			}
		}
	}

	public Image getImage() {
		// A value such as 5 is stored back as 1, so img[1] is shown and clicks stay blocked.
		if (ww != 1 && ww != 0) {
			ww = 1;
		}
		return img[ww];
	}

	public void down(int x,int y) {
		try {
			if (ww == 0) {
				// nur wenn die Lamelle steht !!! (ww == 0)

				int adresse;
				byte info;
				boolean keinInvers = false;

				// Zone bounds use integer division: width 100 gives 20, 40, 60 and 80, so x 45
				// falls in the middle zone. With width 102 the bounds are the same, and the two
				// extra pixels go to the last zone.
				if (x < width/5) {
					adresse = adresse2[0];
					info = 0;
				}
				else if (x < width/5*2) {
					adresse = adresse2[0];
					info = 1;
				}
				else if (x < width/5*3) {
					adresse = adresse2[0];
					info = richtung;
					keinInvers = true;    // kein invers
				}
				else if (x < width/5*4) {
					adresse = adresse1[0];
					info = 0;
				}
				else {
					adresse = adresse1[0];
					info = 1;
				}

				if (keinInvers == false && invert > 0) {
					// 1 - info turns 0 into 1 and 1 into 0.
					info = (byte)(1 - info);
				}

				byte[] apci = new byte[2];
				byte[] data = new byte[4];

				apci[0] = (byte)0x61;
				apci[1] = (byte)0x00;

				data[0] = info;
				data[1] = 0;
				data[2] = 0;
				data[3] = 0;

				mainRef.sendTelegramm(adresse,apci,data);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}


	}

	public void up(int x,int y) {

	}

	public void loadData(byte[] data) {
		int version = 0;
		if (data.length >= 43) 	// Mindestlänge für Version 1
			version = data[0] | (data[1] << 8);

		// The versioned layout holds version, size, x and y in bytes 0-6, invert at byte 7 and
		// address blocks at 8, 20 and 32. The old layout starts with x and y, puts invert at byte
		// 4 and the blocks at 5, 17 and 29.
		if (version > 0) {
			// Versionsspezifische Ladebefehle

			size  = data[2];
			xpos  = ((data[4] & 0xff) << 8) | (data[3] & 0xff);
			ypos  = ((data[6] & 0xff) << 8) | (data[5] & 0xff);

			invert = data[7];

			adresse1 = MyTools.byteToIntAdresse(data,8);
			adresse2 = MyTools.byteToIntAdresse(data,20);
			adresse3 = MyTools.byteToIntAdresse(data,32);

		} else {
			// Versionsspezifische Ladebefehle

			size = 1;  // pro Default

			xpos = ((data[1] & 0xff) << 8) | (data[0] & 0xff);
			ypos = ((data[3] & 0xff) << 8) | (data[2] & 0xff);

			invert = data[4];


			adresse1 = MyTools.byteToIntAdresse(data,5);
			adresse2 = MyTools.byteToIntAdresse(data,17);
			adresse3 = MyTools.byteToIntAdresse(data,29);
		}


		// Alle benoetigen Bilder laden
		MediaTracker mtrack = new MediaTracker(this);

		img[0] = mainRef.getImage(mainRef.getDocumentBase(),getPathBySize(size) +"jalousie/jalousie.gif");
		img[1] = mainRef.getImage(mainRef.getDocumentBase(),getPathBySize(size) +"jalousie/jal2.gif");

		mtrack.addImage(img[0],0);
		mtrack.addImage(img[1],1);

		// warten bis alle Bilder geladen sind
		try {
			// Waits for both images so that the width and height read next are real.
			mtrack.waitForAll();
		} catch (InterruptedException e) { }

		// Groesse bestimmen
		width = img[0].getWidth(this);
		height = img[0].getHeight(this);

		// test, ob schon Daten im Speicher zu diesem Objekt vorhanden sind
		for (int i = 0;i < adresse1.length;i++) {
			// adresse1 and adresse3 are scanned separately with their own times, so richtung and
			// ww each come from their own newest entry.
			if (mainRef.getWert(adresse1[i]) != null &&
					mainRef.getZeit(adresse1[i]) > datum1) { // und aktuelle Daten gesucht!!!

				datum1 = mainRef.getZeit(adresse1[i]);
				richtung = mainRef.getWert(adresse1[i])[0];
			}
		}
		for (int i = 0;i < adresse3.length;i++) {
			if (mainRef.getWert(adresse3[i]) != null &&
					mainRef.getZeit(adresse3[i]) > datum3) { // und aktuelle Daten gesucht!!!
				datum3 = mainRef.getZeit(adresse3[i]);
				// Lamellenstellung
				ww = mainRef.getWert(adresse3[i])[0];
			}
		}
	}


	public void getAdressDataFromTable() {
		// Values and times are reset first, so a rescan returns to 0 when the table has nothing
		// for these addresses.
		datum1 = 0;
		richtung = 0;
		for (int i = 0;i < adresse1.length;i++) {
			if (mainRef.getWert(adresse1[i]) != null &&
					mainRef.getZeit(adresse1[i]) > datum1) { // und aktuelle Daten gesucht!!!

				datum1 = mainRef.getZeit(adresse1[i]);
				richtung = mainRef.getWert(adresse1[i])[0];
			}
		}

		datum3 = 0;
		ww = 0;
		for (int i = 0;i < adresse3.length;i++) {
			if (mainRef.getWert(adresse3[i]) != null &&
					mainRef.getZeit(adresse3[i]) > datum3) { // und aktuelle Daten gesucht!!!

				datum3 = mainRef.getZeit(adresse3[i]);
				// Lamellenstellung
				ww = mainRef.getWert(adresse3[i])[0];
			}
		}
	}

}
