/*
 * Represents a push-button element that shows a fixed picture scaled by size, with one address and
 * a mode of 0 to 2 chosen in typSelect. saveData writes them to a 26-byte record. loadData reads
 * either a versioned or an older layout and rescales the picture afterwards. The dialog is filled
 * from the fields, and actionPerformed validates the address, copies the dialog values back and
 * rescales the picture before hiding the dialog.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import tools.ErrorDialog;
import tools.MyTools;

import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class taster extends objekt implements ActionListener, KeyListener {

	// Referenz auf das Hauptprogramm
	DorsaNia mainRef;

	// Interne Variablen und Objekte...
	Dialog mydlg;
	String adresse = "";
	// Modus: 0 Toggeln, 1 Nur Ein, 2 Nur Aus
	int typ = 0;
	// Variablen fuer das Aussehen...
	Panel oben = new Panel();
	Panel unten = new Panel();
	Button speichern = new Button("Speichern");
	Button abbrechen = new Button("Abbrechen");
	TextField adressField = new TextField(25);
	Label adressLabel = new Label("Adresse:");
	Label typSelectLabel = new Label("Typ:");
	Choice typSelect = new Choice();

	public taster(DorsaNia mainRef, Image img) {
		this.mainRef = mainRef;
		
		ypos = 0;
		xpos = 0;
		
		// Groesse und Bild festlegen
		originalImage = img;
		// Here width and height come from the unscaled picture. imgAktuell is replaced by a scaled
		// copy only in loadData and after saving the dialog.
		imgAktuell = img;
		width = img.getWidth(this);
		height = img.getHeight(this);

		// Typauswahl fuellen und Listener einrichten
		typSelect.add("Toggeln");
		typSelect.add("Nur Ein");
		typSelect.add("Nur Aus");
		speichern.addActionListener(this);
		abbrechen.addActionListener(this);
		adressField.addKeyListener(this);
	}

	// Liefert das Image des Objekts...
	public Image getImage() {
		return imgAktuell;
	}

	// Wird zum Speichern der Daten angesprochen...
	public byte[] saveData(int Index) {
		byte[] tempByte = new byte[26];
		try {
			MyTools.fill(tempByte, (byte) 0);
			// Byte 0 holds the length 26, byte 4 holds 20 (the length minus the six bytes ahead of
			// the version field), and bytes 6 and 7 hold version 1. Byte 8 is the size, bytes 9 to
			// 12 the position low byte first, byte 13 the mode and bytes 14 to 25 the address. A
			// blank address leaves those bytes zero.
			tempByte[0] = 26;
			tempByte[2] = (byte) Index;
			tempByte[3] = 13;
			tempByte[4] = 20;
			tempByte[5] = 0;
			tempByte[6] = 1;
			tempByte[7] = 0;
			tempByte[8] = (byte) size;
			tempByte[9] = (byte) (xpos & 0xFF);
			tempByte[10] = (byte) ((xpos & 0xFF00) >> 8);
			tempByte[11] = (byte) (ypos & 0xFF);
			tempByte[12] = (byte) ((ypos & 0xFF00) >> 8);
			tempByte[13] = (byte) typ;

			if (!adresse.trim().equals("")) {
				System.arraycopy(MyTools.stringToByte(adresse), 0, tempByte,
						14, 12);
			}
		} catch (Exception e) {
			// Fehlerausgabe
			ErrorDialog err = new ErrorDialog(
					this,
					"Ein Fehler ist aufgetreten (Errorcode: 1130 - Taster)",
					"Error", 300);
			err.show();
		}
		return tempByte;
	}

	// Wird angesprochen wenn der Adresstyp geaendert wird
	public void newAdrTyp() {
		try {
			adresse = MyTools.getAdresse(MyTools.stringToByte(adresse), mainRef.adrTyp);
		} catch (Exception e) {
		}
	}

	// Wird zum Laden des Objekts angesprochen...
	public void loadData(byte[] tempByte) {
		int version = 0;

		// Arrays shorter than 19 bytes, or with a version of 0 or below, are read as the older
		// layout without version or size.
		if (tempByte.length >= 19) {
			version = tempByte[0] | tempByte[1] << 8;

		}

		if (version > 0) {
			// Groesse
			size = tempByte[2];
			// Position
			xpos = ((tempByte[4] & 0xFF) << 8) | (tempByte[3] & 0xFF);
			ypos = ((tempByte[6] & 0xFF) << 8) | (tempByte[5] & 0xFF);

			// The mode byte serves both as the Choice index and as typ, so it must be 0, 1 or 2
			// for select to accept it.
			typSelect.select(tempByte[7]);
			typ = tempByte[7];

			// Adresse (Zeichen 8 bis 19)
			adresse = MyTools.getAdresse(tempByte, 8, mainRef.adrTyp);
		} else {
			// The older layout has no size, so size is set to 1. The position starts at byte 0,
			// the mode is at 4 and the address starts at 5.
			size = 1;
			// Position (ohne Groesse)
			xpos = ((tempByte[1] & 0xFF) << 8) | (tempByte[0] & 0xFF);
			ypos = ((tempByte[3] & 0xFF) << 8) | (tempByte[2] & 0xFF);

			typSelect.select(tempByte[4]);
			typ = tempByte[4];

			// Adresse bei Zeichen 5
			adresse = MyTools.getAdresse(tempByte, 5, mainRef.adrTyp);
		}

		// Skalieren nach size
		imgAktuell = scaleImage(originalImage, size);
	}

	// Baut den zugehoerigen Dialog auf...
	public void buildObjektDialog(Dialog sourcedlg) {
		// Dialog suchen und einstellen...
		this.mydlg = sourcedlg;
		sourcedlg.setSize(230, 160);
		sourcedlg.setLocation(MyTools.getCenteredPosition(this.mainRef,
				sourcedlg));
		sourcedlg.setLayout(new BorderLayout());
		sourcedlg.add(oben, "North");
		sourcedlg.add(unten, "South");

		// Das obere Panel
		oben.setLayout(new GridLayout(3, 2));
		oben.add(adressLabel);
		oben.add(adressField);
		oben.add(typSelectLabel);
		oben.add(typSelect);
		typSelect.select(typ);
		adressField.setText(adresse);
		
		oben.add(iconSize);
		oben.add(iconSizeChoice);
		iconSizeChoice.select(size);

		// Unteres Panel
		unten.add(speichern);
		unten.add(abbrechen);
	}

	// Verarbeitet Button-Klicks...
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("Abbrechen")) {
			mydlg.hide();
		} else {
			if (ae.getActionCommand().equals("Speichern")) {
				// Plausibilitaets Test Adresse
				if (MyTools.validStringAdresse(adressField.getText())) {
					adresse = adressField.getText();
					typ = typSelect.getSelectedIndex();
					size = iconSizeChoice.getSelectedIndex();
					imgAktuell = scaleImage(originalImage, size);

					// Dialog schliessen
					mydlg.hide();
				} else {
					// Fehlerausgabe
					ErrorDialog err = new ErrorDialog(this,
							"Adressangabe fehlerhaft", "Error", 300);
					err.show();
				}
			}
		}
	}

	/**
	 * Every key release in the address field runs replaceChar with a space and a slash on that
	 * field.
	 */
	public void keyReleased(KeyEvent ke) {
		replaceChar(" ", "/", adressField);
	}

	public void keyPressed(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	// Initialisiert das ToolTipFenster...
	public void initiateToolTip(ToolTip tooltip) {
		Vector strings = new Vector();
		strings.add("Adresse: " + adresse);
		tooltip.setTitle("Taster");
		tooltip.setTooltip(strings);
	}
}
