/*
 * Edits one object as a panel with a gate address, an input address, a checkbox and a tolerance in
 * seconds, and sends it as a fixed-size byte record. The constructor fills the fields from an
 * objPaket only when neu is false. buildInterface places the widgets, and keyReleased turns typed
 * spaces into slashes. saveData checks the input address, packs the record and writes it. The neu
 * flag picks the command byte and is cleared after a successful write.
 */
package zenverio.objekte;

import zenverio.BMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import java.awt.Checkbox;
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

public class Sysdr extends objekt implements KeyListener {

  Label lEOgate = new Label("Freigabe");
  TextField eoGate = new TextField(10);
  Label lhEOgate = new Label("Gruppenadressen zur Freigabe dieses Objekts");

  Label lEOinput = new Label("Eingang");
  TextField eoInput = new TextField(10);
  Label lhEOinput = new Label("Gruppenadressen zum Empfang von EIS4-Werten");

  Label lCheckTime = new Label("Zeit berücksichtigen");
  Checkbox checkTime = new Checkbox();
  Label lhCheckTime = new Label("Soll die Zeit ggf. mit gestellt werden?");

  Label lMaxDelta = new Label("tolerierbare Abweichung");
  TextField maxDelta = new TextField("10");
  Label lhMaxDelta = new Label("in Sekunden. Bevor die Systemuhr korrigiert wird");

  objPaket data;
  /**
   * Stays true until a record has been written; it decides both the 0x68/0x67 command byte and
   * whether the constructor loads data.
   */
  boolean neu;
  
  static final String rcsid = "$Id: Sysdr.java,v 1.2 2004/10/07 10:08:25 devuser Exp $";
	
  public Sysdr (BMXEdit main, objPaket data, boolean neu) {
    this.mainRef=main;
    this.data=data;
    this.neu=neu;

    eoGate.addKeyListener(this);
    eoInput.addKeyListener(this);
    
    if (!this.neu) {
      eoGate.setText(this.data.adresse[0]);
      eoInput.setText(data.adresse[1]);
      
      if (data.param[0]==1) 
	checkTime.setState(true);
      else
	checkTime.setState(false);
      
      // Rebuilds the 16-bit tolerance little-endian, with param[1] as the low byte and param[2] as
      // the high byte. Each byte is masked to 0..255 so it is not sign-extended; for example, 0x2C
      // and 0x01 give 300.
      maxDelta.setText(""+
		       (((data.param[1]&0xFF)|((data.param[2]&0xFF)<<8))));    
      }
  }
  
  /**
   * Any exception is swallowed; one thrown while converting the gate field also leaves the input
   * field unconverted.
   */
  public void changeAdressType(boolean adrTyp) {
    try {
      eoGate.setText(MyTools.getAdresse(MyTools.stringToByte(eoGate.getText()),adrTyp));
      eoInput.setText(MyTools.getAdresse(MyTools.stringToByte(eoInput.getText()),adrTyp));
    } catch (Exception e) {}
  }
    
  
  
  public boolean saveData (BufferedOutputStream o) {

    boolean ret=true;
    // Only the input address is validated; an empty gate field is allowed and stays zero in the
    // record.
    if (!MyTools.validStringAdresse(eoInput.getText())) {
      (new ErrorDialog((Frame) mainRef,
		       "Ungültiges Eingangsobjekt!", 
		       "Error", 470)).show();
      ret=false;
    } else {
      try {
	int paramLaenge=0x03;
	int length=0x38;
	// paramLaenge sizes the parameter block: 26 header bytes, 2+3 for length and parameters, 2+56
	// for length and data. That makes 89 bytes, with data from offset 33.
	byte[] b=new byte[26+(2+paramLaenge)+(2+length)];
	MyTools.fill(b,(byte) 0);
	b[0]=(byte) (b.length);
	
	if (neu)
	  // neues Objekt
	  b[2]=0x68;
	else
	  // Altes Objekt bearbeiten
	  b[2]=0x67;
	
	// Byte 0 carries the full length (89) and byte 4 the length minus 4 (85).
	b[4]=(byte) (b.length-4);

	// libID fills offsets 6..9, and the name is copied from offset 10 up to the parameter length
	// at 26.
	for (int i=0;i<4;i++)
	  b[6+i]=data.libID[i];
	// Name
      	for (int i=0;i<data.name.length;i++)
	  b[10+i]=data.name[i];
	// Parameterlänge
	b[26]=(byte) paramLaenge;
	  
	// Parameter
	
	if(checkTime.getState())
	  b[28]=0x01;
	// Non-numeric text throws before anything is written and ends in the error dialog. The value
	// is stored little-endian, so 300 becomes 0x2C, 0x01, and anything above 65535 keeps only its
	// low 16 bits.
	int delay=Integer.parseInt(maxDelta.getText());
	b[29]=(byte)(delay>>0);
	b[30]=(byte)(delay>>8);  
	// Länge Daten

	b[31]=(byte)length;
	

	// Each address is copied as exactly 12 bytes, gate at 33 and input 28 bytes later at 61.
	// arraycopy throws if stringToByte yields fewer bytes.
	if (!eoGate.getText().equals(""))
	  System.arraycopy(MyTools.stringToByte(eoGate.getText()),0,b,33,12);
	  
	if (!eoInput.getText().equals(""))
	System.arraycopy(MyTools.stringToByte(eoInput.getText())    ,0,b,61,12);
	
	o.write(b);
	o.flush();
		    
	// Only a new object triggers getObjekte; clearing neu afterwards makes later saves send 0x67.
	if (neu)
	  mainRef.getObjekte();
	
	neu=false;
	    
      } catch (Exception f) {
	f.printStackTrace();
	(new ErrorDialog((Frame) mainRef,
			 "Adressenangaben nicht korrekt oder Daten konnten nicht gesendet werden!", 
			 "Error", 470)).show();
	ret=false;
      }
    }
    return ret;
  }

  /**
   * Null layout in three columns: labels at x=10 and fields at x=170, both 140 wide, and 400-wide
   * hints at x=330. Rows start at y=10 and are 30 pixels apart.
   */
  public void buildInterface(Panel eP) {
    
    int startx=10;
    int starty=10;
    int abstandx=20;
    int abstandy=10;
    int höhe=20;
      
      int ix=startx;
      int jx=140;
      int kx=ix+jx+abstandx;
      int lx=140;
      int mx=kx+lx+abstandx;
      int nx=400;
      
      eP.setLayout(null);
      
      lEOgate.setBounds(ix,starty+0*(höhe+abstandy),jx,höhe);
      eoGate.setBounds(kx,starty+0*(höhe+abstandy),lx,höhe);
      lhEOgate.setBounds(mx,starty+0*(höhe+abstandy),nx,höhe);
      
      lEOinput.setBounds(ix,starty+1*(höhe+abstandy),jx,höhe);
      eoInput.setBounds(kx,starty+1*(höhe+abstandy),lx,höhe);
      lhEOinput.setBounds(mx,starty+1*(höhe+abstandy),nx,höhe);

      lCheckTime.setBounds(ix,starty+2*(höhe+abstandy),jx,höhe);
      checkTime.setBounds(kx,starty+2*(höhe+abstandy),lx,höhe);
      lhCheckTime.setBounds(mx,starty+2*(höhe+abstandy),nx,höhe);

      lMaxDelta.setBounds(ix,starty+3*(höhe+abstandy),jx,höhe);
      maxDelta.setBounds(kx,starty+3*(höhe+abstandy),lx,höhe);
      lhMaxDelta.setBounds(mx,starty+3*(höhe+abstandy),nx,höhe);

    eP.add(lEOgate);
    eP.add(eoGate);
    eP.add(lhEOgate);  

    lEOinput.setForeground(Color.red);
    eP.add(lEOinput);
    eP.add(eoInput);
    eP.add(lhEOinput);

    eP.add(lCheckTime);
    eP.add(checkTime);
    eP.add(lhCheckTime);

    eP.add(lMaxDelta);
    eP.add(maxDelta);
    eP.add(lhMaxDelta);

  }
  
  public void keyReleased(KeyEvent e) {
    
    if (e.getSource().equals(eoGate)) {
      replaceChar(" ", "/", eoGate);
    }
      if (e.getSource().equals(eoInput)) {
	replaceChar(" ", "/", eoInput);
      }   
    }
    public void keyPressed(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}
    
    /**
     * Uses only the first character of s and d, and restores the caret because setText can move
     * it.
     */
    public void replaceChar(String s, String d, TextField t) {
      String tmpStr = t.getText();
      int tmpi =t.getCaretPosition();
      t.setText(tmpStr.replace(s.charAt(0),d.charAt(0)));
      t.setCaretPosition(tmpi);
    }

  }
