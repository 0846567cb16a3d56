/*
 * Edits a time-sending object through three text fields: an enable address, an output address and
 * a send interval in seconds. The constructor fills the fields from an existing objPaket unless
 * neu is set, and buildInterface places them. saveData packs them into a fixed 91-byte telegram.
 * The neu flag selects the command byte and is cleared after the first successful write, so later
 * saves of the same instance go out with the other command byte.
 */
package zenverio.objekte;

import zenverio.BMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedOutputStream;

import tools.ErrorDialog;
import tools.MyTools;

/* Systemteil Zeitfunktionen
 */
public class Systs extends objekt implements KeyListener {

  Label lEOgate= new Label("Freigabe");
  TextField eoGate= new TextField(10);
  Label lhEOgate= new Label("Gruppenadressen zur Freigabe dieses Objekts");

  Label lEOoutput= new Label("Ausgang");
  TextField eoOutput= new TextField(10);
  Label lhEOoutput= new Label("Gruppenadresse zum Senden von EIS3-Werten (Uhrzeit)");

  Label lDelay= new Label("Telegrammpause");
  TextField delay= new TextField("60");
  Label lhDelay= new Label("Abstand zwischen zwei Aussendungen (in s)");

  objPaket data;
  boolean neu;

  static final String rcsid="$Id: Systs.java,v 1.2 2004/10/07 10:09:01 dev Exp $";

  // Konstruktor
  public Systs(BMXEdit mainRef, objPaket data, boolean neu) {
    super();
    this.mainRef = mainRef;
    this.data=data;
    this.neu=neu;

    eoGate.addKeyListener(this);
    eoOutput.addKeyListener(this);

    if(!this.neu){
      eoGate.setText(this.data.adresse[0]);
      eoOutput.setText(this.data.adresse[1]);
	  // The interval is stored little-endian in param[1] and param[2]: 0x3C and 0x00 give "60",
	  // the same byte order saveData writes at bytes 29 and 30.
	  delay.setText(""+((data.param[1]&0xFF)|((data.param[2]&0xFF)<<8)));
    }
  }

  /**
   * Converts each address to bytes and back in the chosen notation. Exceptions are swallowed, so a
   * field that fails to parse keeps its typed text.
   */
  public void changeAdressType(boolean adrTyp){
  	try{
  	  eoGate.setText(MyTools.getAdresse(MyTools.stringToByte(eoGate.getText()), adrTyp));
  	  eoOutput.setText(MyTools.getAdresse(MyTools.stringToByte(eoOutput.getText()), adrTyp));
    }catch(Exception e){}
  }

  // Methoden, Zeitfunktion
  public boolean saveData(BufferedOutputStream out){
    boolean sendData=true;
	// Only the output address is checked here; the enable address may be empty.
	if(!MyTools.validStringAdresse(eoOutput.getText())){
	  new ErrorDialog((Frame)mainRef, "Ungültiges Ausgangsobjekt!", "Error", 470).show();
	  sendData=false;
	}else{
      try{
	    //Telegrammlänge:
	    final int len1=26+(2+5)+(2+56);
	    //object 1:
        final int len2=5;
        final int len3=56;
        // 26 header bytes plus blocks of 7 and 58 bytes give 91. Because of the zero fill, any
        // byte not set below, such as an empty enable address, is sent as 0.
        byte[] data2send=new byte[len1];
        MyTools.fill(data2send, (byte)0);

        // Headerinformationen
        data2send[0]=(byte)len1;   // Telegrammlänge, Byte 5..
        if(neu)
          data2send[2]=(byte)0x68;	  // Befehl
        else
          data2send[2]=(byte)0x67;
        data2send[4]=(byte)((len1)-4); // Objektblockgröße

        // ID
        int num=6;
        for(int i=0;i<4;i++){
	      data2send[i+num]=data.libID[i];
        }

        num=10;
        for(int i=0;i<data.name.length;i++){
	      data2send[i+num]=data.name[i];
        }

		// Objekt 1 send:
		num=26;
		data2send[num++]=(byte)len2;

		num=29;
		// Non-numeric text throws and ends in the error dialog below. Only the low 16 bits are
		// sent, so 70000 goes out as 0x70, 0x11.
		int value=Integer.parseInt(delay.getText());
        data2send[num]=(byte)(value>>0);
        data2send[num+1]=(byte)(value>>8);

		// Obejkt2 send:
		value=0;
		num=31;
		data2send[num]=(byte)(value>>0);
        data2send[num+1]=(byte)(value>>8);
		data2send[num+2]=(byte)len3;

		num=35;
	  	if(!eoGate.getText().equals("")){
		  byte bval[]=MyTools.stringToByte(eoGate.getText());
		  // Copies exactly 12 bytes; a shorter result from stringToByte makes arraycopy throw,
		  // which leads to the error dialog.
		  System.arraycopy(bval, 0, data2send, num, 12);
		}

		num=63;
		if(!eoOutput.getText().equals("")){
		  byte bval[]=MyTools.stringToByte(eoOutput.getText());
		  System.arraycopy(bval, 0, data2send, num, 12);
		}

		// sende Objekt-Daten ******************
		out.write(data2send);
		out.flush();

		// ggf. neue Objektliste laden:
		if(neu)mainRef.getObjekte();
		// Cleared only after a successful write and flush, so a failed save of a new object is
		// sent again with the new-object command.
		neu=false;
      }catch(Exception e){
        e.printStackTrace();
	    new ErrorDialog((Frame)mainRef, "Adressenangaben nicht korrekt oder "+
	    "Daten konnten nicht gesendet werden!", "Error", 470).show();
		sendData=false;
      }
    }

    return sendData;
  }

  public void buildInterface(Panel p){
	final int OFFSY=10;
	final int OFFSX=20;
	final int H=20;
	final int HY=10;
	final int BREITE1=140;
	final int BREITE2=140;
	final int BREITE3=400;

	final int XOFFSET1=10;
	final int XOFFSET2=XOFFSET1+BREITE1+OFFSX;
	final int XOFFSET3=XOFFSET2+BREITE2+OFFSX;

	p.setLayout(null);
	int level=0;

	// Rows sit at y = 10, 40 and 70. level++ moves to the next row after this y is computed, so
	// the field and help text of the same row use level-1.
	lEOgate.setBounds(XOFFSET1, OFFSY+level++*(H+HY), BREITE1, H);
	eoGate.setBounds(XOFFSET2, OFFSY+(level-1)*(H+HY), BREITE2, H);
	lhEOgate.setBounds(XOFFSET3, OFFSY+(level-1)*(H+HY), BREITE3, H);

	lEOoutput.setBounds(XOFFSET1, OFFSY+level++*(H+HY), BREITE1, H);
	eoOutput.setBounds(XOFFSET2, OFFSY+(level-1)*(H+HY), BREITE2, H);
	lhEOoutput.setBounds(XOFFSET3, OFFSY+(level-1)*(H+HY), BREITE3, H);

	lDelay.setBounds(XOFFSET1, OFFSY+level++*(H+HY), BREITE1, H);
	delay.setBounds(XOFFSET2, OFFSY+(level-1)*(H+HY), BREITE2, H);
	lhDelay.setBounds(XOFFSET3, OFFSY+(level-1)*(H+HY), BREITE3, H);

	p.add(lEOgate);
	p.add(eoGate);
	p.add(lhEOgate);

	// Ausgang hervorheben:
	lEOoutput.setForeground(Color.red);

	p.add(lEOoutput);
	p.add(eoOutput);
	p.add(lhEOoutput);

	p.add(lDelay);
	p.add(delay);
	p.add(lhDelay);
  }

  public void keyReleased(KeyEvent k){
	if(k.getSource().equals(eoGate))
	  replaceChar(" ", "/", eoGate);
	if(k.getSource().equals(eoOutput))
	  replaceChar(" ", "/", eoOutput);
  }

  public void keyPressed(KeyEvent k){
  }

  public void keyTyped(KeyEvent k){
  }

  public void replaceChar(String oldStr, String newStr, TextField tx){
	String Text = tx.getText();
	int position=tx.getCaretPosition();
	// Only the first character of each string counts. Restoring the caret after setText works
	// because a one-for-one swap keeps the text length.
	Text = Text.replace(oldStr.charAt(0), newStr.charAt(0));
	tx.setText(Text);
	tx.setCaretPosition(position);
  }

}
