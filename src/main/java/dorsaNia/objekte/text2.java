/*
 * Defines a placeable text object with two states, each holding its own text, font style, size and
 * colour, plus an address string. drawImage renders the first state's text into the cached image
 * that getImage returns. saveData and loadData turn position, both states and the address into a
 * little-endian byte record and back. buildObjektDialog fills a dialog the caller supplies, with
 * one column per state. The listeners registered in the constructor keep the RGB fields, colour
 * choice and swatch in step, and on save they copy the inputs into the fields and redraw.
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
import java.util.Vector;

import tools.ErrorDialog;
import tools.MyTools;

import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class text2 extends objekt implements ActionListener,KeyListener,ItemListener{
	/**
	 * text and text2 are the first and second state's strings; saveData stores each length in two
	 * bytes, so a length must fit in 16 bits.
	 */
	public String text="Text";
	public String text2="Text";
	/**
	 * typ and typ2 are indexes into typselect and typselect2 and are passed straight to Font as
	 * the style: Normal 0 is PLAIN, Bold 1 is BOLD, Italic 2 is ITALIC, and Bold/Italic 3 is
	 * BOLD|ITALIC.
	 */
	public int typ=0;
	public int typ2=0;
	public int size=20;
	public int size2=20;
	/**
	 * Colours are packed ARGB ints, opaque black by default; saveData writes only their low three
	 * bytes, so the alpha byte is not stored.
	 */
	int color=0xff000000;
	int color2=0xff000000;
	String adresse="";

	DorsaNia mainRef;

	public text2(DorsaNia ref){
		mainRef=ref;
		// Entry order must match the Font style values, because actionPerformed stores the
		// selected index directly as typ.
		typselect.add("Normal");
		typselect.add("Bold");
		typselect.add("Italic");
		typselect.add("Bold/Italic");

		typselect2.add("Normal");
		typselect2.add("Bold");
		typselect2.add("Italic");
		typselect2.add("Bold/Italic");	

		// The address field's listener turns typed spaces into slashes; the six RGB fields'
		// listeners refresh the swatches and colour choices.
		adressField.addKeyListener(this);
		
		speichern.addActionListener(this);
		abbrechen.addActionListener(this);
		
		dlgRedField.addKeyListener(this);
		dlgRedField2.addKeyListener(this);
		dlgGreenField.addKeyListener(this);
		dlgGreenField2.addKeyListener(this);
		dlgBlueField.addKeyListener(this);
		dlgBlueField2.addKeyListener(this);
		
		dlgColorSelect.addItemListener(this);
		dlgColorSelect2.addItemListener(this);

		// Fills both colour choices with the palette whose indexes getColorByIndex and
		// getIndexByColor translate.
		MyTools.setColors(dlgColorSelect,true);
		MyTools.setColors(dlgColorSelect2,true);
	}
	public Image getImage(){
		// Renders lazily on first use; actionPerformed calls drawImage after a save, so the cached
		// image follows edits.
		if(imgAktuell==null) drawImage();
		return imgAktuell;
	}
	public void drawImage(){
		// Picks a background key colour that differs from the text colour: for white text,
		// 0xffffffff, the key becomes 0xfffffffe, so the text does not turn transparent.
		int transparent=0xffffffff;
		if(transparent==color) transparent--;
		Font fnt=new Font("Arial",typ,size);
		Font fnt2=new Font("Arial",typ2,size2);
		FontMetrics fm=getFontMetrics(fnt);
		FontMetrics fm2=getFontMetrics(fnt2);

		try{
			// The image is as wide as the wider of the two texts and at least as tall as the first
			// text's font, the one drawn here.
			if(fm.stringWidth(text)>fm2.stringWidth(text2)){
				imgAktuell=mainRef.createImage(fm.stringWidth(text),fm.getHeight());			
			} else 	imgAktuell=mainRef.createImage(fm2.stringWidth(text2),Math.max(fm.getHeight(),fm2.getHeight()));			
		} catch (Exception e) {
			// If measuring or creating the image fails, a 20 by 20 image is used instead.
			imgAktuell=mainRef.createImage(20,20);	
		}
		Graphics g= imgAktuell.getGraphics();
		g.setColor( new Color(transparent) );
		// Only the first text's extent is filled with the key colour.
		g.fillRect(0,0,fm.stringWidth(text),fm.getHeight());		
		g.setColor(new Color(color));
		g.setFont(fnt);
		g.drawString(text,0,fm.getAscent());
		// Width and height are read back from the image, so they match whichever size was created,
		// including the 20 by 20 fallback.
		width=imgAktuell.getWidth(this);
		height=imgAktuell.getHeight(this);
		g.setColor(Color.green);
		g.drawRect(0,0,width-1,height-1);

		// Runs after all drawing, so the key-coloured background becomes see-through while the
		// text and frame stay.
		imgAktuell=MyTools.makeColorTransparent(imgAktuell,new Color(transparent));
	}

	public byte[] saveData(int id){
		// 36 fixed bytes: a six-byte header, 18 bytes of position, lengths, styles, sizes and
		// colours, and 12 address bytes; two texts of "Text" give 36+4+4 = 44.
		byte[] data= new byte[36+text.length()+text2.length()];
		try{
			MyTools.fill(data,(byte)0);
			// Lengths and coordinates are stored low byte first; for 44 bytes, data[0] is 44 and
			// data[1] is 0, and data[4..5] hold 38, the length after the six-byte header.
			data[0]=(byte)((36+text.length()+text2.length())&255);
			data[1]=(byte)(((36+text.length()+text2.length())&65280)>>8);
			data[2]=(byte)id;
			data[3]=10;
			data[4]=(byte)((30+text.length()+text2.length())&255);
			data[5]=(byte)(((30+text.length()+text2.length())&65280)>>8);
			data[6]=(byte)(xpos&255);
			data[7]=(byte)((xpos&65280)>>8);
			data[8]=(byte)(ypos&255);
			data[9]=(byte)((ypos&65280)>>8);
			data[10]=(byte)(text.length()&255);
			data[11]=(byte)((text.length()&65280)>>8);
			// ISO 8859-1 encodes each character as one byte, so the copied byte count equals
			// text.length() and the later offsets stay aligned.
			System.arraycopy(text.getBytes("8859_1"),0,data,12,text.getBytes("8859_1").length);
			data[12+text.length()]=(byte)typ;
			data[13+text.length()]=(byte)size;
			// Colour goes low byte first: blue, then green, then red.
			data[14+text.length()]=(byte)(color);
			data[15+text.length()]=(byte)(color>>8);
			data[16+text.length()]=(byte)(color>>16);
			data[17+text.length()]=(byte)(text2.length()&255);
			data[18+text.length()]=(byte)((text2.length()&65280)>>8);
			System.arraycopy(text2.getBytes("8859_1"),0,data,19+text.length(),text2.getBytes("8859_1").length);
			data[19+text.length()+text2.length()]=(byte)typ2;
			data[20+text.length()+text2.length()]=(byte)size2;
			data[21+text.length()+text2.length()]=(byte)color2;
			data[22+text.length()+text2.length()]=(byte)(color2>>8);
			data[23+text.length()+text2.length()]=(byte)(color2>>16);
			// A blank address leaves these 12 bytes at the zeros set by MyTools.fill.
			if(!adresse.trim().equals("")) System.arraycopy(MyTools.stringToByte(adresse),0,data,24+text.length()+text2.length(),12);
		} catch (Exception e) {
			// On failure the partly filled array is still returned after the error dialog.
			e.printStackTrace();
			new ErrorDialog(this,"Ein Fehler ist aufgetreten (Errorcode: 1120)","Error",300).show();
		}

		return data;
	}
	public void newAdrTyp(){
		try{
			// Re-encodes the address for mainRef.adrTyp; on any exception the old string is kept.
			adresse=MyTools.getAdresse(MyTools.stringToByte(adresse),mainRef.adrTyp);		
		} catch (Exception e) {}
	}
	public void loadData(byte[] data){
		// Offsets here are six lower than in saveData, so the array must start at xpos, without
		// the six header bytes.
		xpos=((data[1]&255)<<8)|((data[0]&255));
		ypos=((data[3]&255)<<8)|((data[2]&255));
		int length=((data[5]&255)<<8)|((data[4]&255));
		text=MyTools.byteArrayToString(data,6,length);
		typ=data[6+length];
		size=data[7+length];
		color=MyTools.byteArrayToInt(data,8+length,3);		
		int length2=((data[12+length]&255)<<8)|((data[11+length]&255));
		text2=MyTools.byteArrayToString(data,13+length,length2);
		typ2=data[13+length+length2];
		size2=data[14+length+length2];
		color2=MyTools.byteArrayToInt(data,15+length+length2,3);	
				
		// The address is decoded from the same 12-byte slot saveData fills, using the current
		// mainRef.adrTyp.
		adresse=MyTools.getAdresse(data,18+length+length2,mainRef.adrTyp);
	}

	Dialog mydlg;
	Panel oben=new Panel();
	Panel unten=new Panel();

	TextField adressField=new TextField(25);
	TextField textfield=new TextField(25);
	TextField textfield2=new TextField(25);
	Choice typselect=new Choice();
	Choice typselect2=new Choice();
	TextField grösse=new TextField(25);
	TextField grösse2=new TextField(25);
	Button speichern=new Button("Speichern");
	Button abbrechen=new Button("Abbrechen");

	Label dlg_adresse=new Label("Adresse");
	Label textLabel=new Label("Text:");
	Label typLabel=new Label("Typ:");
	Label sizeLabel=new Label("Grösse:");
	Label dlgRed=new Label("Rot");
	Label dlgGreen=new Label("Grün");
	Label dlgBlue=new Label("Blue");
	Label dlgColor=new Label("Farbe");
	Label empty1=new Label("");
	Label empty2=new Label("");
	Label empty3=new Label("");
	Label zustand1=new Label("Zustand 1");
	Label zustand0=new Label("Zustand 0");
	Choice dlgColorSelect=new Choice();
	Choice dlgColorSelect2=new Choice();

	TextField dlgRedField=new TextField(12);
	TextField dlgRedField2=new TextField(12);
	TextField dlgGreenField=new TextField(12);
	TextField dlgGreenField2=new TextField(12);
	TextField dlgBlueField=new TextField(12);
	TextField dlgBlueField2=new TextField(12);					
	Panel dlgColorPanel=new Panel();
	Panel dlgColorPanel2=new Panel();

	public void buildObjektDialog(Dialog ref){
		mydlg=ref;
		// The dialog is positioned by MyTools.getCenteredPosition relative to mainRef.
		mydlg.setSize(350,325);
		mydlg.setLocation(MyTools.getCenteredPosition(mainRef,mydlg));
		mydlg.setLayout(new BorderLayout());
		mydlg.add(oben,BorderLayout.NORTH);
		mydlg.add(unten,BorderLayout.SOUTH);
		
		// Ten rows of three cells: a label, then the state 0 column, then the state 1 column; the
		// empty labels pad the address row, head the state row and pad the swatch row.
		oben.setLayout(new GridLayout(10,3));
		oben.add(dlg_adresse);
		oben.add(adressField);
		adressField.setText(adresse);
		oben.add(empty1);
		oben.add(empty2);
		oben.add(zustand0);
		oben.add(zustand1);
		oben.add(textLabel);
		oben.add(textfield);
		oben.add(textfield2);
		textfield.setText(text);
		textfield2.setText(text2);
		oben.add(typLabel);
		oben.add(typselect);
		oben.add(typselect2);
		typselect.select(typ);
		typselect2.select(typ2);
		oben.add(sizeLabel);
		oben.add(grösse);
		oben.add(grösse2);
		grösse.setText(""+size);
		grösse2.setText(""+size2);
		oben.add(dlgColor);
		oben.add(dlgColorSelect);
		oben.add(dlgColorSelect2);
		oben.add(dlgRed);
		oben.add(dlgRedField);
		oben.add(dlgRedField2);
		oben.add(dlgGreen);
		oben.add(dlgGreenField);
		oben.add(dlgGreenField2);
		oben.add(dlgBlue);
		oben.add(dlgBlueField);
		oben.add(dlgBlueField2);
		oben.add(empty3);
		oben.add(dlgColorPanel);
		oben.add(dlgColorPanel2);

		// The choice shows the palette entry for the stored colour while the RGB fields show its
		// exact components.
		dlgColorSelect.select(MyTools.getIndexByColor(color));
		dlgRedField.setText(""+new Color(color).getRed());
		dlgGreenField.setText(""+new Color(color).getGreen());
		dlgBlueField.setText(""+new Color(color).getBlue());
		dlgColorPanel.setBackground(new Color(color));

		dlgColorSelect2.select(MyTools.getIndexByColor(color2));
		dlgRedField2.setText(""+new Color(color2).getRed());
		dlgGreenField2.setText(""+new Color(color2).getGreen());
		dlgBlueField2.setText(""+new Color(color2).getBlue());
		dlgColorPanel2.setBackground(new Color(color2));
		
		unten.add(speichern);
		unten.add(abbrechen);	
	}

	public void keyPressed(KeyEvent e){}
	public void keyReleased(KeyEvent e){
		if(e.getSource().equals(adressField)){
			replaceChar(" ","/",adressField);
		} else {
			// Both colours are rebuilt from their RGB fields whichever field changed, and each
			// choice is moved to the matching palette entry.
			Color c=new Color(MyTools.getColor(dlgRedField),MyTools.getColor(dlgGreenField),MyTools.getColor(dlgBlueField));
			dlgColorPanel.setBackground(c);
			dlgColorSelect.select(MyTools.getIndexByColor(c.getRGB()));
			c=new Color(MyTools.getColor(dlgRedField2),MyTools.getColor(dlgGreenField2),MyTools.getColor(dlgBlueField2));
			dlgColorPanel2.setBackground(c);
			dlgColorSelect2.select(MyTools.getIndexByColor(c.getRGB()));
		}
	}
	public void keyTyped(KeyEvent e){}
	public void actionPerformed(ActionEvent e){
		// Buttons are told apart by their action command, which here is the button label.
		if(e.getActionCommand().equals("Abbrechen")){
			mydlg.hide();
		} else if(e.getActionCommand().equals("Speichern")){
			// The address is checked before anything is parsed; an invalid one leaves every field
			// unchanged.
			if(MyTools.validStringAdresse(adressField.getText())){
				try{
					// Both sizes are read first, so a non-numeric one changes nothing.
					int neueGroesse=Integer.parseInt(grösse.getText());
					int neueGroesse2=Integer.parseInt(grösse2.getText());
					text=textfield.getText();
					typ=typselect.getSelectedIndex();
					size=neueGroesse;
					// Colours are taken from the swatch backgrounds, which the key and item
					// listeners keep in step with the RGB fields and choices.
					color=(dlgColorPanel.getBackground()).getRGB();
					text2=textfield2.getText();
					typ2=typselect2.getSelectedIndex();
					size2=neueGroesse2;
					color2=(dlgColorPanel2.getBackground()).getRGB();
					adresse=adressField.getText();
					// Hides the dialog, re-renders the image with the new values and asks the main
					// window to repaint.
					mydlg.hide();
					drawImage();
					mainRef.zfRepaint();
				} catch(Exception err) { 
					// Reached when either size is not a whole number; the dialog stays open for
					// correction.
					new ErrorDialog(this,"Eingabe fehlerhaft (wahrscheinlich Textgrösse oder Farbwerte)","Error",400).show();
				}
			} else {
				new ErrorDialog(this,"Adressangabe fehlerhaft","Error",300).show(); 
			}

		}
	}
	public void itemStateChanged(ItemEvent e){
		if(e.getSource().equals(dlgColorSelect)){
			// Picking a palette entry sets the swatch, then copies its red, green and blue into
			// the fields, the reverse of keyReleased.
			dlgColorPanel.setBackground( new Color(MyTools.getColorByIndex(dlgColorSelect.getSelectedIndex())));	
			dlgRedField.setText(""+(dlgColorPanel.getBackground()).getRed());
			dlgGreenField.setText(""+dlgColorPanel.getBackground().getGreen());
			dlgBlueField.setText(""+dlgColorPanel.getBackground().getBlue());
		}
		if(e.getSource().equals(dlgColorSelect2)){
			dlgColorPanel2.setBackground( new Color(MyTools.getColorByIndex(dlgColorSelect2.getSelectedIndex())));	
			dlgRedField2.setText(""+(dlgColorPanel2.getBackground()).getRed());
			dlgGreenField2.setText(""+dlgColorPanel2.getBackground().getGreen());
			dlgBlueField2.setText(""+dlgColorPanel2.getBackground().getBlue());
		}
	}
	public void initiateToolTip(ToolTip tip){
		Vector v=new Vector();
		// The tooltip has a fixed title and one line giving the current address.
		v.add("Adresse "+adresse);
		tip.setTitle("Schaltbarer Text");
		tip.setTooltip(v);
	}
}
