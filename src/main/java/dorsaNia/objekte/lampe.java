/*
 * Holds a lamp's address string beside the inherited position and size, and moves them between an
 * editing dialog and a fixed 25-byte record. saveData writes the record, and loadData accepts
 * either a body that matches it from byte 6 on or a shorter older body; both paths rebuild the
 * scaled icon. Dialog input must pass MyTools.validStringAdresse before it replaces adresse, and
 * spaces typed into the field turn into slashes.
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

public class lampe extends objekt implements ActionListener, KeyListener
{
	DorsaNia mainRef;
	Dialog mydlg;
	String adresse = "";

	Panel oben = new Panel();
	Panel unten = new Panel();

	Button speichern = new Button("Speichern");
	Button abbrechen = new Button("Abbrechen");

	TextField adressField = new TextField(25);
	Label adressLabel = new Label("Adresse:");

	public lampe(DorsaNia mainRef, Image imgRef)
	{
		this.mainRef = mainRef;
		ypos = 0;
		xpos = 0;
		originalImage = imgRef;
		imgAktuell = imgRef;
		width = imgRef.getWidth(this);
		height = imgRef.getHeight(this);
		speichern.addActionListener(this);
		abbrechen.addActionListener(this);
		adressField.addKeyListener(this);
	}

	public Image getImage()
	{
		return imgAktuell;
	}

	public byte[] saveData(int position)
	{
		// Byte 0 holds the length 25, byte 2 the position and byte 3 a fixed value. Byte 4 holds
		// the remaining length 19, which is 25 minus the six head bytes. Byte 6 holds version 1
		// and byte 8 the size, bytes 9-12 hold x and y with the low byte first, and 12 address
		// bytes start at byte 13.
		byte[] msg = new byte[25];
		try
		{
			MyTools.fill(msg, (byte) 0);
			msg[0] = 25;
			msg[1] = 0;
			msg[2] = (byte) position; // Position
			msg[3] = 2;
			msg[4] = 19;
			msg[5] = 0;
			msg[6] = 1;
			msg[7] = 0;
			msg[8] = (byte) size; // size
			msg[9] = (byte) (xpos & 0xff);
			msg[10] = (byte) ((xpos & 0xff00) >> 8);
			msg[11] = (byte) (ypos & 0xff);
			msg[12] = (byte) ((ypos & 0xff00) >> 8);

			// A blank address leaves bytes 13-24 at zero. Any exception, such as an address array
			// shorter than 12 bytes, shows the error dialog, and the partly filled array is still
			// returned.
			if(!adresse.trim().equals(""))
				System.arraycopy(MyTools.stringToByte(adresse), 0, msg, 13, 12);
		}
		catch(Exception e)
		{
			ErrorDialog fehler = new ErrorDialog(this, "Ein Fehler ist aufgetreten (Errorcode: 1020)", "Error", 300);
			fehler.show();
		}

		return msg;
	}
	
	/**
	 * Converts the stored address again under mainRef's current adrTyp; if that throws, adresse
	 * keeps its old text.
	 */
	public void newAdrTyp()
	{
		try
		{
			adresse = MyTools.getAdresse(MyTools.stringToByte(adresse), mainRef.adrTyp);
		}
		catch(Exception e)
		{
		}
	}
	
	public void loadData(byte[] data)
	{
		int newVersion = 0;
		// Only bodies of at least 19 bytes, the length saveData leaves after its head, are read as
		// versioned. Shorter ones use the older layout, which has no size byte.
		if(data.length >= 19)
			newVersion = data[0] | data[1] << 8;
		if(newVersion > 0)
		{
			size = data[2];
			xpos = ((data[4] & 0xff) << 8) | (data[3] & 0xff);
			ypos = ((data[6] & 0xff) << 8) | (data[5] & 0xff);
			
			adresse = MyTools.getAdresse(data, 7, mainRef.adrTyp);
		}
		else
		{
			size = 1;
			xpos = ((data[1] & 0xff) << 8) | (data[0] & 0xff);
			ypos = ((data[3] & 0xff) << 8) | (data[2] & 0xff);
			
			adresse = MyTools.getAdresse(data, 4, mainRef.adrTyp);
		}

		imgAktuell = scaleImage(originalImage, size);
	}

	public void buildObjektDialog(Dialog dlg)
	{
		mydlg = dlg;
		mydlg.setSize(230, 130);
		mydlg.setLocation(MyTools.getCenteredPosition(mainRef, dlg));
		mydlg.setLayout(new BorderLayout());
		mydlg.add(oben, BorderLayout.NORTH);
		mydlg.add(unten, BorderLayout.SOUTH);

		oben.setLayout(new GridLayout(2, 2));

		oben.add(adressLabel);
		oben.add(adressField);
		adressField.setText(adresse);

		oben.add(iconSize);
		oben.add(iconSizeChoice);
		iconSizeChoice.select(size);

		unten.add(speichern);
		unten.add(abbrechen);
	}

	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getActionCommand().equals("Abbrechen"))
		{
			mydlg.hide();
		}
		else if(evt.getActionCommand().equals("Speichern"))
		{
			if(MyTools.validStringAdresse(adressField.getText()))
			{
				adresse = adressField.getText();
				size = iconSizeChoice.getSelectedIndex();
				imgAktuell = scaleImage(this.originalImage, size);
				mydlg.hide();
			}
			else
			{
				ErrorDialog fehler = new ErrorDialog(this, "Adressangabe fehlerhaft", "Error", 300);
				fehler.show();
			}
		}
	}

	//	############################################################
	//	########################## Keys ############################
	//	############################################################
	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
		replaceChar(" ", "/", adressField);
	}

	public void keyTyped(KeyEvent e)
	{
	}
	
	public void initiateToolTip(ToolTip tooltip)
	{
		Vector text = new Vector();
		text.add("Adresse: "+adresse);
		
		tooltip.setTitle("Lampe");
		tooltip.setTooltip(text);
	}
}
