/*
 * Shows a camera icon that opens the camera address in a new browser window when pressed. loadData
 * reads the position, a length-prefixed host string, a four-byte port and a refresh code, then
 * loads the icon and builds an HTTP URL for the fixed path of the current JPEG on that host.
 * Refresh codes 0 to 6 become 1, 2, 5, 10, 20, 30 or 60 seconds in milliseconds, and other codes
 * stay as read. drawImage paints a fixed 320x240 crossed placeholder while campic is null, and
 * otherwise draws campic.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

import tools.MyTools;

public class kamera extends objekt {

	// Attribute
	// Bild
	String urlString;
	int refresh;
	int port;
	URL url;
	Image campic;
	int myPage;

	// Konstruktor
	public kamera(serClass serClass, ellaRex ellaRex, int page) {
		mainRef = serClass;
		visuRef = ellaRex;
		myPage = page;
	}


	public Image getImage() {
		return imgAktuell;
	}

	// oeffnet die Kamera-Adresse in einem neuen Fenster
	public void down(int x,int y) {
		try {
			visuRef.mainRef.getAppletContext().showDocument(new URL(urlString), "_blank");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void drawImage() {
		imgAktuell = mainRef.createImage(width,height);
		Graphics g = imgAktuell.getGraphics();

		// The grey box with both diagonals is a fixed 320x240, regardless of the width and height
		// taken from the icon.
		if (campic == null) {  // bild noch nix da...
			g.setColor(new Color(230,230,230));
			g.fillRect(0,0,320,240);
			g.setColor(new Color(0,0,0));
			g.drawRect(0,0,319,239);
			g.drawLine(0,0,319,239);
			g.drawLine(0,239,319,0);
		}
		else {
			g.drawImage(campic,0,0,this);
		}

	}

	public void loadData(byte[] data) {
		int version = 0;

		// auf Versionsnummer testen (gecheckt wird auf FF FF im Header)
		if (data[0] == -1 && data[1] == -1)
			version = uB2I(data[2]) | (uB2I(data[3]) << 8);

		// Two leading 0xFF bytes mark the versioned layout, with the version in bytes 2-3 and the
		// size in byte 4; without them, x and y start at byte 0.
		if (version > 0) {
			// Versionsspezifische Ladebefehle

			size  = uB2I(data[4]);
			xpos  = uB2I(data[6]) << 8 | uB2I(data[5]);
			ypos  = uB2I(data[8]) << 8 | uB2I(data[7]);

			// The string length is little-endian, and the port and refresh code follow the string:
			// with len 12, the port comes from bytes 23-26 and the refresh code from byte 27.
			int len = uB2I(data[10]) << 8 | uB2I(data[9]);
			urlString = MyTools.byteArrayToString(data,11,len);

			port = MyTools.byteArrayToInt(data,11+len,4);

			refresh = uB2I(data[15+len]);

		} else {
			size = 1;

			xpos = uB2I(data[1]) << 8 | uB2I(data[0]);
			ypos = uB2I(data[3]) << 8 | uB2I(data[2]);

			int len = (uB2I(data[5]) << 8) | uB2I(data[4]);

			urlString = MyTools.byteArrayToString(data,6,len);

			port = MyTools.byteArrayToInt(data,6+len,4);

			refresh = uB2I(data[10+len]);
		}

		MediaTracker mtrack = new MediaTracker(this);
		// Campic sollte die Standardgröße besitzen : 320*240 Pixel
		// Wird in Graphics gezeichnet.

		imgAktuell = visuRef.mainRef.getImage(visuRef.mainRef.getDocumentBase(),getPathBySize(size) + "camera/camera.gif");
		mtrack.addImage(imgAktuell,0);

		// warten bis alle Bilder geladen sind
		try {
			mtrack.waitForAll();
		} catch (Exception e) {}

		width = imgAktuell.getWidth(this);
		height = imgAktuell.getHeight(this);

		try {
			// If the host or port is rejected here, the catch is reached before the switch, so url
			// stays unset and refresh keeps its raw code.
			url = new URL("http",urlString,port,"/record/current.jpg");

			switch (refresh) {
				case 0:refresh = 1 * 1000;
					break;
				case 1:refresh = 2 * 1000;
					break;
				case 2:refresh = 5 * 1000;
					break;
				case 3:refresh = 10 * 1000;
					break;
				case 4:refresh = 20 * 1000;
					break;
				case 5:refresh = 30 * 1000;
					break;
				case 6:refresh = 60 * 1000;
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getAdressDataFromTable() {}
}
