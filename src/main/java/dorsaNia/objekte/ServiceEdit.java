/*
 * Places a named service on an editor page as an icon with a caption. The icon is drawn lazily by
 * scaling the base image and writing the label on it. A modal dialog lets the user pick a service
 * from DorsaNia's list, edit the caption and choose a size. Saving stores the chosen name, its
 * 4-byte library ID and the size, redraws the icon and repaints the main view. saveData writes a
 * fixed 49-byte record, and loadData reads a separately laid out record marked with format 1.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import tools.ErrorDialog;
import tools.LimitedTextField;
import tools.MyTools;

import dorsaNia.BMXServiceElement;
import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class ServiceEdit extends objekt implements ActionListener {
	
	Dialog					mydlg;
	private String			label = "Service";
	/**
	 * Copied into bytes 14 to 17 of the saved record. After a dialog save it is replaced by the
	 * element's own array.
	 */
	private byte			libID[] = new byte[4];
	private String			service = "";
	
	//Referenzen
	DorsaNia				mainRef;
	Graphics				g;
	
	Image					baseImg;
	public int				page = 0;
	
	Panel					oben = new Panel();
	Panel					unten = new Panel();
	Label					serviceLabel = new Label("Uhrenname");
	Label					serviceCaptionLabel = new Label("Bezeichnung");
	Choice					serviceName = new Choice();
	LimitedTextField		serviceCaption = new LimitedTextField("ServiceEdit", 15);
	Button					speichern = new Button("Speichern");
	Button					abbrechen = new Button("Abbrechen");
	Vector					Elemente;

	public ServiceEdit(DorsaNia mainRef, Image baseImg) {
		
		super();
		this.mainRef = mainRef;
		this.baseImg = baseImg;
		this.originalImage = baseImg;
		
		speichern.addActionListener(this);
		abbrechen.addActionListener(this);

		// Image.getWidth returns -1 if the image has not loaded yet; drawImage recomputes both
		// values anyway.
		width = this.baseImg.getWidth(this);
		height = this.baseImg.getHeight(this);
	}

	public Image getImage() {
		// The icon is rendered only on first request, or again after drawImage is called
		// explicitly.
		if (imgAktuell == null)	drawImage();
		return imgAktuell;
	}
	
	public void drawImage() {
		
		// The scale comes from the size index, and the font size and text position scale with it.
		double scale = MyTools.getSizeFactor(size);
		width = (int) (baseImg.getWidth(this) * scale);
		height = (int) (baseImg.getHeight(this) * scale);
		Font 		font = new Font("Times Roman", Font.BOLD, (int)(12 * scale));
		getFontMetrics(font);
		
		imgAktuell = mainRef.createImage(width, height);
		g = imgAktuell.getGraphics();
		// The red fill is the colour passed to makeColorTransparent at the end, for areas the base
		// image leaves uncovered.
		g.setColor(Color.red);
		g.fillRect(0, 0, width, height);
		g.drawImage(baseImg, 0, 0, width, height, this);
		g.setColor(new Color(80, 80, 80));
		g.setFont(font);
		g.drawString(label, (int) (20 * scale), (int) (14 * scale));
		imgAktuell = MyTools.makeColorTransparent(imgAktuell, Color.red);
	}
	
	public byte[] saveData(int id) {
		
		// Byte 0 holds 0x31, which is 49: the record length as a little-endian 16-bit value in
		// bytes 0 and 1.
		byte [] data = new byte[49];
		
		try {	
			MyTools.fill(data, (byte) 0x00);

			data[0] = (byte)0x31; 					// Länge
			data[1] = (byte)0x00;					// Länge für 49 Byte-LSB MSB

			data[2] = (byte)id;						// ID
			data[3] = (byte)0x10;					// Type ServiceType
			data[4] = (byte)0x2B;					// serviceEdit.verfügbar " Union an
			data[5] = (byte)0x00;					// serviceEdit.Ext1
			data[6] = (byte)0x01;					// serviceEdit.Abmessung an.staticModus
			data[7] = (byte)0x00;					// serviceEdit.Abmessung an
			data[8] = (byte)this.size;				// serviceEdit.Abmessung: Größe
			// Positions are stored low byte first, and only the low 16 bits are kept. For example,
			// xpos 300 (0x012C) gives data[9] = 0x2C and data[10] = 0x01.
			data[9] = (byte)(xpos & 0xFF); 			// X-position
			data[10] = (byte)((xpos & 0xFF00) >> 8);
			data[11] = (byte)(ypos & 0xFF); 		// Y-position
			data[12] = (byte)((ypos & 0xFF00) >> 8);
			data[13] = (byte)this.page;
			
			if (libID != null) {
				data[14] = libID[0];
				data[15] = libID[1];
				data[16] = libID[2];
				data[17] = libID[3];
			}

			// The label is placed at offset 18 and the service at offset 34. On any exception the
			// error dialog is shown and the partly filled array is still returned.
			System.arraycopy(this.label.getBytes(), 0, data, 18, this.label.length());
			System.arraycopy(this.service.getBytes(), 0, data, 34, this.service.length());
		}
		catch (Exception e) {
			e.printStackTrace();
			new ErrorDialog(this, "Ein Fehler ist aufgetreten (Errorcode: 16020)", "Error", 300).show();
		}
		return data;
	}
	
	public void loadData(byte[] data) {
		
		// data starts with a 16 bit format marker, only format 1 is read
		if ((data[0] | data[1] << 8) == 1) {
		
			this.size = data[2];
			// Reassembles the little-endian 16-bit coordinates. Masking each byte stops sign
			// extension, so bytes 0x2C and 0x01 give 300.
			this.xpos = ((data[4] & 0xFF) << 8) | (data[3] & 0xFF);
			this.ypos = ((data[6] & 0xFF) << 8) | (data[5] & 0xFF);
			// The page is masked to 0 to 255; size is not masked, so it stays signed.
			this.page = data[7] & 0xFF;
			this.libID[0] = data[8];
			this.libID[1] = data[9];
			this.libID[2] = data[10];
			this.libID[3] = data[11];
			// The label and the service each take 15 bytes, starting at 12 and 28.
			this.label = MyTools.byteArrayToString(data, 12, 15);
			this.service = MyTools.byteArrayToString(data, 28, 15);
		}
	}
	
	public void buildObjektDialog(Dialog dlg) {
		
		mainRef.getSeitenNamen();

		this.mydlg = dlg;
		dlg.setSize(250, 170);
		dlg.setLocation(MyTools.getCenteredPosition(mainRef, dlg));
		dlg.setLayout(new BorderLayout());
		
		dlg.add(oben, BorderLayout.NORTH);
		dlg.add(unten, BorderLayout.CENTER);
		
		// The three grid rows pair each label with its control: service, caption and icon size.
		oben.setLayout(new GridLayout(3, 2));
		oben.add(serviceLabel);
		oben.add(serviceName);
		oben.add(serviceCaptionLabel);
		oben.add(serviceCaption);
		oben.add(iconSize);
		oben.add(iconSizeChoice);
		iconSizeChoice.select(size);
		unten.add(speichern);
		unten.add(abbrechen);
		
		Elemente = mainRef.getBMXServiceElemente();
		// Cleared first, because the dialog can be built again for the same object.
		serviceName.removeAll();
		for (int ii=0; ii < Elemente.size(); ii++) {
 			serviceName.add(((BMXServiceElement) Elemente.get(ii)).getName());
 		}
 		// Preselects the stored service by name. If no entry matches, the selection is left as it
 		// is.
 		serviceName.select(service);
		serviceCaption.setText(label);
		}

	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals("Abbrechen")) {
			mydlg.hide();
		}
		else if(ae.getActionCommand().equals("Speichern")) {
			try {
				label = serviceCaption.getText();
				// With an empty list the selected index is -1, so get throws, and the catch shows
				// the error dialog without changing anything further.
				service = ((BMXServiceElement) Elemente.get(serviceName.getSelectedIndex())).getName();
				libID = ((BMXServiceElement) Elemente.get(serviceName.getSelectedIndex())).getLibID();
				size = iconSizeChoice.getSelectedIndex();	
				mydlg.hide();	
				// Redraw happens after hide so the new size and label are in the icon before
				// zfRepaint.
				drawImage();
				mainRef.zfRepaint();
			}
			catch (Exception e) {
				new ErrorDialog(this, "Portangabe fehlerhaft", "Error", 300).show();
			}			
		}
	}

	public int getObjektTyp() {return 16;}

	/**
	 * The tooltip shows only the service name, under a fixed title.
	 */
	public void initiateToolTip(ToolTip tooltip) {
		Vector 		info = new Vector();
		
		info.add("Dienst: " + this.service);
		tooltip.setTitle("ServiceEdit");
		tooltip.setTooltip(info);
	}
}
