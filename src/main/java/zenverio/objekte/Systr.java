/*
 * Edits one object with a gate address, an input address, a checkbox and a tolerance in seconds,
 * and sends it as an 89-byte record. For an existing object the constructor loads the addresses,
 * the checkbox from param[0] and the tolerance from param[1..2]. saveData validates the input
 * address, packs header, parameters and addresses, and writes them to the stream. The neu flag
 * chooses command byte 0x68 or 0x67 and is cleared after a successful write. Typed spaces in the
 * address fields become slashes.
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

public class Systr extends objekt implements KeyListener {

  Label lEOgate = new Label("Freigabe");
  TextField eoGate = new TextField(10);
  Label lhEOgate = new Label("Gruppenadressen zur Freigabe dieses Objekts");

  Label lEOinput = new Label("Eingang");
  TextField eoInput = new TextField(10);
  Label lhEOinput = new Label("Gruppenadressen zum Empfang von EIS3-Werten");

  Label lCheckDate = new Label("Datum berücksichtigen");
  Checkbox checkDate = new Checkbox();
  Label lhCheckDate = new Label("Soll das Datum ggf. mit gestellt werden?");

  Label lMaxDelta = new Label("tolerierbare Abweichung");
  TextField maxDelta = new TextField("10");
  Label lhMaxDelta = new Label("in Sekunden. Bevor die Systemuhr korrigiert wird");

  objPaket data;
  
  static final String rcsid = "$Id: Systr.java,v 1.3 2004/10/07 10:08:52 devuser Exp $";
  /**
   * True until a record has been written successfully; it controls the constructor's loading and
   * the command byte in saveData.
   */
  boolean neu;
    
  public Systr (BMXEdit main, objPaket data, boolean neu) {
    this.mainRef=main;
    this.data=data;
    this.neu=neu;

    eoGate.addKeyListener(this);
    eoInput.addKeyListener(this);
    
    if (!this.neu) {
      eoGate.setText(this.data.adresse[0]);
      eoInput.setText(data.adresse[1]);
      
      // The checkbox is ticked only when param[0] is exactly 1.
      if (data.param[0]==1) 
	checkDate.setState(true);
      else
	checkDate.setState(false);
      
      // The tolerance is little-endian and unsigned: param[1] 0x0A and param[2] 0x00 give 10.
      maxDelta.setText(""+
		       (((data.param[1]&0xFF)|((data.param[2]&0xFF)<<8))));    
      }
  }
  
  /**
   * Swallows conversion errors; if the gate conversion throws, the input field is not converted
   * either.
   */
  public void changeAdressType(boolean adrTyp) {
    try {
      eoGate.setText(MyTools.getAdresse(MyTools.stringToByte(eoGate.getText()),adrTyp));
      eoInput.setText(MyTools.getAdresse(MyTools.stringToByte(eoInput.getText()),adrTyp));
    } catch (Exception e) {}
  }
    
  
  
  public boolean saveData (BufferedOutputStream o) {

    boolean ret=true;
    // The gate address is not validated; leaving it empty keeps zeros at its offset.
    if (!MyTools.validStringAdresse(eoInput.getText())) {
      (new ErrorDialog((Frame) mainRef,
		       "Ungültiges Eingangsobjekt!", 
		       "Error", 470)).show();
      ret=false;
    } else {
      try {
	int paramLaenge=0x03;
	int length=0x38;
	// Layout: 26 header bytes, a 2-byte parameter length at 26 with 3 parameter bytes at 28..30,
	// then a 2-byte data length at 31 and 56 data bytes from 33, giving 89.
	byte[] b=new byte[26+(2+paramLaenge)+(2+length)];
	MyTools.fill(b,(byte) 0);
	b[0]=(byte) (b.length);
	
	if (neu)
	  // neues Objekt
	  b[2]=0x68;
	else
	  // Altes Objekt bearbeiten
	  b[2]=0x67;
	
	b[4]=(byte) (b.length-4);

	for (int i=0;i<4;i++)
	  b[6+i]=data.libID[i];
	// Name
      	for (int i=0;i<data.name.length;i++)
	  b[10+i]=data.name[i];
	// Parameterlänge
	b[26]=(byte) paramLaenge;
	  
	// Parameter
	
	if(checkDate.getState())
	  b[28]=0x01;
	// Non-numeric text throws here, caught below before any write. The value is stored low byte
	// first, so 300 becomes 0x2C, 0x01 and values above 65535 are cut to 16 bits.
	int delay=Integer.parseInt(maxDelta.getText());
	b[29]=(byte)(delay>>0);
	b[30]=(byte)(delay>>8);  
	// Länge Daten

	b[31]=(byte)length;
	

	// Copies exactly 12 bytes per address, gate at 33 and input at 61. A shorter array from
	// stringToByte throws and shows the error dialog.
	if (!eoGate.getText().equals(""))
	  System.arraycopy(MyTools.stringToByte(eoGate.getText()),0,b,33,12);
	  
	if (!eoInput.getText().equals(""))
	System.arraycopy(MyTools.stringToByte(eoInput.getText())    ,0,b,61,12);
	
	o.write(b);
	o.flush();
		    
	// getObjekte is called only for a new object, and neu is cleared so later saves use 0x67.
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
   * Null layout with fixed pixel bounds: three columns at x=10, 170 and 330, and four rows spaced
   * 30 apart from y=10.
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

      lCheckDate.setBounds(ix,starty+2*(höhe+abstandy),jx,höhe);
      checkDate.setBounds(kx,starty+2*(höhe+abstandy),lx,höhe);
      lhCheckDate.setBounds(mx,starty+2*(höhe+abstandy),nx,höhe);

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

    eP.add(lCheckDate);
    eP.add(checkDate);
    eP.add(lhCheckDate);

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
     * Swaps the first character of s for the first of d throughout the text and restores the caret
     * position afterwards.
     */
    public void replaceChar(String s, String d, TextField t) {
      String tmpStr = t.getText();
      int tmpi =t.getCaretPosition();
      t.setText(tmpStr.replace(s.charAt(0),d.charAt(0)));
      t.setCaretPosition(tmpi);
    }

  }
