/*
 * Edits a year clock object: a day-mode table of 12 months by 31 slots in tagModus, painted on a
 * jUhrZF canvas, plus enable and output addresses and two flags set in a properties dialog. For an
 * existing object the constructors load everything from objPaket.param and adresse, buildInterface
 * builds the top bar and registers the listeners, and saveData checks the addresses and writes a
 * 462-byte telegram. The type choice switches between five EIS6 modes and on/off, which changes
 * the choice items and canvas colours but not the stored table. The properties button appears only
 * when source is 0.
 */
package zenverio.objekte;

import zenverio.BMXEdit;
import zenverio.IBMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedOutputStream;

import tools.ErrorDialog;
import tools.MyDialog;
import tools.MyTools;

/* Systemteil juhr
 */
public class juhr extends objekt implements ActionListener, KeyListener, ItemListener {

  objPaket data;
  boolean neu;

  // Layout
  public ScrollPane ground=new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);

  // Leiste oben:
  Panel oben=new Panel();
  Panel obenLinks=new Panel();
  Panel obenRechts=new Panel();

  public Label zeit=new Label();
  Button eigenschaften=new Button("Eigenschaften");
  Choice aktion=new Choice();
  Choice uhrTyp=new Choice();
  Label uhrTypLabel=new Label("Uhr-Typ: ");

  static final String rcsid="$Id: juhr.java,v 1.13 2004/10/07 10:10:10 dev Exp $";

  // Eigenschaftenpannel
  Panel dlgOben=new Panel(new GridLayout(2, 2));
  Panel dlgMitte=new Panel(new GridLayout(1, 2));
  Panel dlgUnten=new Panel();

  Checkbox dlgOverride=new Checkbox("Ausgang überschreibbar");
  Checkbox dlgStartinit=new Checkbox("Ausgang initialisieren");

  Label dlgAusgang2=new Label();
  Label dlgFreigabe2=new Label("Freigabe");

  Label labelModus=new Label();

  TextField dlgAusgang=new TextField(20);
  TextField dlgFreigabe=new TextField(20);

  Button dlgSpeichern=new Button("Speichern");
  Button dlgAbbrechen=new Button("Abbrechen");

  MyDialog dialog;

  // Zeichenflaeche
  jUhrZF zf;

  // Modus je Tag (12 Monate zu je 31 Tagen):
  byte[] tagModus=new byte[366+6];

  // Uhr-Typ EIS6 (true) oder EIS1 (false)
  boolean nonBinary=true;

  // Quelle, von wo dieses Objekt gestartet wurde:
  int source;

  // Konstruktor
  public juhr(IBMXEdit mainRef, objPaket data, boolean neu, int source) {
    super();
    this.mainRef = mainRef;
    this.data=data;
    this.neu=neu;
    this.source=source;

    uhrTyp.add("Wochen/Sondertage (EIS6)");
    uhrTyp.add("aktiv/deaktiv (EIS1)");

    zf=new jUhrZF(this);

    if(!this.neu){
      // param[0] carries the flags in the same bits saveData writes into byte 28: 0x01 overridable
      // output, 0x02 initialise output, 0x08 EIS1 type.
      if((this.data.param[0]&0x01)==0x01)dlgOverride.setState(true);
      if((this.data.param[0]&0x02)==0x02)dlgStartinit.setState(true);
      if((this.data.param[0]&0x08)==0x08){
      	uhrTyp.select(1);
      	nonBinary=false;
      }

      parseUhrenDaten(this.data.param);

      dlgFreigabe.setText(this.data.adresse[0]);
      dlgAusgang.setText(this.data.adresse[1]);
    }else{
      // A new object starts with output initialisation on and the first, EIS6 type selected.
      dlgStartinit.setState(true);
    }
    populateAktion();
  }

	// Konstruktor
  public juhr(BMXEdit mainRef, objPaket data) {
    super();
    this.mainRef = mainRef;
    this.data=data;
    // Always treated as an existing object, so param and adresse must be filled. source is set to
    // 1, which hides the properties button in buildInterface.
    this.neu=false;

    uhrTyp.add("Wochen/Sondertage (EIS6)");
    uhrTyp.add("aktiv/deaktiv (EIS1)");

    zf=new jUhrZF(this);

    if(!this.neu){
      if((this.data.param[0]&0x01)==0x01)dlgOverride.setState(true);
      if((this.data.param[0]&0x02)==0x02)dlgStartinit.setState(true);
      if((this.data.param[0]&0x08)==0x08){
      	uhrTyp.select(1);
      	nonBinary=false;
      }

      parseUhrenDaten(this.data.param);

      dlgFreigabe.setText(this.data.adresse[0]);
      dlgAusgang.setText(this.data.adresse[1]);
    }

    populateAktion();
    this.source=1;
  }

  public void parseUhrenDaten(byte[] data){

	for(int i=0; i<tagModus.length; i++){
		// Reads param bytes 4 to 375, one per slot in month*31+day order, so param needs at least
		// 376 bytes. The 0x07 mask removes the 8 that saveData adds: a stored 9 becomes mode 1.
		tagModus[i]=(byte)(data[i+4]&0x07);
	}
  }


  // Daten paesentieren
  public void buildInterface(Panel p){
	p.setLayout(new BorderLayout());
	p.add(oben, BorderLayout.NORTH);
	p.add(ground, BorderLayout.CENTER);

	// Leiste oben:
	oben.setLayout(new BorderLayout(3, 3));
	oben.add(obenLinks, BorderLayout.WEST);
	oben.add(obenRechts, BorderLayout.CENTER);

	obenLinks.add(uhrTypLabel);
	obenLinks.add(uhrTyp);
	obenLinks.add(labelModus);
	obenLinks.add(aktion);
	if(source==0)
	  obenLinks.add(eigenschaften);

	obenRechts.setLayout(new BorderLayout());
	obenRechts.add(zeit, BorderLayout.CENTER);

	ground.add(zf);
	ground.setScrollPosition(0, 0);

	// ItemListner für Auswahlbox hinzufügen
	uhrTyp.addItemListener(this);

	// Eigenschaftendialog bestücken:
	eigenschaften.addActionListener(this);
	// The dialog buttons and fields get their listeners here, not in the constructor, so the
	// dialog reacts only after buildInterface has run.
	dlgSpeichern.addActionListener(this);
	dlgAbbrechen.addActionListener(this);

	dlgAusgang.addKeyListener(this);
	dlgFreigabe.addKeyListener(this);
  }

  /**
   * The item indexes are the values stored in tagModus. The EIS6 order must match jUhrZF's drawing: 1
   * is 'W', and 2-4 are special days 1-3.
   */
  public void populateAktion(){
   aktion.removeAll();
   if(nonBinary){
	aktion.add("deaktiviert");
	aktion.add("Wochenmodus");
	aktion.add("Sondertag 1");
	aktion.add("Sondertag 2");
	aktion.add("Sondertag 3");
    labelModus.setText("Modus");
    dlgAusgang2.setText("Ausgang (EIS6)");
   }else{
    // In EIS1 mode, 'Aus' stores 0 and 'Ein' stores 1, which are drawn blue and red.
    aktion.add("Aus");
    aktion.add("Ein");
    labelModus.setText("Zustand");
    dlgAusgang2.setText("Ausgang (EIS1)");
   }
  }

  // Auswahlbox handeln
  public void itemStateChanged(ItemEvent e) { 
    // Switching the type leaves tagModus unchanged. In EIS1 mode, values 2-4 show red and are still
    // sent as stored.
    if(e.getSource().equals(uhrTyp)){
	  // Index 0 is the EIS6 entry. saveData writes this index into bit 3 of byte 28.
	  if(uhrTyp.getSelectedIndex()==0){
	    nonBinary=true;
	  }else{
	    nonBinary=false;
	  }

	  populateAktion();	// übertrage änderungen

      zf.repaint();
    }
  }

  public void changeAdressType(boolean adrTyp){
    try{
  	  dlgFreigabe.setText(MyTools.getAdresse(MyTools.stringToByte(dlgFreigabe.getText()), adrTyp));
  	  dlgAusgang.setText(MyTools.getAdresse(MyTools.stringToByte(dlgAusgang.getText()), adrTyp));
    }catch(Exception e){}
  }

  // Hauptaktion
  public void actionPerformed(ActionEvent e){
   // The commands are the button labels, so renaming a button changes which branch runs.
   if(e.getActionCommand().equals("Eigenschaften")){
   	if(dialog==null){
	 // The dialog is built once and reused. Later opens add the same components again, which AWT
	 // treats as a move rather than a copy.
	 dialog=new MyDialog((Frame)mainRef, "Jahresuhr");
	}
	dialog.setSize(320, 160);
	dialog.setLocation(200,200);

	dialog.setLayout(new BorderLayout());
	dialog.add(dlgOben, BorderLayout.NORTH);

	dlgOben.add(dlgFreigabe2);
	dlgOben.add(dlgFreigabe);
	dlgOben.add(dlgAusgang2);
	dlgOben.add(dlgAusgang);

	dialog.add(dlgMitte, BorderLayout.CENTER);
	dlgMitte.add(dlgOverride);
	dlgMitte.add(dlgStartinit);

	dialog.add(dlgUnten, BorderLayout.SOUTH);
	dlgUnten.add(dlgSpeichern);
	dlgUnten.add(dlgAbbrechen);

	dialog.show();
   }else
   if(e.getActionCommand().equals("Speichern")){
	// Adressen pruefen:
	if((dlgFreigabe.getText().trim().equals(""))||MyTools.validStringAdresse(dlgFreigabe.getText())){
	  if((dlgAusgang.getText().trim().equals(""))||MyTools.validStringAdresse(dlgAusgang.getText())){
		this.dialog.hide();
	  }else{
	    new ErrorDialog((Frame)mainRef, "Adressenangaben nicht korrekt oder "+
	   "Daten konnten nicht gesendet werden!", "Error", 470).show();
	  }
	}else{
	    new ErrorDialog((Frame)mainRef, "Adressenangaben nicht korrekt oder "+
	   "Daten konnten nicht gesendet werden!", "Error", 470).show();
	}
   }else
   if(e.getActionCommand().equals("Abbrechen")){
	// Cancelling only hides the dialog; text typed into the fields is kept.
	this.dialog.hide();
   }
  }

  public boolean saveData(BufferedOutputStream out){
   // Bytes 0 and 1 hold this length little-endian: 0xCE (-50) plus 1*256 gives 462. Bytes 4 and 5
   // give 0xCA plus 256 = 458, the length minus 4, as Systs writes at byte 4.
   final int len1=462;
   boolean sendData=true;
   byte[] data2send=new byte[len1];
	try{
	 // Adressen pruefen:
	 if((dlgFreigabe.getText().trim().equals(""))||MyTools.validStringAdresse(dlgFreigabe.getText())){

	   // Unlike the enable address, the output must be present and valid.
	   if(!(dlgAusgang.getText().trim().equals(""))&&MyTools.validStringAdresse(dlgAusgang.getText())){

		try{
		  MyTools.fill(data2send, (byte)0);

		  data2send[0]=-50;
		  data2send[1]=1;   // Telegrammlänge, Byte 5..

		  if(neu)
			data2send[2]=0x68;	  // Befehl
		  else
			data2send[2]=0x67;

		  data2send[4]=-54;
		  data2send[5]=1;

		  // ID
		  for(int i=0;i<4;i++){
			data2send[i+6]=data.libID[i];
		  }

		  for(int i=0;i<data.name.length;i++){
			data2send[i+10]=data.name[i];
		  }

		  // Parameter 1..6
		  data2send[26]=0x78;
		  data2send[27]=1;
		  if(dlgOverride.getState())data2send[28]++;
		  if(dlgStartinit.getState())data2send[28]+=2;
		  // The flags add up: both boxes checked with the EIS1 type give 1+2+8 = 11.
		  data2send[28]+=8*uhrTyp.getSelectedIndex();
		  // Tagesmodi, je Monat 31 Eintraege:
		  for(int i=0;i<12;i++){
		    for(int j=0; j<31; j++){
		  	  // Each day goes to byte 32 + month*31 + day with 8 added; for example, March 6 (2,
		  	  // 5) goes to byte 99. Slots past a month's length stay 0, and the table ends at byte
		  	  // 403.
		  	  if(j<zf.tag[i])
		        data2send[32+i*31+j]=(byte)(tagModus[i*31+j]+8);
			}
		  }

		  // Same pattern as the second block in Systs: a 56 length byte, then the enable address
		  // two bytes later at 406 and the output address at 434, 12 bytes each.
		  data2send[404]=(byte)56;

		  if(!dlgFreigabe.getText().equals("")){
		    byte bval[]=MyTools.stringToByte(dlgFreigabe.getText());
		    System.arraycopy(bval, 0, data2send, 406, 12);
		  }
		  if(!dlgAusgang.getText().equals("")){
		    byte bval[]=MyTools.stringToByte(dlgAusgang.getText());
		    System.arraycopy(bval, 0, data2send, 434, 12);
		  }

		  // sende Objekt-Daten ******************
		   out.write(data2send);
		   out.flush();
		   // ggf neue Objektliste laden:
		   if(neu)mainRef.getObjekte();
		   // Cleared only after a successful write and flush, so a failed save of a new object is
		   // retried with 0x68.
		   neu=false;
		 }catch(IllegalArgumentException e){
		   // IllegalArgumentException is reported as an address error. Any other exception,
		   // including an arraycopy failure on a short stringToByte result, is reported as a send
		   // failure.
		   new ErrorDialog((Frame)mainRef, "Ungültige Gruppenadresse(n) gefunden!", "Error", 470).show();
		   sendData=false;
		 }catch(Exception e){
		   new ErrorDialog((Frame)mainRef, "Daten konnten nicht gesendet werden!", "Error", 470).show();
		   sendData=false;
		 }
	   }else{
		 new ErrorDialog((Frame)mainRef, "Ungültiges Ausgangsobjekt!", "Error", 470).show();
		 sendData=false;
		}
	 }else{
		  new ErrorDialog((Frame)mainRef, "Ungültiges Freigabeobjekt!", "Error", 470).show();
		  sendData=false;
	}
   }catch(Exception e){
	 // Anything thrown outside the inner try, for example by the address checks, returns false
	 // without a dialog.
	 sendData=false;
   }
   return sendData;
  }

  public void keyReleased(KeyEvent k){
	if(k.getSource().equals(dlgAusgang))
	  replaceChar(" ", "/", dlgAusgang);
	if(k.getSource().equals(dlgFreigabe))
	  replaceChar(" ", "/", dlgFreigabe);
  }

  public void keyPressed(KeyEvent k){
  }

  public void keyTyped(KeyEvent k){
  }

  public void replaceChar(String oldStr, String newStr, TextField tx){
	String Text = tx.getText();
	int position=tx.getCaretPosition();
	// Same space-to-slash swap as in Systs; the caret is restored because setText moves it.
	Text = Text.replace(oldStr.charAt(0), newStr.charAt(0));
	tx.setText(Text);
	tx.setCaretPosition(position);
  }
}
