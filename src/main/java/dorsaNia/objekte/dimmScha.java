/*
 * Places a dimmer switch on the plan holding a dim address and a switch address, stored with size
 * and position in a fixed 37-byte record. loadData reads either that layout or an older one
 * without size and version, then rescales the original icon. The dialog edits both addresses and
 * the icon size and rescales on Speichern. newAdrTyp re-renders both addresses when the address
 * notation changes.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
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

public class dimmScha extends objekt implements ActionListener, KeyListener{
	DorsaNia mainRef;
	Dialog mydlg;
	String dimmAdresse = "";
	String schaltAdresse = "";
	
	Panel oben = new Panel();
	Panel unten = new Panel();

	Button speichern = new Button("Speichern");
	Button abbrechen = new Button("Abbrechen");

	TextField dimmAdressField = new TextField(25);
	TextField schaltAdressField = new TextField(25);

	Label dimmAdressLabel = new Label("Dimm-Adresse (EIS 2):");
	Label schaltAdressLabel = new Label("Schalt-Adresse:");
	
	public dimmScha(DorsaNia r, Image i){
		mainRef = r;
		ypos = 0;
		xpos = 0;
		
		originalImage = i;
		// Starts unscaled; loadData and the dialog replace it with a scaled copy of originalImage.
		imgAktuell = i;
		width = i.getWidth(this);
		height = i.getHeight(this);
		
		speichern.addActionListener(this);
		abbrechen.addActionListener(this);
		
		dimmAdressField.addKeyListener(this);
		schaltAdressField.addKeyListener(this);
	}
	public Image getImage() {
		return imgAktuell;
	}
	public byte[] saveData(int telNr){
		// Six header bytes plus the 31 counted in the length field at 4.
		byte [] data = new byte[37];
		try{
			MyTools.fill(data, (byte)0);
			data[0] = (byte)data.length;
			data[2] = (byte)telNr;
			data[3] = (byte)0x05;		//ObjektID
			data[4] = (byte)31;			//Länge
			data[5] = (byte)0x00;		
			data[6] = (byte)0x01;		//Version
			data[7] = (byte)0x00;	
			data[8] = (byte)size;
			// Positions are 16-bit little-endian: ypos 520 (0x0208) gives 0x08, then 0x02.
			data[9] = (byte)(xpos & 0xFF);
			data[10] = (byte)((xpos & 0xFF00)>>8);
			data[11] = (byte)(ypos & 0xFF);
			data[12] = (byte)((ypos & 0xFF00)>>8);
			// Dim address in 13 to 24 and switch address in 25 to 36; a blank one leaves its 12
			// bytes zero.
			if (! dimmAdresse.trim().equals("")) System.arraycopy(MyTools.stringToByte(dimmAdresse), 0, data, 13, 12);
			if (! schaltAdresse.trim().equals("")) System.arraycopy(MyTools.stringToByte(schaltAdresse), 0, data, 25, 12);
		}
		catch (Exception ex){
			new ErrorDialog(this, "Ein Fehler ist aufgetreten (Errorcode: 5020)", "Error", 300).show();
		}
		return data;
		
	}
	public void newAdrTyp(){
		try{
			dimmAdresse = MyTools.getAdresse(MyTools.stringToByte(dimmAdresse), mainRef.adrTyp);
			schaltAdresse = MyTools.getAdresse(MyTools.stringToByte(schaltAdresse), mainRef.adrTyp);
		}
		catch (Exception ex){
		}
	}
	
	public void loadData(byte[] data){
		int version = 0;
		// The new layout ends at 31 bytes (switch address at 19 plus 12) and the old one at 28 (16
		// plus 12), so shorter input is read as old.
		if (data.length >= 31) 	version = data[0] | (data[1]<<8);
		if (version >0){	//Neues Format
			// Offsets are saveData's minus six, e.g. the dim address written at 13 is read at 7.
			size = data[2];
			xpos = (data[3]&0xFF | (data[4]&0xFF)<<8 );
			ypos = (data[5]&0xFF | (data[6]&0xFF)<<8 );
			dimmAdresse = MyTools.getAdresse(data, 7, mainRef.adrTyp);
			schaltAdresse = MyTools.getAdresse(data, 19, mainRef.adrTyp);
		}
		else {	//altes Format
			// Old records carry no size, so it defaults to 1 and each field sits three bytes
			// earlier.
			size = 1;
			xpos = (data[0]&0xFF | (data[1]&0xFF)<<8 );
			ypos = (data[2]&0xFF | (data[3]&0xFF)<<8 );
			dimmAdresse = MyTools.getAdresse(data, 4, mainRef.adrTyp);
			schaltAdresse = MyTools.getAdresse(data, 16, mainRef.adrTyp);
		}
		// Runs for both layouts so the icon matches the loaded size.
		imgAktuell = scaleImage(originalImage, size);
	}
	
	public void buildObjektDialog(Dialog d){
		mydlg = d;
		d.setSize(280, 160);	
		
		d.setLocation(MyTools.getCenteredPosition(mainRef, d));
		
		d.setLayout(new BorderLayout());
		d.add(oben, BorderLayout.NORTH);
		d.add(unten, BorderLayout.SOUTH);

		// Three rows: switch address, dim address, then the inherited icon size pair.
		oben.setLayout(new GridLayout(3, 2));
		oben.add(schaltAdressLabel);
		oben.add(schaltAdressField);
		schaltAdressField.setText(schaltAdresse);
		oben.add(dimmAdressLabel);
		oben.add(dimmAdressField);
		dimmAdressField.setText(dimmAdresse);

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
			// Both addresses must pass before anything is assigned; otherwise all fields keep
			// their values and the dialog stays open.
			if (MyTools.validStringAdresse(dimmAdressField.getText()) && MyTools.validStringAdresse(schaltAdressField.getText())){
				dimmAdresse = dimmAdressField.getText();
				schaltAdresse = schaltAdressField.getText();
				size = iconSizeChoice.getSelectedIndex();
				imgAktuell = scaleImage(originalImage, size);
				mydlg.hide();
			}
			else new ErrorDialog(this, "Adressangabe fehlerhaft", "Error", 300).show();
		}
	}
	public void keyReleased(KeyEvent e) {
		// Both fields are processed after any key, since one listener serves both.
		replaceChar(" ", "/", dimmAdressField);
		replaceChar(" ", "/", schaltAdressField);
	}
	public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	
	
	public void initiateToolTip(ToolTip tip) {
		Vector tt = new Vector();
		// Lists both addresses, switch address first, as in the dialog.
		tt.add("Schalt-Adresse: " + schaltAdresse);
		tt.add("Dimm-Adresse: " + dimmAdresse);
		tip.setTitle("Dimmschalter");
		tip.setTooltip(tt);
	}
	
}
