package EllaRex.objekte;

import EllaRex.ellaRex;
import EllaRex.serClass;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import tools.MyTools;

/**
 * Die Klasse ServiceEdit beinhaltet ein Objekt, welches die Einstellung eines
 * BMX-Elementes ermöglicht. Der Start des Dialogs erfolgt auf Mausklick.
 */
public class ServiceEdit extends objekt {

	// Bezeichnung
	String label = "";

	// Seviceprotokoll
	String service = "";
	
	// Dialog
	private ServiceEditFrame serviceEditFrame;

	// Hintergrundbild
	Image baseImg;

	// BMX-LibId - Kennung für die BMX-Edit Objekte...
	byte[] libID = new byte[4];

	/** Seitennummer */
	private int page;

	public ServiceEdit(serClass mainRef, ellaRex visuRef) {
		this.mainRef = mainRef;
		this.visuRef = visuRef;
	}

	/** Liefert das Image, zeichnet es bei Bedarf */
	public Image getImage() {
		if (imgAktuell == null) {
			drawImage();
		}
		return imgAktuell;
	}

	/** Buildet das Image, setzt die InfrmationsText - zeichnet */
	public void drawImage() {
		double f = MyTools.getSizeFactor(size);
		Font f1 = new Font("Times Roman", Font.BOLD, (int) (12.0 * f));

		getFontMetrics(f1);

		imgAktuell = mainRef.createImage(width, height);
		Graphics gbackground = imgAktuell.getGraphics();

		gbackground.setColor(Color.red);
		gbackground.fillRect(0, 0, width, height);
		gbackground.drawImage(baseImg, 0, 0, width, height, this);
		gbackground.setColor(new Color(80, 80, 80));
		gbackground.setFont(f1);
		gbackground.drawString(label, (int) (20.0 * f), (int) (14.0 * f));

		// Red fills every pixel the GIF leaves uncovered. Turning red transparent afterwards means
		// the base image must not use pure red itself.
		imgAktuell = MyTools.makeColorTransparent(imgAktuell, Color.red);
	}
	
	/**
	 * Wird über einen Linken Mausklick ausgelöst
	 */
	public void up(int x, int y) {
		
		// Every click opens a new frame, and each frame opens its own server connection.
		serviceEditFrame = new ServiceEditFrame(mainRef, service, label, libID);
		serviceEditFrame.setSize(730, 600);
		serviceEditFrame.show();
	}

	/** Für Initialisierung: Bytearry -> Objektvariablen */
	public void loadData(byte[] bb) {
		int ind = 0;

		// The first two bytes hold a little-endian format number, and only format 1 is parsed.
		// Otherwise the fields keep their values and only the image is loaded.
		if ((bb[0] | bb[1] << 8) == 1) {

			// Groesse
			size = bb[2];

			// x - Koordinate
			ind = 3;
			// This reads a little-endian 16-bit value. For example, bytes 0x10, 0x01 give 272.
			xpos = ((bb[ind + 1] & 0xff) << 8) | bb[ind] & 0xff;
			ind += 2;
			// y - Koordinate
			ypos = ((bb[ind + 1] & 0xff) << 8) | bb[ind] & 0xff;
			ind += 2;

			// Page
			page = bb[ind++] & 0xff;

			// libId
			libID[0] = bb[ind++];
			libID[1] = bb[ind++];
			libID[2] = bb[ind++];
			libID[3] = bb[ind++];

			// Label char[15], Service beginnt 16 Bytes weiter
			label = MyTools.byteArrayToString(bb, ind, 15);
			// The label field takes 16 bytes, but only 15 are read as text.
			ind += 16;

			// Service char[15]
			service = MyTools.byteArrayToString(bb, ind, 15);

		}

		// MediaTracker Tracker
		MediaTracker tracker = new MediaTracker(this);

		// Image erstellen - 1. als base Image...
		String path = getPathBySize(size) + "serviceEdit/serviceEdit.gif";

		baseImg = visuRef.mainRef.getImage(visuRef.mainRef.getDocumentBase(),
				path);
		tracker.addImage(baseImg, 0);

		try {
			// width and height are read only after the image has loaded. If loading fails,
			// getWidth and getHeight return -1.
			tracker.waitForAll();
		} catch (Exception e) {
		}

		width = baseImg.getWidth(this);
		height = baseImg.getHeight(this);
	}

	/** Keine Adressdaten aus der Tabelle benötigt */
	public void getAdressDataFromTable() {
	}
}
