/*
 * Edits one object with a gate address, an output address and a pause in seconds (default 60), and
 * writes it as a 91-byte record. Editing an existing object loads the addresses and pause from the
 * objPaket. saveData refuses an invalid output address, otherwise packs and writes the record. The
 * neu flag chooses between 0x68 and 0x67 and is cleared once a write succeeds. Spaces typed into
 * either address field become slashes.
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

public class Sysds extends objekt implements KeyListener {

  Label lEOgate = new Label("Freigabe");
  TextField eoGate = new TextField(10);
  Label lhEOgate = new Label("Gruppenadressen zur Freigabe dieses Objekts");

  Label lEOoutput = new Label("Ausgang");
  TextField eoOutput = new TextField(10);
  Label lhEOoutput = new Label("Gruppenadresse zum Senden von EIS4-Werten (Datum)");

  Label lDelay = new Label("Telegrammpause");
  TextField delay = new TextField("60");
  Label lhDelay = new Label("Abstand zwischen zwei Aussendungen (in s)");

  objPaket data;
  boolean neu;
  
  static final String rcsid = "$Id: Sysds.java,v 1.2 2004/10/07 10:08:36 devuser Exp $";

  public Sysds (BMXEdit main, objPaket data, boolean neu) {
    this.mainRef=main;
    this.data=data;
    this.neu=neu;

    eoGate.addKeyListener(this);
    eoOutput.addKeyListener(this);
    
    if (!this.neu) {
      eoGate.setText(this.data.adresse[0]);
      eoOutput.setText(data.adresse[1]);
      
      // Combines param[1] as the low byte and param[2] as the high byte, both masked unsigned;
      // 0x3C, 0x00 gives 60.
      delay.setText(""+
		    (((data.param[1]&0xFF)|((data.param[2]&0xFF)<<8))));    
    }
  }
  
  /**
   * Conversion failures are ignored and leave the text as typed; a failure on the gate field skips
   * the output field too.
   */
  public void changeAdressType(boolean adrTyp) {
    try {
      eoGate.setText(MyTools.getAdresse(MyTools.stringToByte(eoGate.getText()),adrTyp));
      eoOutput.setText(MyTools.getAdresse(MyTools.stringToByte(eoOutput.getText()),adrTyp));
    } catch (Exception e) {}
  }
    
  
  
  public boolean saveData (BufferedOutputStream o) {

    boolean ret=true;
    // Only the output address must be valid; an empty gate field leaves its 12 bytes zero.
    if (!MyTools.validStringAdresse(eoOutput.getText())) {
      (new ErrorDialog((Frame) mainRef,
		       "Ungültiges Ausgangsobjekt!", 
		       "Error", 470)).show();
      ret=false;
    } else {
      try {
	int paramLaenge=0x05;
	int length=0x38;
	// With paramLaenge 5 the block is 7 bytes, so the record is 26 + 7 + 58 = 91 bytes, and the
	// length byte moves to 33.
	byte[] b=new byte[26+(2+paramLaenge)+(2+length)];
	// Zero-filling matters here because byte 28 is never set and stays 0.
	MyTools.fill(b,(byte) 0);
	b[0]=(byte) (b.length);
	
	if (neu)
	  // neues Objekt
	  b[2]=0x68;
	else
	  // Altes Objekt bearbeiten
	  b[2]=0x67;
	
	// Record length after the first 4 bytes: 91 - 4 = 87.
	b[4]=(byte) (b.length-4);

	for (int i=0;i<4;i++)
	  b[6+i]=data.libID[i];
	// Name
      	for (int i=0;i<data.name.length;i++)
	  b[10+i]=data.name[i];
	// Parameterlänge
	b[26]=(byte) paramLaenge;
	  
	// Parameter
	
	int delayint=Integer.parseInt(delay.getText());
	b[29]=(byte)(delayint>>0);
	b[30]=(byte)(delayint>>8);
	// 16bit – reserviert // mit 0 initialisiert!
	int rint=0;
	b[31]=(byte)(rint>>0);
	b[32]=(byte)(rint>>8);
	// Länge Daten

	b[33]=(byte)length;

	// Addresses occupy 12 bytes each, gate at 35 and output at 63. A shorter array from
	// stringToByte makes arraycopy throw into the error path.
	if (!eoGate.getText().equals(""))
	  System.arraycopy(MyTools.stringToByte(eoGate.getText()),0,b,35,12);
	  
	if (!eoOutput.getText().equals(""))
	  System.arraycopy(MyTools.stringToByte(eoOutput.getText()),0,b,63,12);
	
	o.write(b);
	o.flush();
		    
	// getObjekte runs only after creating a new object; afterwards neu is false, so the next save
	// edits it.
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
   * Null layout with rows 30 pixels apart from y=10: labels at x=10, fields at x=170 and hints at
   * x=330.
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
      
      lEOoutput.setBounds(ix,starty+1*(höhe+abstandy),jx,höhe);
      eoOutput.setBounds(kx,starty+1*(höhe+abstandy),lx,höhe);
      lhEOoutput.setBounds(mx,starty+1*(höhe+abstandy),nx,höhe);

      lDelay.setBounds(ix,starty+2*(höhe+abstandy),jx,höhe);
      delay.setBounds(kx,starty+2*(höhe+abstandy),lx,höhe);
      lhDelay.setBounds(mx,starty+2*(höhe+abstandy),nx,höhe);


    eP.add(lEOgate);
    eP.add(eoGate);
    eP.add(lhEOgate);  

    lEOoutput.setForeground(Color.red);
    eP.add(lEOoutput);
    eP.add(eoOutput);
    eP.add(lhEOoutput);

    eP.add(lDelay);
    eP.add(delay);
    eP.add(lhDelay);

  }
  
  public void keyReleased(KeyEvent e) {
    
    if (e.getSource().equals(eoGate)) {
      replaceChar(" ", "/", eoGate);
    }
      if (e.getSource().equals(eoOutput)) {
	replaceChar(" ", "/", eoOutput);
      }   
    }
    public void keyPressed(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}
    
    /**
     * Replaces every occurrence of the first character of s with the first of d, then puts the
     * caret back where it was.
     */
    public void replaceChar(String s, String d, TextField t) {
      String tmpStr = t.getText();
      int tmpi =t.getCaretPosition();
      t.setText(tmpStr.replace(s.charAt(0),d.charAt(0)));
      t.setCaretPosition(tmpi);
    }

  }
