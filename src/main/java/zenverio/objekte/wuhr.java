package zenverio.objekte;

import zenverio.IBMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedOutputStream;

import tools.ErrorDialog;
import tools.MyDialog;
import tools.MyTools;

/////////////////
//Klasse wuhr.java
/////////////////
//Umsetzung der Funktion der Wochenuhr

public class wuhr extends objekt implements ActionListener, KeyListener {

	protected final static int MINS_PER_DAY = 1440;
	protected final static int DAYS_PER_WEEK = 7;
	protected final static int MINS_PER_WEEK = MINS_PER_DAY*DAYS_PER_WEEK;
	protected final static int EXTRA_DAYS_PER_TIMER = 3;
	protected final static int DAYS_PER_TIMER = DAYS_PER_WEEK+EXTRA_DAYS_PER_TIMER;

	objPaket data;

	boolean neu;
	
	//Oberflaeche ab jetzt immer an:
	private ScrollPane ground = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);

	Panel oben = new Panel();
	Panel obenLinks = new Panel();
	Panel obenRechts = new Panel();

	public Label zeit = new Label();
	Button zoom = new Button("Zoom +/-");
	Button eigenschaften = new Button("Eigenschaften");

	// Dialog Komponenten	
	Panel dlgOben = new Panel(new GridLayout(2,2));
	Panel dlgMitte = new Panel(new GridLayout(1,3));
	Panel dlgUnten = new Panel();

	Checkbox dlgOverride = new Checkbox("Ausgang nicht überschreibbar");
	Checkbox dlgStartinit = new Checkbox("Ausgang initialisieren");
	Checkbox dlgModiinit = new Checkbox("Moduswechsel aktualisiert Ausgang");

	//beschriftung der textfelder
	Label dlgAusgang2 = new Label("Ausgang");
	Label dlgFreigabe2 = new Label("Modus (EIS6!)");

	//Referenzen fuer den Zugriff auf den Text der Textfelder
	TextField dlgAusgang = new TextField(20);
	TextField dlgFreigabe = new TextField(20);

	Button dlgSpeichern = new Button("Speichern");
	Button dlgAbbrechen = new Button("Abbrechen");

	// Dialog 
	MyDialog dialog;

	static final String rcsid = "$Id: wuhr.java,v 1.12 2004/11/17 14:21:23 dev Exp $";

    //Interface zur Darstellung der Wuhren
    wUhrZF zf;

	// das 24 Stunden Koordinatensystem (input fuer zf)
	byte min[] = new byte[10 * 24 * 60];	//  10 Tage * 24 Stunden * 60 min

	//zieladresse (fuer zurueckschicken)
	int source;
	
	//Konstruktor
	public wuhr (IBMXEdit mainRef, objPaket data, boolean neu, int source) {
		//fenster des hauptframes
		this.mainRef = mainRef;
		this.data = data;
		this.neu = neu;
		this.source = source;

		//Zeichenflaeche der Daten
        	zf = new wUhrZF (this);

		zoom.addActionListener(this);

		//wenn nicht neues objekt, dann daten einparsen und darstellen
		if (!this.neu) {
			//init-flags setzen
			if ((this.data.param[0]&0x01) == 0x01) dlgOverride.setState (true);
			if ((this.data.param[0]&0x02) == 0x02) dlgStartinit.setState (true);
			if ((this.data.param[0]&0x04) == 0x04) dlgModiinit.setState (true);

			//parameter parsen
			parseUhrenDaten (this.data.param);

			//adressen
			dlgFreigabe.setText (this.data.adresse[0]);
			dlgAusgang.setText (this.data.adresse[1]);

		}
		else {
			//init-flag fuer ausgang mit 0 setzen
			dlgStartinit.setState(true);
		}
	}

	/**************************
	  Interpretiert die erhaltenen Daten der Wochenuhr
	**************************/

	public void parseUhrenDaten(byte[] param) {
		//je 2 Bit pro Minute, 4 Minuten pro Byte
		for(int i=0;i<10*24*60/4;i++){

			// param needs at least 3604 bytes. Each byte holds 4 minutes of 2 bits, lowest bits
			// first, so 0xE4 gives minutes 0..3 = 0,1,2,3. This matches the packing in saveData
			// from frame[32].
			min[i*4] 	= (byte)(param[4+i] & 0x03);
			min[i*4+1] 	= (byte)((param[4+i] & 0x0c) >> 2);
			min[i*4+2] 	= (byte)((param[4+i] & 0x30) >> 4);
			min[i*4+3] 	= (byte)((param[4+i] & 0xc0) >> 6);

		}
		
	}
	
        /**************************
          Erzeugt das GUI
        **************************/

	/**
	 * @see objekt#buildInterface
	 */
	public void buildInterface(Panel objektTree) {
	
		objektTree.setLayout(new BorderLayout());
		objektTree.add("North", oben);
		objektTree.add("Center", ground);
		
		//oberseite des objektes mit den labeln etc. 
		oben.setLayout(new BorderLayout(3,3));
		oben.add("West", obenLinks);
		oben.add("Center", obenRechts);
		
		//linker Teil mit zoom usw.
		obenLinks.add(zoom);
		//bei bestehenden wochentimern eigenschaftsmenue
		if(source == 0){
			// The properties dialog can be reached only when source is 0.
			obenLinks.add(eigenschaften);
		}
		
		//rechterteil
		obenRechts.setLayout(new BorderLayout());
		obenRechts.add("Center", zeit);
		
		ground.add(zf);
		ground.setScrollPosition(0,0);
		
		eigenschaften.addActionListener(this);
		dlgSpeichern.addActionListener(this);
		dlgAbbrechen.addActionListener(this);

		dlgAusgang.addKeyListener(this);
		dlgFreigabe.addKeyListener(this);
	}

	/**
	 * @see ActionListener
	 */
	public void actionPerformed(ActionEvent ae){

		if(ae.getActionCommand().equals("Zoom +/-")){
			if(zf.zoom){
				// 700x440 fits the 24-hour grid. 6020 px covers the minute grid of 1440*4 px from
				// XOFF2.
				zf.setSize(680 + 2*zf.XOFF, 430 + 2*zf.YOFF);
				zf.zoom = false;
			}
			else{
				zf.setSize(6000 + 2*zf.XOFF, 430 + 2*zf.YOFF);
				zf.zoom = true;
			}

			// The scroll pane has to re-layout, or its scrollbars keep the old canvas size.
			ground.validate();
			zf.repaint();
		}
		else if(ae.getActionCommand().equals("Eigenschaften")){
			if (dialog == null) dialog = new MyDialog ((Frame) mainRef, "Wochenuhr");

			dialog.setSize (270, 230);
			dialog.setLocation (200, 200);
            dialog.setLayout (new BorderLayout());
			
            dialog.add ("North", dlgOben);
				dlgOben.add (dlgFreigabe2);
				dlgOben.add (dlgFreigabe);
				dlgOben.add (dlgAusgang2);
				dlgOben.add (dlgAusgang);
            dialog.add ("Center", dlgMitte);
				dlgMitte.setLayout (new GridLayout(3,1));
				dlgMitte.add (dlgOverride);
				dlgMitte.add (dlgStartinit);
				dlgMitte.add (dlgModiinit);
            dialog.add ("South", dlgUnten);
				dlgUnten.add (dlgSpeichern);
				dlgUnten.add (dlgAbbrechen);
					
			dialog.show();
		}
		else {
			//nachdem der user gedrueckt hat, muss der dialog geschlossen werden
			if(ae.getActionCommand().equals("Speichern")){
				// Empty addresses pass here. saveData still requires an output address.
				if((!dlgFreigabe.getText().trim().equals("") && !MyTools.validStringAdresse(dlgFreigabe.getText()))
					|| (!dlgAusgang.getText().trim().equals("") && !MyTools.validStringAdresse(dlgAusgang.getText()))){
					ErrorDialog fehler =  new ErrorDialog((Frame)mainRef, "Adressenangaben nicht korrekt!", "Error", 470);
					fehler.show();
				}
				else
					dialog.hide();
			}
			else if(ae.getActionCommand().equals("Abbrechen"))
				dialog.hide();
		}
	}

	/**
	 * Interface Aufforderung zum Update der Gruppenadressen wg. Ansichtstyp
	 */
	public void changeAdressType (boolean adrTyp){
		//Adressen veraendern
		try{
			// Any failure is swallowed. Fields that were not yet converted keep their old text.
			dlgFreigabe.setText(MyTools.getAdresse(MyTools.stringToByte(dlgFreigabe.getText()), adrTyp));
			dlgAusgang.setText(MyTools.getAdresse(MyTools.stringToByte(dlgAusgang.getText()), adrTyp));
		}
		catch (Exception e){
		}
	}

	
	/**
	 * Speichert das Objekt in den Ausgabestrom
	 */
	public boolean saveData (BufferedOutputStream bufWriter) {

		// Fixed layout: header 0..27, flags at 28, minute data at 32..3631, size at 3632..3633,
		// and addresses from 3634 and 3662 with 12 bytes each.
		byte frame[] = new byte[3690];

		//Ergebnis des Speicherns
		boolean result = true;
		try {
			//speichere nur wo auch adressen vorhanden sind
			if((!dlgFreigabe.getText().trim().equals("") && !MyTools.validStringAdresse(dlgFreigabe.getText()))){
				ErrorDialog fehler =  new ErrorDialog((Frame)mainRef, "Ung"+(char)252+"ltiges Freigabeobjekt!", "Error", 470);
				fehler.show();
				result = false;
			}
			else if(dlgAusgang.getText().trim().equals("") || !MyTools.validStringAdresse(dlgAusgang.getText())){
				ErrorDialog fehler =  new ErrorDialog((Frame)mainRef, "Ung"+(char)252+"ltiges Ausgangsobjekt!", "Error", 470);
				fehler.show();
				result = false;
			}
			else{
				try{

					MyTools.fill(frame, (byte)0);

					// frame[2] gets +1 only while the object is new.
					frame[0] 	= (byte) 0x6a;
					//Typ - wuhr
					frame[1] 	= (byte) 0x0e;
					//Todo,Address,Control-Feld
					if(neu)
						frame[2] 	= (byte) (0x67 + 0x01);
					else
						frame[2] 	= (byte) (0x67);

					//Quell id
					frame[4] 	= (byte) 0x66;
					frame[5] 	= (byte) 0x0e;

					//QuellId
					for (int i = 0; i < 4; i++) frame[6+i] = data.libID[i];

					//Zieladresse
					for (int i = 0; i < data.name.length; i++) frame[10+i] = data.name[i];

					//param-size
					frame[26] 	= (byte) 0x14;
					// The name bytes fill 10..25, so a longer name would overwrite this size
					// field.
					frame[27] 	= (byte) 0x0e;

					//init flage
					if (dlgOverride.getState()) (frame[28])++;
					if (dlgStartinit.getState()) (frame[28]) += 0x02;
					if (dlgModiinit.getState()) (frame[28]) += 0x04;

					//Schaltzustaende der uhr, 2 bit pro minute, 4 minuten pro byte
					for(int i=0; i <10*24*60/4; i++)
						frame[32 + i] = (byte) ((min[4*i+3]<<6) + (min[4*i+2]<<4) + (min[4*i+1]<<2) + min[4*i]);

					//wuhrsize
					frame[3632] = (byte) 0x38;
					// The packed minutes take 14400/4 = 3600 bytes: 32+3600 = 3632.
					frame[3633] = (byte) 0x00;

					//Freigabe- und Ausgangsadresse
					if(!dlgFreigabe.getText().equals(""))
						System.arraycopy (MyTools.stringToByte(dlgFreigabe.getText()), 0, frame, 3634, 12);
					if(!dlgAusgang.getText().equals(""))
						System.arraycopy (MyTools.stringToByte(dlgAusgang.getText()), 0, frame, 3662, 12);

					//ab ins file damit
					bufWriter.write(frame);
					bufWriter.flush();

					//Update der Objektenlist im hauptframe ...
					if(neu)
						mainRef.getObjekte();
					// Later saves send the plain 0x67 and no longer refresh the object list.
					neu = false;

				}
				catch(IllegalArgumentException e){
					// Bad group addresses get their own message. Other failures are reported as a
					// send error.
					ErrorDialog fehler =  new ErrorDialog((Frame)mainRef, "Ung"+(char)252+"ltige Gruppenadresse(n) gefunden!", "Error", 470);
					fehler.show();
					result = false;
				}
				catch(Exception e){
					result = false;
					ErrorDialog fehler =  new ErrorDialog((Frame)mainRef, "Daten konnten nicht gesendet werden!", "Error", 470);
					fehler.show();
				}
			}
		}
		catch (Exception e) {
			// Returns false without a message.
			result = false;
		}
		return result;
	}


	/**************************
	  Kontrolliert, ob keine
	  Leerzeichen eingegeben wurden,
	  diese werden konvertiert
	**************************/

	//Stringadresseneingabeanpassung, sobald ein zeichen getyped wird
	public void keyReleased(KeyEvent ke){
		// A typed space becomes "/" as the address separator.
		if(ke.getSource().equals(dlgAusgang)) replaceChar(" ", "/", dlgAusgang);
		if(ke.getSource().equals(dlgFreigabe)) replaceChar(" ", "/", dlgFreigabe);
  	}

	public void keyPressed(KeyEvent ke){
	}

	public void keyTyped(KeyEvent ke){
  	}

	/******************************
	  Ersetzt ein Zeichen im Textfeld,
	  die Cursorposition bleibt erhalten
	******************************/
	
    public void replaceChar(String schl, String repl, TextField adr){
		String input = adr.getText();
		int akt = adr.getCaretPosition();
		input = input.replace(schl.charAt(0),repl.charAt(0));
		adr.setText(input);
		// setText moves the caret, so the old position is put back.
		adr.setCaretPosition(akt);
	}


	public void validateGround(){
		ground.validate();
	}

}
