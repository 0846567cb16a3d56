/*
 * Implements a two-part arrow switch. A press on the upper or lower half shows the matching arrow
 * image and starts a dimmThr, which calls startDimm after one second of holding. On release, up
 * sends a switch telegram to the first switch address for a short press, or a telegram to the
 * first dim address once dimming has begun, and then restores the idle image. loadData must run
 * before the mouse handlers, because it fills both address arrays and the three images.
 * getTelegramm and getAdressDataFromTable keep status in step with the newest value in the shared
 * telegram table.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;
import EllaRex.teleItem;

import java.awt.Image;
import java.awt.MediaTracker;

import tools.MyTools;

public class dimmScha extends objekt {


	//Attribute

	int[] schaltAdresse;            //speichert die Adressen, die über ein Objekt gesteuert / angefragt werden sollen.
	/**
	 * Addresses for dim telegrams; only the first entry is ever sent to, just as only the first
	 * switch address is.
	 */
	int[] dimmAdresse;

	/**
	 * Index 0 is the idle image, 1 the pressed-upper image and 2 the pressed-lower image, as
	 * chosen by down and up.
	 */
	Image[] img = new Image[3];
	int status = 0;					//aktueller Status des Bit (true/false)
	/**
	 * 0 when released, 1 while the upper half is held, 2 while the lower half is held.
	 */
	int status1 = 0;

	double datum = 0; 				//speichert aktuelle Zeit
	boolean oben;					//Pfeil oben?
	/**
	 * Set by startDimm once the hold has lasted a second; up uses it to choose between switching
	 * and ending the dim, then clears it.
	 */
	boolean dimmen = false;
	// Referenzen
	dimmThr t;

	//Konstruktor
	public dimmScha(serClass serClass, ellaRex ellaRex) {
		this.mainRef = serClass;
		this.visuRef = ellaRex;
	}

	//Methoden

	public Image getImage() {
		return imgAktuell;
	}

	//Mausereignis
	public void down(int x,int y) {
		// The upper half is any y below height/2; with height 40, y 19 counts as upper and y 20 as
		// lower.
		if (y < height / 2) {
			status1 = 1;
			oben = true;
			imgAktuell = img[1];
		}
		else {
			status1 = 2;
			oben = false;
			imgAktuell = img[2];
		}
		visuRef.zfRepaint();

		// nach einer Sekunde Halten wird gedimmt
		t = new dimmThr(this);
		// Each press starts a new thread, and the field keeps only the latest one so that up can
		// interrupt it.
		t.start();

	}

	public void up(int x, int y) {
		// Interrupting a timer that is still sleeping stops it before startDimm, so a short press
		// never sends a dim telegram.
		if (t.isAlive()) {
			t.interrupt();
		}

		status1 = 0;
		byte[] apci = new byte[2];
		byte[] info = new byte[4];
		// Short press: info[0] is 1 for the upper arrow and 0 for the lower one.
		if (dimmen == false) {
			apci[0] = (byte)0x61;
			apci[1] = (byte)0x00;
			if (oben)
				info[0] = 1;
			else
				info[0] = 0;
			info[1] = 0;
			info[2] = 0;
			info[3] = 0;
			mainRef.sendTelegramm(schaltAdresse[0], apci, info);
		}
		else {
			// Dimming was running, so the release sends the dim telegram with info[0] set to 0
			// instead of a switch telegram.
			apci[0] = (byte)0x64;
			apci[1] = (byte)0x00;
			info[0] = 0;
			info[1] = 0;
			info[2] = 0;
			info[3] = 0;
			mainRef.sendTelegramm(dimmAdresse[0], apci, info);
		}

		dimmen = false;
		imgAktuell = img[0];
		visuRef.zfRepaint();
	}

	/**
	 * Runs on dimmThr's thread after the one-second hold and sends the dim telegram to the first
	 * dim address, with info[0] 9 for the upper arrow or 1 for the lower one.
	 */
	public void startDimm() {
		byte[] apci = new byte[2];
		byte[] info = new byte[4];
		apci[0] = (byte)0x64;
		apci[1] = (byte)0x00;
		if (oben)
			info[0] = 9;
		else
			info[0] = 1;
		info[1] = 0;
		info[2] = 0;
		info[3] = 0;
		mainRef.sendTelegramm(dimmAdresse[0], apci, info);
		dimmen = true;
	}

	/**
	 * Only addresses in the switch list are watched; a match reloads status from the table and
	 * repaints.
	 */
	public void getTelegramm(teleItem teleItem) {
		for (int i = 0;i < schaltAdresse.length;i++) {
			if (schaltAdresse[i] == teleItem.adresse) {
				status = mainRef.getWert(schaltAdresse[i])[0];
				visuRef.zfRepaint();
			}
		}
	}

	public void loadData(byte[] data) {
		int version = 0;
		if (data.length >= 31) 	// Mindestlänge für Version 1
			version = uB2I(data[0]) | (uB2I(data[1]) << 8);

		// The versioned layout holds a little-endian version in bytes 0-1, the size in byte 2, x
		// and y in bytes 3-6, and address blocks at 7 and 19. The old layout has no version or
		// size, so everything moves back three bytes, to 4 and 16.
		if (version > 0) {
			// Versionsspezifische Ladebefehle

			size  = data[2];
			xpos  = uB2I(data[4]) << 8 | uB2I(data[3]);
			ypos  = uB2I(data[6]) << 8 | uB2I(data[5]);

			dimmAdresse = MyTools.byteToIntAdresse(data,7);
			schaltAdresse = MyTools.byteToIntAdresse(data,19);

		} else {
			// Versionsspezifische Ladebefehle

			size = 1;  // pro Default

			xpos = uB2I(data[1]) << 8 | uB2I(data[0]);
			ypos = uB2I(data[3]) << 8 | uB2I(data[2]);

			dimmAdresse = MyTools.byteToIntAdresse(data,4);
			schaltAdresse = MyTools.byteToIntAdresse(data,16);
		}



		// Alle benoetigen Bilder laden
		MediaTracker mtrack = new MediaTracker(this);

		img[0] = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "pfeilschalt/ps.gif");
		mtrack.addImage(img[0],0);

		img[1] = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "pfeilschalt/ps_of.gif");
		mtrack.addImage(img[1],1);

		img[2] = mainRef.getImage(mainRef.getDocumentBase(), getPathBySize(size) + "pfeilschalt/ps_uf.gif");
		mtrack.addImage(img[2],2);

		// warten bis alle Bilder geladen sind

		try {
			// Blocks until all three images have loaded so that getHeight and getWidth return real
			// sizes; an interrupt is ignored.
			mtrack.waitForAll();
		} catch (InterruptedException e) { }

		// Groesse bestimmen
		height = img[0].getHeight(this);
		width = img[0].getWidth(this);

		imgAktuell = img[0];

		// test, ob schon Daten im Speicher zu diesem Objekt vorhanden sind
		for (int i = 0;i < schaltAdresse.length;i++) {
			// Among switch addresses that have a table entry, the newest time wins, and its first
			// value byte, capped at 1, becomes status.
			if (mainRef.getWert(schaltAdresse[i]) != null) {
				if (mainRef.getZeit(schaltAdresse[i]) > datum) { // und aktuelle Daten gesucht!!!
					datum = mainRef.getZeit(schaltAdresse[i]);
					status = mainRef.getWert(schaltAdresse[i])[0];
					if (status > 1) status = 1;
				}
			}
			else if (datum == 0) status = 0;
		}
	}

	public void getAdressDataFromTable() {
		// Resetting datum and status first lets a rescan drop an older value; with no table
		// entries, status stays 0.
		datum = 0;
		status = 0;
		for (int i = 0;i < schaltAdresse.length;i++) {
			if (mainRef.getWert(schaltAdresse[i]) != null &&
					mainRef.getZeit(schaltAdresse[i]) > datum) { // und aktuelle Daten gesucht!!!
				datum = mainRef.getZeit(schaltAdresse[i]);
				status = mainRef.getWert(schaltAdresse[i])[0];
				if (status > 1) status = 1;
			}
		}
	}

}
