/*
 * Shows a label on a base image and switches the display to a stored page when the mouse is
 * released. loadData reads the position, the page and a 15-byte label and loads the base image.
 * getImage draws the labelled image on first request and reuses it afterwards. up passes page-1 to
 * selectSeite, so a stored page 1 selects index 0.
 */
package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import tools.MyTools;

public class jumper extends objekt {

	// Attribute
	String label = "";
	Image baseImg;
	Graphics g;
	int page;

	// Konstruktor
	public jumper(serClass serClass, ellaRex ellaRex) {
		mainRef = serClass;
		visuRef = ellaRex;
	}


	public Image getImage() {

		// The image is drawn only once, on the first request, and the same image is returned after
		// that.
		if (imgAktuell == null) drawImage();

		return imgAktuell;
	}

	public void drawImage() {
		double sizeFactor = MyTools.getSizeFactor(size);

		// The font size scales with sizeFactor, 12 points at factor 1, and the text starts at (20,
		// 14) scaled the same way.
		Font font = new Font("Times Roman", Font.BOLD, (int)(12*sizeFactor));
		this.getFontMetrics(font);

		imgAktuell = mainRef.createImage(width,height);
		g = imgAktuell.getGraphics();

		g.setColor(Color.red);
		// The red fill marks the area not covered by the base image, which makeColorTransparent
		// then makes transparent.
		g.fillRect(0,0,width,height);
		g.drawImage(baseImg,0,0,width,height,this);
		g.setColor(new Color(80,80,80));
		g.setFont(font);

		g.drawString(label,(int)(20*sizeFactor), (int)(14*sizeFactor));

		imgAktuell = MyTools.makeColorTransparent(imgAktuell,Color.red);
	}

	public void up(int x,int y) {
		visuRef.selectSeite(page-1);
	}

	public void loadData(byte[] data) {
		int version = 0;
		if (data.length >= 22) 	// Mindestlänge für Version 1
			version = uB2I(data[0]) | (uB2I(data[1]) << 8);

		// The versioned layout puts the page at byte 7 and the label at byte 8; the old layout,
		// without version and size, puts them at bytes 4 and 5.
		if (version > 0) {
			// Versionsspezifische Ladebefehle

			size  = uB2I(data[2]);
			xpos  = uB2I(data[4]) << 8 | uB2I(data[3]);
			ypos  = uB2I(data[6]) << 8 | uB2I(data[5]);

			page = uB2I(data[7]);

			label = MyTools.byteArrayToString(data,8,15);
		} else {

			size = 1;

			xpos = uB2I(data[1]) << 8 | uB2I(data[0]);
			ypos = uB2I(data[3]) << 8 | uB2I(data[2]);

			page = uB2I(data[4]);

			label = MyTools.byteArrayToString(data,5,15);
		}


		// Alle benötigten Bilder laden
		MediaTracker mtrack = new MediaTracker(this);
		baseImg = visuRef.mainRef.getImage(visuRef.mainRef.getDocumentBase(),getPathBySize(size) + "anzeige/anzeige2.gif");
		mtrack.addImage(baseImg,0);

		// warten bis alle Bilder geladen sind
		try {
			mtrack.waitForAll();
		} catch (Exception e) {}

		width = baseImg.getWidth(this);
		height = baseImg.getHeight(this);

	}

	public void getAdressDataFromTable() {}
}
