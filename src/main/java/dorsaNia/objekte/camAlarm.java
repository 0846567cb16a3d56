/*
 * Places an alarm camera on the plan with one address, an image URL and a refresh byte, stored as
 * a record whose size grows with the URL. loadData reads that record only when it starts with the
 * 0xFF 0xFF marker, and rescales the original icon in either case. The dialog edits address, URL
 * and icon size and rescales the icon on Speichern.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Vector;

import tools.ErrorDialog;
import tools.MyTools;

import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class camAlarm extends objekt implements ActionListener, KeyListener{
	Dialog mydlg;
	String adresse = "";
	/**
	 * Default image URL, replaced by loadData and the dialog; its length sets the record size.
	 */
	public String url = "http://192.168.1.1/bmxJava/gfx/misc/camalarm.gif";
	
	DorsaNia mainRef;
	/**
	 * Written right after the URL and read back by loadData; the dialog does not show it.
	 */
	int refresh = 0;
		
	Panel oben = new Panel();
	Panel unten = new Panel();
	Label urlLabel = new Label("URL zum Bild:");
	TextField urlField = new TextField (25);
	Label adressLabel = new Label("Adresse:");
	TextField adressField = new TextField(25);
	Button speichern = new Button("Speichern");
	Button abbrechen = new Button("Abbrechen");
	
	public camAlarm(DorsaNia r, Image i){
		mainRef = r;
		originalImage = i;
		imgAktuell = i;
		speichern.addActionListener(this);
		abbrechen.addActionListener(this);
		adressField.addKeyListener(this);

		width = imgAktuell.getWidth(this);
		height = imgAktuell.getHeight(this);
	}
	/**
	 * No drawing here: the constructor and loadData already set imgAktuell.
	 */
	public Image getImage() {
		return imgAktuell;
	}
	/**
	 * Replaces the icon with a 320 by 240 light grey box with a one-pixel frame and both
	 * diagonals, then takes width and height from it.
	 */
	public void drawImage(){
		imgAktuell = mainRef.createImage(320, 240);
		Graphics g = imgAktuell.getGraphics();
		g.setColor(new Color(230, 230, 230));
		g.fillRect(0,0,320, 240);
		g.setColor(new Color(0, 0, 0));
		g.drawRect(0, 0, 319, 239);
		g.drawLine(0,0,319,239);
		g.drawLine(0,239,319,0);
		width = imgAktuell.getWidth(this);
		height = imgAktuell.getHeight(this);
	}
	public byte[] saveData(int telNr){
		// 31 fixed bytes plus the URL: a 40-char URL gives 71 bytes, a length field of 65, the URL
		// in 29 to 68, refresh at 69 and byte 70 left zero.
		byte [] data = new byte[31+url.length()];
		try{
			MyTools.fill(data, (byte)0);
			// Total length as 16-bit little-endian; the field at 4 counts the bytes after the
			// six-byte header.
			data[0] = (byte)((data.length)&0xFF);
			data[1] = (byte)((data.length&0xFF00)>>8);
			data[2] = (byte)telNr;
			data[3] = (byte)0x0F;		//ObjektID
			data[4] = (byte)((25+url.length())&0xFF);			//Länge
			data[5] = (byte)((25+url.length()&0xFF00)>>8);
			data[6] = (byte)0xFF;		//Kennung neues Format
			data[7] = (byte)0xFF;
			data[8] = (byte)0x01;		//Version
			data[9] = (byte)0x00;
			data[10] = (byte)size;
			data[11] = (byte)(xpos & 0xFF);
			data[12] = (byte)((xpos & 0xFF00)>>8);
			data[13] = (byte)(ypos & 0xFF);
			data[14] = (byte)((ypos & 0xFF00)>>8);
			// The address fills bytes 15 to 26; a blank one leaves them zero.
			if (! adresse.trim().equals("")) System.arraycopy(MyTools.stringToByte(adresse), 0, data, 15, 12);
			data[27] = (byte)(url.length()&0xFF);
			data[28] = (byte)((url.length()&0xFF00)>>8);
			System.arraycopy(url.getBytes(), 0, data, 29, url.length());
			data[29+url.length()] = (byte)refresh;
		}
		catch (Exception ex){
			ex.printStackTrace();
			new ErrorDialog(this, "Ein Fehler ist aufgetreten (Errorcode: 15020)", "Error", 300).show();
		}
		return data;
		
	}
	public void loadData(byte[] data){
		int version = 0;
		// Offsets are those of saveData minus six: marker at 0 and 1, version at 2, URL length at
		// 21. Without the marker version stays 0 and the current fields are kept.
		if (data[0] == -1 && data[1] == -1) version = data[2] | (data[3]<<8);
		if (version >0){
			size = data[4];
			xpos = (data[5]&0xFF | (data[6]&0xFF)<<8 );
			ypos = (data[7]&0xFF | (data[8]&0xFF)<<8 );
			adresse = MyTools.getAdresse(data, 9, mainRef.adrTyp);
			// Length bytes 0x28 0x00 mean a 40-byte URL in 23 to 62, so refresh is read at 63.
			int urlLength = data[21]&0xFF | (data[22]&0xFF)<<8;
			url = MyTools.byteArrayToString(data, 23, urlLength);
			refresh = data[23+urlLength];
		}
		// Runs in both branches, so the icon always matches size after loading.
		imgAktuell = scaleImage(originalImage, size);
	}
	
	public void buildObjektDialog(Dialog d){
		mydlg = d;
		d.setSize(250, 175);	

		d.setLocation(MyTools.getCenteredPosition(mainRef, d));
		
		d.setLayout(new BorderLayout());
		d.add(oben, BorderLayout.NORTH);
		d.add(unten, BorderLayout.CENTER);
		
		oben.setLayout(new GridLayout(3, 2));
		oben.add(adressLabel);
		oben.add(adressField);
		adressField.setText(adresse);
		oben.add(urlLabel);
		oben.add(urlField);
		urlField.setText(url);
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
			try{
				adresse = adressField.getText();
				url = urlField.getText();
				// URL prüfen, wirft bei fehlerhafter Angabe eine Exception
				new URL(url);
				size = iconSizeChoice.getSelectedIndex();
				imgAktuell = scaleImage(originalImage, size);
				mydlg.hide();
			}
			catch (Exception ex){
				ErrorDialog ed = new ErrorDialog(this, "URL fehlerhaft", "Error", 300);
				ex.printStackTrace();
				ed.show();
			}
		}
	}
	public void keyReleased(KeyEvent e) {
		replaceChar(" ", "/", adressField);
	}
	public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	// Wird angesprochen wenn der Adresstyp geaendert wird
	public void newAdrTyp() {
		try {
			// Re-renders the address for mainRef.adrTyp; on any exception the old text stays.
			adresse = MyTools.getAdresse(MyTools.stringToByte(adresse), mainRef.adrTyp);
		} catch (Exception e) {
		}
	}
	public void initiateToolTip(ToolTip tip) {
		Vector tt = new Vector();
		tt.add("Adresse: " + adresse);
		tip.setTitle("AlarmKamera");
		tip.setTooltip(tt);
	}
}
