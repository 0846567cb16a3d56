/*
 * Holds a camera's address text, port and refresh choice next to the position and size it
 * inherits, and moves them between an editing dialog and a byte record. saveData writes a
 * length-prefixed record, and loadData reads either a body that matches that record from byte 6 on
 * or an older layout without marker bytes. actionPerformed hides mydlg, so buildObjektDialog must
 * have run before either button is pressed.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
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
import java.util.Vector;

import tools.ErrorDialog;
import tools.MyTools;

import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class kamera extends objekt implements ActionListener
{
	DorsaNia mainRef;
	Dialog mydlg;
	public String url = "127.0.0.1";
	int port = 80;
	/**
	 * Index into refreshField's seven entries, from 0 for "1 Sekunde" up to 6 for "1 Minute";
	 * saveData stores it as a single byte.
	 */
	int refresh = 0;

	Panel oben = new Panel();
	Panel unten = new Panel();

	Label urlLabel = new Label("URL");
	TextField urlField = new TextField(25);
	Label portLabel = new Label("Port (Default 80)");
	TextField portField = new TextField(25);
	Label refreshLabel = new Label("Refresh");
	Choice refreshField = new Choice();

	Button speichern = new Button("Speichern");
	Button abbrechen = new Button("Abbrechen");

	public kamera(DorsaNia mainRef, Image imgRef)
	{
		this.mainRef = mainRef;
		originalImage = imgRef;
		imgAktuell = imgRef;
		
		speichern.addActionListener(this);
		abbrechen.addActionListener(this);
		refreshField.add("1 Sekunde");
		refreshField.add("2 Sekunden");
		refreshField.add("5 Sekunden");
		refreshField.add("10 Sekunden");
		refreshField.add("20 Sekunden");
		refreshField.add("30 Sekunden");
		refreshField.add("1 Minute");
		
		width = imgAktuell.getWidth(this);
		height = imgAktuell.getHeight(this);
	}

	public Image getImage()
	{
		return imgAktuell;
	}

	/**
	 * Replaces the current icon with a newly drawn 320 by 240 light-grey picture, framed in black
	 * and crossed by both diagonals, and sets width and height to match. originalImage is left as
	 * it is, so a later scaleImage call brings back the loaded icon.
	 */
	public void drawImage()
	{
		imgAktuell = mainRef.createImage(320, 240);
		Graphics gr = imgAktuell.getGraphics();
		gr.setColor(new Color(0xe6, 0xe6, 0xe6));
		gr.fillRect(0, 0, 320, 240);
		gr.setColor(new Color(0x0, 0x0, 0x0));
		gr.drawRect(0, 0, 319, 239);
		gr.drawLine(0, 0, 319, 239);
		gr.drawLine(0, 239, 319, 0);
		
		width = imgAktuell.getWidth(this);
		height = imgAktuell.getHeight(this);
	}

	public byte[] saveData(int position)
	{
		byte[] msg = new byte[22 + url.length()];
		try
		{
			MyTools.fill(msg, (byte) 0);
			msg[0] = (byte) ((22 + url.length()) & 0xff);
			msg[1] = (byte) ((22 + url.length() & 0xff00) >> 8);
			msg[2] = (byte) position; // Position
			msg[3] = 11;
			msg[4] = (byte) ((16 + url.length()) & 0xff);
			msg[5] = (byte) ((16 + url.length() & 0xff00) >> 8);
			// These two -1 bytes let loadData tell this body from the older layout, and bytes 8-9
			// give version 1.
			msg[6] = -1;
			msg[7] = -1;
			msg[8] = 1;
			msg[9] = 0;
			msg[10] = (byte) size; // size
			msg[11] = (byte) (xpos & 0xff);
			msg[12] = (byte) ((xpos & 0xff00) >> 8);
			msg[13] = (byte) (ypos & 0xff);
			msg[14] = (byte) ((ypos & 0xff00) >> 8);
			
			msg[15] = (byte) (url.length() & 0xff);
			msg[16] = (byte) ((url.length() & 0xff00) >> 8);
			// The url takes n bytes from byte 17, so the port follows at 17+n as four bytes with
			// the lowest first, and refresh is the last byte at 21+n.
			System.arraycopy(url.getBytes(), 0, msg, 17, url.length());
			
			
			msg[17+url.length()] = (byte) (port & 0xff);
			msg[18+url.length()] = (byte) ((port & 0xff00) >> 8);
			msg[19+url.length()] = (byte) ((port & 0xff0000) >> 16);
			msg[20+url.length()] = (byte) ((port & 0xff000000) >> 24);
			msg[21+url.length()] = (byte) refresh;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ErrorDialog fehler = new ErrorDialog(this, "Ein Fehler ist aufgetreten (Errorcode: 11020)", "Error", 300);
			fehler.show();
		}

		return msg;
	}
	
	public void loadData(byte[] data)
	{
		int newVersion = 0;
		// A body that starts with two -1 bytes carries its version in bytes 2-3, and every field
		// sits five bytes later than in the older layout. In the version-1 body that saveData
		// writes, the url starts at 11 and refresh lies at 15+n.
		if(data[0] == -1 && data[1] == -1)
			newVersion = data[2] | data[3] << 8;
		if(newVersion > 0)
		{
			size = data[4];
			xpos = ((data[6] & 0xff) << 8) | (data[5] & 0xff);
			ypos = ((data[8] & 0xff) << 8) | (data[7] & 0xff);
			
			int linkLength = ((data[10] & 0xff) << 8) | (data[9] & 0xff);
			url = MyTools.byteArrayToString(data, 11, linkLength);
			port = MyTools.byteArrayToInt(data, 11+linkLength, 4);
			refresh = data[15+linkLength];
		}
		else
		{
			// Older bodies have no size byte, so the icon falls back to index 1.
			size = 1;
			xpos = ((data[1] & 0xff) << 8) | (data[0] & 0xff);
			ypos = ((data[3] & 0xff) << 8) | (data[2] & 0xff);
			
			int linkLength = ((data[5] & 0xff) << 8) | (data[4] & 0xff);
			url = MyTools.byteArrayToString(data, 6, linkLength);
			port = MyTools.byteArrayToInt(data, 6+linkLength, 4);
			refresh = data[10+linkLength];
		}
		
		imgAktuell = scaleImage(originalImage, size);
	}

	public void buildObjektDialog(Dialog dlg)
	{
		mydlg = dlg;

		mydlg.setSize(250, 170);
		mydlg.setLocation(MyTools.getCenteredPosition(mainRef, dlg));
		mydlg.setLayout(new BorderLayout());
		mydlg.add(oben, BorderLayout.NORTH);
		mydlg.add(unten, BorderLayout.CENTER);

		oben.setLayout(new GridLayout(4, 2));

		oben.add(urlLabel);
		oben.add(urlField);
		
		oben.add(portLabel);
		oben.add(portField);
		
		oben.add(refreshLabel);
		oben.add(refreshField);

		urlField.setText(url);
		portField.setText("" + port);
		refreshField.select(refresh);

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
			try
			{
				// The port is parsed first, so text that is not a number throws before any field
				// changes and all the old settings stay.
				port = Integer.parseInt(portField.getText());
				url = urlField.getText();
				refresh = refreshField.getSelectedIndex();
				
				size = iconSizeChoice.getSelectedIndex();
				imgAktuell = scaleImage(originalImage, size);
				mydlg.hide();
			}
			catch(Exception e)
			{
				ErrorDialog fehler = new ErrorDialog(this, "Portangabe fehlerhaft", "Error", 300);
				e.printStackTrace();
				fehler.show();
			}
		}

	}
	
	public void initiateToolTip(ToolTip tooltip)
	{
		Vector text = new Vector();
		text.add("URL: "+url);
		
		tooltip.setTitle("Kamera");
		tooltip.setTooltip(text);
	}
}
