/*
 * Places a value display on the plan. It draws the number format text over one of two icons and
 * keeps an address, EIS type, factor and offset, which it turns into a fixed 50-byte record and
 * back. The icon picked by editable is scaled, overwritten with the format string and cached in
 * imgAktuell, and getImage draws it the first time it is asked for. buildObjektDialog fills the
 * text fields and choices from the current state. Speichern in actionPerformed checks the entries,
 * writes them back, redraws and repaints the main view.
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
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.util.Vector;

import tools.ErrorDialog;
import tools.MyTools;

import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class anzeige extends objekt implements ActionListener, KeyListener, ItemListener{
	DorsaNia mainRef;
	Dialog mydlg;
	String adresse = "";
	/**
	 * Index 0 is the plain icon and index 1 the one passed as ieditable; editable picks between
	 * them when drawing.
	 */
	Image [] image = new Image[2];
	Graphics g;
	String format = "00.00";
	/**
	 * Index into eisField, kept in the low nibble of the flag byte, so it must stay below 16.
	 */
	int eis = 0;
	float faktor = 1.0f;
	float offset = 0.0f;
	/**
	 * 0 or 1, the index into editableField ("Nein", "Ja") and into image; kept in the high nibble
	 * of the flag byte.
	 */
	int editable = 0;
	
	Panel oben = new Panel();
	Panel unten = new Panel();

	Button speichern = new Button("Speichern");
	Button abbrechen = new Button("Abbrechen");

	TextField adressField = new TextField(25);
	TextField formatField = new TextField(25);
	TextField faktorField = new TextField(25);
	TextField offsetField = new TextField(25);

	Choice eisField = new Choice();
	Choice editableField = new Choice();

	Label adressLabel = new Label("Adresse:");
	Label formatLabel = new Label("Format:");
	Label eisLabel = new Label("EIS:");
	Label faktorLabel = new Label("Faktor:");
	Label offsetLabel = new Label("Offset:");
	Label editableLabel = new Label("Wert senden:");
	
	/**
	 * Reads the live selection rather than eis, so it follows the choice while the dialog is open;
	 * index 1 is the percent-scaling entry, added second in the constructor.
	 */
	public void checkEIS(){
		int cur = eisField.getSelectedIndex();
		if (cur == 0 || cur == 2 ){
			faktorField.setEnabled(true);
			offsetField.setEnabled(true);
		}
		else{
			faktorField.setEnabled(false);
			offsetField.setEnabled(false);
		}
	}
	public void itemStateChanged(ItemEvent e){
		checkEIS();
	}
	
	public anzeige(DorsaNia r, Image i, Image ieditable){
		mainRef = r;
		ypos = 0;
		xpos = 0;
		image[0] = i;
		image[1] = ieditable;

		// Unscaled size of the plain icon until drawImage recomputes it with the size factor; as
		// usual in AWT this is -1 while the image is still loading.
		width = image[0].getWidth(this);
		height = image[0].getHeight(this);
		
		speichern.addActionListener(this);
		abbrechen.addActionListener(this);
		adressField.addKeyListener(this);
		eisField.add("EIS 5 (Fließkommawert)");
		eisField.add("EIS 6 (Skalierung in Prozent)");
		eisField.add("EIS 11 (Zählerwert, 32 bit)");
		eisField.addItemListener(this);
		// Sets the field state for the initial selection, index 0, which enables factor and
		// offset.
		checkEIS();
		editableField.add("Nein");
		editableField.add("Ja");
	}
	public Image getImage() {
		if (imgAktuell == null) drawImage(); 
		return imgAktuell;
	}
	public void drawImage(){
		double sizeFactor = MyTools.getSizeFactor(size);
		width = (int)(image[editable].getWidth(this)*sizeFactor);
		height = (int)(image[editable].getHeight(this)*sizeFactor);
		Font font = new Font("Arial", Font.BOLD, (int)(15*sizeFactor));
		FontMetrics fm = getFontMetrics(font);
		// Each call replaces the cached image, so width and height above must already be scaled.
		imgAktuell = mainRef.createImage(width, height);
		g = imgAktuell.getGraphics();
		g.setColor(Color.red);
		// Red fills the whole area first so makeColorTransparent at the end turns every uncovered
		// red pixel clear.
		g.fillRect(0,0,width, height);
		g.setColor(new Color(0, 0, 0));
		g.setFont(font);
		g.drawImage(image[editable], 0, 0, width, height, this);
		// Centred horizontally: a 40 px string on a 60 px icon starts at 30 - 20 = 10; the
		// baseline is 18 units down, scaled like the font.
		g.drawString(format, width/2 - fm.stringWidth(format)/2, (int)(18*sizeFactor));
		imgAktuell = MyTools.makeColorTransparent(imgAktuell, Color.red);
	}
	public byte[] saveData(int telNr){
		byte [] data = new byte[50];
		try{
			MyTools.fill(data, (byte)0);
			// Low byte of the total length 50, with byte 1 left zero; the length at 4 counts the
			// 44 bytes after the six-byte header.
			data[0] = (byte)data.length;
			data[2] = (byte)telNr;
			data[3] = (byte)0x06;		//ObjektID
			data[4] = (byte)44;			//Länge
			data[5] = (byte)0x00;		
			data[6] = (byte)0x01;		//Version
			data[7] = (byte)0x00;	
			data[8] = (byte)size;
			// Positions are 16-bit little-endian: xpos 300 (0x012C) gives 0x2C, then 0x01.
			data[9] = (byte)(xpos & 0xFF);
			data[10] = (byte)((xpos & 0xFF00)>>8);
			data[11] = (byte)(ypos & 0xFF);
			data[12] = (byte)((ypos & 0xFF00)>>8);
			// editable 1 and eis 2 pack to (1<<4)+2 = 0x12.
			data[13] = (byte)((editable<<4) + eis);
			// Cutting to 15 chars keeps the text within bytes 14 to 28, clear of the factor at 30;
			// it also shortens the stored format itself.
			if (format.length()>15) format = format.substring(0, 15);
			System.arraycopy(format.getBytes(), 0, data, 14, format.getBytes().length);
			
			// Floats are stored as their IEEE bits, low byte first.
			int tmp = Float.floatToIntBits(faktor);
			data[30] = (byte)(tmp >> 0);
			data[31] = (byte)(tmp >> 8);
			data[32] = (byte)(tmp >> 16);
			data[33] = (byte)(tmp >> 24);
			tmp = Float.floatToIntBits(offset);
			data[34] = (byte)(tmp >> 0);
			data[35] = (byte)(tmp >> 8);
			data[36] = (byte)(tmp >> 16);
			data[37] = (byte)(tmp >> 24);
			// A blank address leaves bytes 38 to 49 zero; otherwise exactly 12 bytes from
			// stringToByte are copied.
			if (! adresse.trim().equals("")) System.arraycopy(MyTools.stringToByte(adresse), 0, data, 38, 12);
		}
		catch (Exception ex){
			// The partly filled array is still returned after the error dialog.
			new ErrorDialog(this, "Ein Fehler ist aufgetreten (Errorcode: 6020)", "Error", 300).show();
		}
		return data;
		
	}
	public void newAdrTyp(){
		try{
			// Re-renders the stored address in the notation chosen by mainRef.adrTyp; on any
			// exception the old text stays.
			adresse = MyTools.getAdresse(MyTools.stringToByte(adresse), mainRef.adrTyp);
		}
		catch (Exception ex){
		}
	}
	
	public void loadData(byte[] data){
		int version = 0;
		
		// Offsets are those of saveData minus six, e.g. xpos written at 9 is read at 3. The new
		// layout ends at 44 bytes (address at 32 plus 12) and the old one at 41, so shorter input
		// skips the version and is read as old.
		if (data.length >= 44) 	version = data[0] | (data[1]<<8);
		if (version >0){	//Neues Format
			size = data[2];
			xpos = (data[3]&0xFF | (data[4]&0xFF)<<8 );
			ypos = (data[5]&0xFF | (data[6]&0xFF)<<8 );
			editable = (data[7]>>4);
			eis = (data[7]&0x0F);
			format = MyTools.byteArrayToString(data, 8, 16);
			
			faktor = Float.intBitsToFloat((data[24]&0xff) | ((data[25]&0xff)<<8) | ((data[26]&0xff)<<16)| ((data[27]&0xff)<<24));
			offset = Float.intBitsToFloat((data[28]&0xff) | ((data[29]&0xff)<<8) | ((data[30]&0xff)<<16)| ((data[31]&0xff)<<24));
			adresse = MyTools.getAdresse(data, 32, mainRef.adrTyp);
		}
		else {	//altes Format
			// Old records have no size byte and no version, so size defaults to 1 and every other
			// field sits three bytes earlier than in the new layout.
			size = 1;
			xpos = (data[0]&0xFF | (data[1]&0xFF)<<8 );
			ypos = (data[2]&0xFF | (data[3]&0xFF)<<8 );
			editable = (data[4]>>4);
			eis = (data[4]&0x0F);
			format = MyTools.byteArrayToString(data, 5, 16);
			
			faktor = Float.intBitsToFloat((data[21]&0xff) | ((data[22]&0xff)<<8) | ((data[23]&0xff)<<16)| ((data[24]&0xff)<<24));
			offset = Float.intBitsToFloat((data[25]&0xff) | ((data[26]&0xff)<<8) | ((data[27]&0xff)<<16)| ((data[28]&0xff)<<24));
			adresse = MyTools.getAdresse(data, 29, mainRef.adrTyp);
		}
		
	}
	
	public void buildObjektDialog(Dialog d){
		mydlg = d;
		d.setSize(230, 245);	
		
		d.setLocation(MyTools.getCenteredPosition(mainRef, d));
		
		d.setLayout(new BorderLayout());
		d.add(oben, BorderLayout.NORTH);
		d.add(unten, BorderLayout.SOUTH);

		// Seven rows: six field pairs plus the inherited icon size pair added below.
		oben.setLayout(new GridLayout(7, 2));
		oben.add(adressLabel);
		oben.add(adressField);
		oben.add(editableLabel);
		oben.add(editableField);
		oben.add(eisLabel);
		oben.add(eisField);
		oben.add(formatLabel);
		oben.add(formatField);
		oben.add(faktorLabel);
		oben.add(faktorField);
		oben.add(offsetLabel);
		oben.add(offsetField);
		adressField.setText(adresse);
		editableField.select(editable);
		eisField.select(eis);
		formatField.setText(format);
		faktorField.setText("" + faktor);
		offsetField.setText("" + offset);
		// Runs after the EIS choice is set so the enabled fields match the loaded type.
		checkEIS();
		
		oben.add(iconSize);
		oben.add(iconSizeChoice);
		iconSizeChoice.select(size);
		
		unten.add(speichern);
		unten.add(abbrechen);
	}
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("Abbrechen")) mydlg.hide();
		else
		if (ae.getActionCommand().equals("Speichern")){
			// With an invalid address nothing is changed and the dialog stays open behind the
			// error.
			if (MyTools.validStringAdresse(adressField.getText())){
				try{
					// A comma is accepted as decimal separator, so "1,5" becomes 1.5.
					faktor = (new Float(faktorField.getText().trim().replace(',', '.'))).floatValue();	
					offset = (new Float(offsetField.getText().trim().replace(',', '.'))).floatValue();	
					adresse = adressField.getText();
					eis = eisField.getSelectedIndex();
					checkEIS();
					editable = editableField.getSelectedIndex();
					format = formatField.getText();
					// Formatangabe prüfen, wirft bei ungültigem Muster eine IllegalArgumentException
					new DecimalFormat(format);
					size = iconSizeChoice.getSelectedIndex();
					// Redraws before the repaint so the main view shows the new format text, icon
					// and size.
					drawImage();
					mainRef.zfRepaint();
					mydlg.hide();
				}
				catch (IllegalArgumentException ex){
					new ErrorDialog(this, "Ungültige Formatangabe", "Error", 300).show();
				}
				catch (Exception ex){
					new ErrorDialog(this, "Ein Fehler ist aufgetreten, bitte Eingaben überprüfen", "Error", 500).show();
				}
			}
			else new ErrorDialog(this, "Adressangabe fehlerhaft", "Error", 300).show();
		}
	}
	public void keyReleased(KeyEvent e) {
		// Runs after every key in the address field, passing replaceChar a space and a slash.
		replaceChar(" ", "/", adressField);
	}
	public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	
	
	public void initiateToolTip(ToolTip tip) {
		Vector tt = new Vector();
		tt.add("Adresse: " + adresse);
	
		tip.setTitle("Anzeige");
		tip.setTooltip(tt);
	}
}
