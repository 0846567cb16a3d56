/*
 * Represents a fault-message element. It draws itself as a bar with an LED square and a text, and
 * it keeps a fault address, an acknowledge address, a message and four colours. saveData writes
 * these to a fixed byte record and loadData reads them back. The dialog built by buildObjektDialog
 * is filled from the fields; actionPerformed validates the addresses, copies the dialog values
 * back, redraws and hides the dialog. loadData and newAdrTyp both read mainRef.adrTyp to turn
 * address bytes into text.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import tools.ErrorDialog;
import tools.LimitedTextField;
import tools.MyTools;

import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class stoerung extends objekt implements ActionListener, KeyListener {

	// Referenz auf das Hauptprogramm
	private DorsaNia mainRef;

	// Interne Variablen und Objekte...
	private Dialog mydlg;
	/**
	 * Addresses are held as text in the form checked by MyTools.validStringAdresse. A blank one is
	 * saved as twelve zero bytes.
	 */
	private String stoermeldeAdresse = "";
	private String quittierungsAdresse = "";
	private String meldung = "St\u00f6rmeldung";
	/**
	 * Colours are kept as ARGB ints from getRGB, but saveData writes only their low three bytes,
	 * and loadData makes them opaque again through new Color(int).
	 */
	private int colorText = Color.black.getRGB();
	private int colorOK = new Color(0, 128, 0).getRGB();
	private int colorFehler = Color.red.getRGB();
	/**
	 * Only records of version 3 or more carry this colour, so older records keep the yellow
	 * default.
	 */
	private int colorQuittiert = Color.yellow.getRGB();
	private Image img;
	// Variablen fuer das Aussehen...
	private Panel oben = new Panel();
	private Panel unten = new Panel();
	private Button speichern = new Button("Speichern");
	private Button abbrechen = new Button("Abbrechen");
	private LimitedTextField stoermeldeAdressField = new LimitedTextField("",
			25);
	private LimitedTextField quittierungsAdressField = new LimitedTextField("",
			25);
	private LimitedTextField meldungField = new LimitedTextField("", 20);
	private Choice colorTextChoice = new Choice();
	private Choice colorOKChoice = new Choice();
	private Choice colorFehlerChoice = new Choice();
	private Choice colorQuittiertChoice = new Choice();
	private Label stoermeldeAdressLabel = new Label("Stoermelde-Adresse:");
	private Label quittierungsAdressLabel = new Label("Quittierungs-Adresse:");
	private Label meldungLabel = new Label("Meldung:");
	private Label colorTextLabel = new Label("Textfarbe:");
	private Label colorOKLabel = new Label("Farbe \"OK\":");
	private Label colorFehlerLabel = new Label("Farbe \"Fehler\":");
	private Label colorQuittiertLabel = new Label("Farbe \"Quittiert\":");

	public stoerung(DorsaNia mainRef, Image img) {
		this.mainRef = mainRef;
		this.img = img;
		// The 25 by 25 size holds only until drawImage sets width and height from the scaled bar.
		ypos = 0; xpos = 0;
		
		width = 25; height = 25;
		
		// Listener einrichten
		speichern.addActionListener(this);
		abbrechen.addActionListener(this);
		stoermeldeAdressField.addKeyListener(this);
		quittierungsAdressField.addKeyListener(this);

		// Farbauswahl vorbereiten
		MyTools.setColors(colorTextChoice, false);
		MyTools.setColors(colorOKChoice, false);
		MyTools.setColors(colorFehlerChoice, false);
		MyTools.setColors(colorQuittiertChoice, false);
	}

	// Liefert das Image des Objekts, zeichnet es bei Bedarf...
	public Image getImage() {
		// The picture is built only on the first request, while imgAktuell is still null.
		if (imgAktuell == null) {
			drawImage();
		}
		return imgAktuell;
	}

	public void drawImage() {
		// Skalierung...
		double sizeFactor = MyTools.getSizeFactor(size);
		// The font and the whole bar scale by the same factor. With a factor of 1 the bar is 220
		// by 24 pixels and the font is 17 points.
		Font font = new Font("Arial", Font.BOLD, (int) (17 * sizeFactor));
		FontMetrics fontMetrics = this.getFontMetrics(font);

		// Image erzeugen
		width = (int) (220 * sizeFactor);
		height = (int) (24 * sizeFactor);
		imgAktuell = mainRef.createImage(width, height);

		Graphics tempGC = imgAktuell.getGraphics();
		// Hintergrundbild
		tempGC.drawImage(img, 0, 0, width, height, this);
		// LED-Symbol
		tempGC.setColor(new Color(colorOK));
		// The LED always uses the OK colour. With factor 1 it starts 3 pixels in, has an 18-pixel
		// side and covers 3 to 21 in both directions.
		tempGC.fillRoundRect((int) (3 * sizeFactor), (int) (3 * sizeFactor),
				(int) (18 * MyTools.getSizeFactor(size)),
				(int) (18 * MyTools.getSizeFactor(size)),
				(int) (3 * MyTools.getSizeFactor(size)),
				(int) (3 * MyTools.getSizeFactor(size)));
		// Text
		tempGC.setColor(new Color(colorText));
		tempGC.setFont(font);
		// The text starts at height plus 5, right of the LED, which is 29 with factor 1. Its
		// baseline centres the ascent in the bar and is then raised by 3 units.
		tempGC.drawString(meldung, height + (int) (5 * sizeFactor),
				(height + fontMetrics.getAscent()) / 2 - (int) (3 * sizeFactor));

		// Weiss wird transparent
		imgAktuell = MyTools.makeColorTransparent(imgAktuell, new Color(-1));
	}

	// Wird zum Speichern der Daten angesprochen...
	public byte[] saveData(int Index) {
		// The 69-byte record holds the position in bytes 9 to 12, four colours in 13 to 24, the
		// message in 25 to 44 and the two addresses in 45 to 56 and 57 to 68. Byte 0 holds the
		// length, bytes 6 and 7 hold version 3 low byte first, and byte 4 holds 63, the length
		// minus the six bytes ahead of the version field.
		byte[] tempByte = new byte[69];
		try {
			MyTools.fill(tempByte, (byte) 0);

			tempByte[0] = 69;
			// Index is cut to its low byte, so 300 is saved as 44.
			tempByte[2] = (byte) Index;
			tempByte[3] = 14;
			tempByte[4] = 63;
			tempByte[5] = 0;
			tempByte[6] = 3;
			tempByte[7] = 0;
			tempByte[8] = (byte) size;
			// Positions are 16-bit little-endian values: xpos 300 (0x012C) gives 0x2C in byte 9
			// and 0x01 in byte 10. Higher bits are dropped.
			tempByte[9] = (byte) (xpos & 0xFF);
			tempByte[10] = (byte) ((xpos & 0xFF00) >> 8);
			tempByte[11] = (byte) (ypos & 0xFF);
			tempByte[12] = (byte) ((ypos & 0xFF00) >> 8);

			// Each colour is written blue, green, red from its low three bytes, without alpha. The
			// OK default 0xFF008000 becomes 0x00, 0x80, 0x00 in bytes 16 to 18.
			tempByte[13] = (byte) colorText;
			tempByte[14] = (byte) (colorText >> 8);
			tempByte[15] = (byte) (colorText >> 16);
			tempByte[16] = (byte) colorOK;
			tempByte[17] = (byte) (colorOK >> 8);
			tempByte[18] = (byte) (colorOK >> 16);
			tempByte[19] = (byte) colorFehler;
			tempByte[20] = (byte) (colorFehler >> 8);
			tempByte[21] = (byte) (colorFehler >> 16);
			tempByte[22] = (byte) colorQuittiert;
			tempByte[23] = (byte) (colorQuittiert >> 8);
			tempByte[24] = (byte) (colorQuittiert >> 16);

			// Meldung
			if (meldung.length() > 20) {
				// The field itself is shortened, so the object keeps the cut text after saving.
				meldung = meldung.substring(0, 19);
			}
			// Latin-1, one byte per character, so up to 20 characters fill 25 to 44 and no more.
			System
					.arraycopy(meldung.getBytes("8859_1"), 0, tempByte, 25, meldung
							.getBytes("8859_1").length);

			// Stoermelde und Quittierungsadresse
			if (!stoermeldeAdresse.trim().equals("")) {
				// Exactly twelve bytes are taken from stringToByte. A blank address skips the copy
				// and leaves the zeros from fill.
				System.arraycopy(MyTools.stringToByte(stoermeldeAdresse), 0,
						tempByte, 45, 12);
			}
			if (!quittierungsAdresse.trim().equals("")) {
				System.arraycopy(MyTools.stringToByte(quittierungsAdresse), 0,
						tempByte, 57, 12);
			}
		} catch (Exception e) {
			// Fehlerausgabe
			ErrorDialog err = new ErrorDialog(this,
					"Ein Fehler ist aufgetreten (Errorcode: 10140)", "Error",
					300);
			err.show();
		}

		// After a failure the error dialog is shown and the array is still returned, with every
		// byte after the failing step left at zero.
		return tempByte;
	}
	
	// Wird angesprochen wenn der Adresstyp geaendert wird
	public void newAdrTyp() {
		try {
			// Each address is turned into bytes and read back under the current mainRef.adrTyp.
			// The exception is dropped, and if the first conversion throws, neither field changes.
			stoermeldeAdresse = MyTools.getAdresse(MyTools.stringToByte(stoermeldeAdresse), mainRef.adrTyp);
			quittierungsAdresse = MyTools.getAdresse(MyTools.stringToByte(quittierungsAdresse), mainRef.adrTyp);
		} catch (Exception e) {
		}
	}
	
	// Wird zum Laden des Objekts angesprochen...
	public void loadData(byte[] tempByte) {
		int version = 0;
		// The version is read from bytes 0-1. A value of 0 or below matches no
		// branch and leaves every field unchanged.
		version = tempByte[0] | tempByte[1] << 8;

		// For version 3 or more, the offsets equal saveData's minus 6, so size is at 2 here and at
		// 8 there. Version 2 differs from version 1 only by adding the acknowledge address.
		switch (version) {
		case 1: {
			// Groesse
			size = tempByte[2];
			// Position
			xpos = ((tempByte[4] & 0xFF) << 8) | (tempByte[3] & 0xFF);
			ypos = ((tempByte[6] & 0xFF) << 8) | (tempByte[5] & 0xFF);

			// Version 1 records have no acknowledge colour or address, so colorQuittiert and
			// quittierungsAdresse keep their current values.
			colorText = MyTools.byteArrayToInt(tempByte, 7, 3);
			colorOK = MyTools.byteArrayToInt(tempByte, 10, 3);
			colorFehler = MyTools.byteArrayToInt(tempByte, 13, 3);

			// Meldung (Zeichen 16 bis 35)
			meldung = MyTools.byteArrayToString(tempByte, 16, 20);

			// Stoermeldung-Adresse (Zeichen 36 bis 47)
			stoermeldeAdresse = MyTools.getAdresse(tempByte, 36, mainRef.adrTyp);

			// Rest...
			colorText = new Color(colorText).getRGB();
			// new Color(int) ignores the top byte and getRGB returns alpha 0xFF, so the three
			// loaded bytes become opaque colours.
			colorOK = new Color(colorOK).getRGB();
			colorFehler = new Color(colorFehler).getRGB();
		}
		
		break;

		case 2: {
			// Groesse
			size = tempByte[2];
			// Position
			xpos = ((tempByte[4] & 0xFF) << 8) | (tempByte[3] & 0xFF);
			ypos = ((tempByte[6] & 0xFF) << 8) | (tempByte[5] & 0xFF);

			colorText = MyTools.byteArrayToInt(tempByte, 7, 3);
			colorOK = MyTools.byteArrayToInt(tempByte, 10, 3);
			colorFehler = MyTools.byteArrayToInt(tempByte, 13, 3);

			// Meldung (Zeichen 16 bis 35)
			meldung = MyTools.byteArrayToString(tempByte, 16, 20);

			// Stoermeldung-Adresse (Zeichen 36 bis 47)
			stoermeldeAdresse = MyTools.getAdresse(tempByte, 36, mainRef.adrTyp);

			// Quittierungs-Adresse (Zeichen 48 bis 59)
			quittierungsAdresse = MyTools.getAdresse(tempByte, 48, mainRef.adrTyp);

			// Rest...
			colorText = new Color(colorText).getRGB();
			colorOK = new Color(colorOK).getRGB();
			colorFehler = new Color(colorFehler).getRGB();
		}
		
		break;

		default: {
			// Version 3 und neuer
			if (version >= 3) {
				// Groesse
				size = tempByte[2];

				// Position
				xpos = ((tempByte[4] & 0xFF) << 8) | (tempByte[3] & 0xFF);
				ypos = ((tempByte[6] & 0xFF) << 8) | (tempByte[5] & 0xFF);

				colorText = MyTools.byteArrayToInt(tempByte, 7, 3);
				colorOK = MyTools.byteArrayToInt(tempByte, 10, 3);
				colorFehler = MyTools.byteArrayToInt(tempByte, 13, 3);
				// The acknowledge colour takes bytes 16 to 18. Compared with version 2, this moves
				// the message and both addresses three bytes later.
				colorQuittiert = MyTools.byteArrayToInt(tempByte, 16, 3);

				// Meldung (Zeichen 19 bis 38)
				meldung = MyTools.byteArrayToString(tempByte, 19, 20);

				// Stoermeldung-Adresse (Zeichen 39 bis 50)
				stoermeldeAdresse = MyTools.getAdresse(tempByte, 39, mainRef.adrTyp);

				// Quittierungs-Adresse (Zeichen 51 bis 62)
				quittierungsAdresse = MyTools.getAdresse(tempByte, 51, mainRef.adrTyp);

				// Rest...
				colorText = new Color(colorText).getRGB();
				colorOK = new Color(colorOK).getRGB();
				colorFehler = new Color(colorFehler).getRGB();
				colorQuittiert = new Color(colorQuittiert).getRGB();
			}
		}
		
		break;
		
		}
	}

	// Baut den zugehoerigen Dialog auf...
	public void buildObjektDialog(Dialog sourcedlg) {
		// Dialog suchen und einstellen...
		this.mydlg = sourcedlg;
		sourcedlg.setSize(260, 300);
		sourcedlg.setLocation(MyTools.getCenteredPosition(this.mainRef,
				sourcedlg));
		sourcedlg.setLayout(new BorderLayout());
		sourcedlg.add(oben, "North");
		sourcedlg.add(unten, "South");

		// Das obere Panel
		oben.setLayout(new GridLayout(8, 2));
		// The 8 by 2 grid holds the seven label and input pairs plus the icon size pair.
		oben.add(stoermeldeAdressLabel);
		oben.add(stoermeldeAdressField);
		stoermeldeAdressField.setText(stoermeldeAdresse);

		oben.add(quittierungsAdressLabel);
		oben.add(quittierungsAdressField);
		quittierungsAdressField.setText(quittierungsAdresse);

		oben.add(meldungLabel);
		oben.add(meldungField);
		meldungField.setText(meldung);

		oben.add(colorTextLabel);
		oben.add(colorTextChoice);
		oben.add(colorOKLabel);
		oben.add(colorOKChoice);
		oben.add(colorFehlerLabel);
		oben.add(colorFehlerChoice);
		oben.add(colorQuittiertLabel);
		oben.add(colorQuittiertChoice);

		// Choice indices start at 0 while the MyTools colour index is one higher, hence the minus
		// 1 here and the plus 1 in actionPerformed.
		colorTextChoice.select(MyTools.getIndexByColor(colorText) - 1);
		colorOKChoice.select(MyTools.getIndexByColor(colorOK) - 1);
		colorFehlerChoice.select(MyTools.getIndexByColor(colorFehler) - 1);
		colorQuittiertChoice.select(MyTools.getIndexByColor(colorQuittiert) - 1);

		oben.add(iconSize);
		oben.add(iconSizeChoice);
		// Positions in iconSizeChoice are used directly as size values, here and in
		// actionPerformed.
		iconSizeChoice.select(size);

		// Unteres Panel
		unten.add(speichern);
		unten.add(abbrechen);
	}

	// Verarbeitet Button-Klicks...
	public void actionPerformed(ActionEvent ae) {
		// AWT uses the button label as the action command when none is set, so renaming a button
		// changes this dispatch.
		if (ae.getActionCommand().equals("Abbrechen")) {
			mydlg.hide();
		} else {
			if (ae.getActionCommand().equals("Speichern")) {
				// Plausibilitaets Test - Stoermeldeadresse, Quittierungsadresse wenn angegeben
				if (MyTools
						.validStringAdresse(this.stoermeldeAdressField.getText())
						&& (quittierungsAdressField.getText().trim().equals("") || MyTools
								.validStringAdresse(quittierungsAdressField.getText()))) {
					// Fields are taken over only if both addresses pass. Otherwise nothing
					// changes and the dialog stays open.
					stoermeldeAdresse = stoermeldeAdressField.getText();
					// The acknowledge address may stay blank, while the fault address must pass
					// validation.
					quittierungsAdresse = quittierungsAdressField.getText();
					meldung = meldungField.getText();

					colorText = MyTools.getColorByIndex(colorTextChoice
							.getSelectedIndex() + 1);
					colorOK = MyTools.getColorByIndex(colorOKChoice
							.getSelectedIndex() + 1);
					colorFehler = MyTools.getColorByIndex(colorFehlerChoice
							.getSelectedIndex() + 1);
					colorQuittiert = MyTools.getColorByIndex(colorQuittiertChoice
							.getSelectedIndex() + 1);
					size = iconSizeChoice.getSelectedIndex();

					// Bild neu zeichnen
					this.drawImage();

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

	// Ersetzt ungueltige Zeichen bei Adresseingaben...
	public void keyReleased(KeyEvent ke) {
		// Only the two address fields are registered, so key events from the message field never
		// arrive here. Each event runs replaceChar with a space and a slash on its own source
		// field.
		if (ke.getSource().equals(stoermeldeAdressField)) {
			replaceChar(" ", "/", stoermeldeAdressField);
		} else {
			if (ke.getSource().equals(quittierungsAdressField)) {
				replaceChar(" ", "/", quittierungsAdressField);
			}
		}
	}

	public void keyPressed(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	// Initialisiert das ToolTipFenster...
	public void initiateToolTip(ToolTip tooltip) {
		// The tooltip reads the stored fields, not the dialog's current input.
		Vector strings = new Vector();
		strings.add("St\u00f6rmeldeadresse: " + stoermeldeAdresse);
		strings.add("Quittierungsadresse: " + quittierungsAdresse);
		tooltip.setTitle("St\u00f6rmelder");
		tooltip.setTooltip(strings);
	}
}
