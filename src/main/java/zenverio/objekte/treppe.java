/*
 * Edits and saves a staircase-light object with enable, input and output addresses, a delay and
 * three option flags: stop, retrigger and invert. The constructor loads these from the objPaket
 * for an existing object, or checks retrigger for a new one. buildInterface lays out the controls,
 * and saveData writes them as one fixed 119-byte packet to the given stream.
 */
package zenverio.objekte;

import zenverio.BMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedOutputStream;

import tools.ErrorDialog;
import tools.MyTools;

/** Treppenlichtobjekt-Dialog fuer BMXEdit
 */
public class treppe extends objekt implements KeyListener {

	Label freigabe=new Label("Freigabe");
    Label eingang=new Label("Eingang");
    Label ausgang=new Label("Ausgang");
    Label verzoegerung=new Label("Verzögerung");
    Label reset=new Label("Stoppen");
    Label restart=new Label("Triggern");
    Label invert=new Label("Invertieren");

	TextField eFreigabe=new TextField(10);
    TextField eEingang=new TextField(10);
    TextField eAusgang=new TextField(10);
    TextField eVerzoegerung=new TextField(10);
    Checkbox eReset=new Checkbox();
    Checkbox eRestart=new Checkbox();
    Checkbox eInvert=new Checkbox();

	objPaket data;
	boolean neu;

	static final String rcsid="$Id: treppe.java,v 1.9 2004/10/07 10:11:18 dev Exp $";

	public treppe(BMXEdit mainRef, objPaket data, boolean neu) {

		this.mainRef=mainRef;
		this.data=data;
		this.neu=neu;

		eFreigabe.addKeyListener(this);
		eEingang.addKeyListener(this);
		eAusgang.addKeyListener(this);

		if(!this.neu) {

			eFreigabe.setText(this.data.adresse[0]);
			eEingang.setText(this.data.adresse[1]);
			eAusgang.setText(this.data.adresse[2]);

			// The delay is little-endian in param[0..1], so 0x2C and 0x01 give 300. param[2] holds
			// the flag bits: 4 stop, 2 retrigger, 1 invert.
			eVerzoegerung.setText((((this.data.param[1]&0xff)<<8)|(this.data.param[0]&0xff))+"");
			if((this.data.param[2]&0x04)==0x04) eReset.setState(true);
			if((this.data.param[2]&0x02)==0x02) eRestart.setState(true);
			if((this.data.param[2]&0x01)==0x01) eInvert.setState(true);

		}
		else eRestart.setState(true);

	}

    /**
     * Parses each address to bytes and formats it back for adrTyp. An exception silently stops the
     * remaining conversions.
     */
    public void changeAdressType(boolean adrTyp) {

		try {
		
			eFreigabe.setText(MyTools.getAdresse(MyTools.stringToByte(eFreigabe.getText()), adrTyp));
			eEingang.setText(MyTools.getAdresse(MyTools.stringToByte(eEingang.getText()), adrTyp));
			eAusgang.setText(MyTools.getAdresse(MyTools.stringToByte(eAusgang.getText()), adrTyp));

		} catch(Exception e) {}

	}

	public boolean saveData(BufferedOutputStream out) {

		boolean erfolg=true;

		try {

			// Layout: header to 27, a 5-byte parameter section at 28-32, the address section
			// length at 33-34, and three 28-byte address slots at 35, 63 and 91, ending at 119.
			byte paket[]=new byte[119];

			MyTools.fill(paket,(byte)0);

			paket[0]=(byte)((paket.length) % 256);
			paket[1]=(byte)((paket.length) / 256);

			// 104 marks a new object and 103 an update, as in szene.
			if(neu) paket[2]=104;
			else paket[2]=103;

			// Packet length minus four, 119 - 4.
			paket[4]=115;

 			for(int i=0;i<4;i++)
				paket[i+6]=data.libID[i];

 		    for(int i=0;i<data.name.length;i++)
				paket[i+10]=data.name[i];

			paket[26]=5;

   			// Little-endian, so 300 gives 44 and 1. Blank or non-numeric text throws, and the save
   			// fails.
   			paket[28]=(byte)(Integer.parseInt(eVerzoegerung.getText()) % 256);
   			paket[29]=(byte)(Integer.parseInt(eVerzoegerung.getText()) / 256);

   			// The same bit values the constructor reads back from param[2].
   			int parameter=0;
   			if(eReset.getState()) parameter+=4;
   			if(eRestart.getState()) parameter+=2;
   			if(eInvert.getState()) parameter+=1;

			paket[30]=(byte)parameter;

			// Address section length: three slots of 28 bytes.
			paket[33]=(byte)84;

			if(!eFreigabe.getText().equals("")) {

				byte temp[] = MyTools.stringToByte(eFreigabe.getText());
		    	// The first 12 parsed bytes go into the slot, and the rest of the slot stays zero,
		    	// as does a whole slot whose field is empty.
		    	System.arraycopy(temp,0,paket,35,12);

			}

			if(!eEingang.getText().equals("")) {

				byte temp[] = MyTools.stringToByte(eEingang.getText());
				System.arraycopy(temp,0,paket,63,12);

			}

			if(!eAusgang.getText().equals("")) {

				byte temp[] = MyTools.stringToByte(eAusgang.getText());
		        System.arraycopy(temp,0,paket,91,12);

			}

			out.write(paket);
			out.flush();

			// Only a new object triggers mainRef.getObjekte(). After that, later saves send 103.
			if(neu) mainRef.getObjekte();
			neu=false;

		} catch (Exception e) {

			// Any parse or stream error shows this dialog and returns false.
			e.printStackTrace();
			new ErrorDialog((Frame)mainRef,
			                "Adressenangaben nicht korrekt oder Daten konnten " +
			                "nicht gesendet werden!",
			                "Error",470).show();
			erfolg=false;

		}

		return(erfolg);

	}

	/**
	 * Absolute positions on a null layout, one row every 30 pixels from y = 50.
	 */
	public void buildInterface(Panel panel) {

		panel.setLayout(null);

		panel.add(freigabe);
		panel.add(eFreigabe);
		panel.add(eingang);
		panel.add(eEingang);
		panel.add(ausgang);
		panel.add(eAusgang);
		panel.add(verzoegerung);
		panel.add(eVerzoegerung);
		panel.add(reset);
		panel.add(eReset);
		panel.add(restart);
		panel.add(eRestart);
		panel.add(invert);
		panel.add(eInvert);

		freigabe.setBounds(50,50,100,22);
		eFreigabe.setBounds(150,50,130,22);
		eingang.setBounds(50,80,100,22);
		eEingang.setBounds(150,80,130,22);
		ausgang.setBounds(50,110,100,22);
		eAusgang.setBounds(150,110,130,22);
		verzoegerung.setBounds(50,140,100,22);
		eVerzoegerung.setBounds(150,140,130,22);
		reset.setBounds(50,170,100,22);
		eReset.setBounds(150,170,130,22);
		restart.setBounds(50,200,100,22);
		eRestart.setBounds(150,200,130,22);
		invert.setBounds(50,230,100,22);
		eInvert.setBounds(150,230,130,22);

	}

	/**
	 * Only the three address fields get spaces replaced by '/'. The delay field has no key
	 * listener.
	 */
	public void keyReleased(KeyEvent e) {

		if(e.getSource().equals(eFreigabe)) replaceChar(" ", "/", eFreigabe);
		if(e.getSource().equals(eEingang)) replaceChar(" ", "/", eEingang);
		if(e.getSource().equals(eAusgang)) replaceChar(" ", "/", eAusgang);

	}

	public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}


	/**
	 * Only the first character of from and to is used. The caret is put back after setText.
	 */
	public void replaceChar(String from, String to, TextField ref) {

		String s = ref.getText();
		int    p = ref.getCaretPosition();
		ref.setText(s.replace(from.charAt(0), to.charAt(0)));
		ref.setCaretPosition(p);

	}


	/**
	 * Same replacement for a TextArea, using the same caret restore.
	 */
	public void replaceChar(String from, String to, TextArea ref) {

		String s = ref.getText();
		int    p = ref.getCaretPosition();
		ref.setText(s.replace(from.charAt(0), to.charAt(0)));
		ref.setCaretPosition(p);

	}

}
