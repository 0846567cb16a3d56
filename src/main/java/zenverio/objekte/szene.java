/*
 * Edits and saves a scene object that drives up to 28 outputs, each with a group address, an EIS
 * type and a value, plus enable, start and save addresses, a start type and a delay. The
 * constructor builds all 28 rows and, for an existing object, fills them from the objPaket's
 * adresse and param arrays. buildInterface then places the rows in a scrolling panel. objektAnzahl
 * is shared state: itemStateChanged updates it from the count choice and enables or disables rows,
 * and saveData uses it to size the packet and choose which output addresses to write.
 */
package zenverio.objekte;

import zenverio.IBMXEdit;
import zenverio.objPaket;
import zenverio.objekt;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedOutputStream;

import tools.ErrorDialog;
import tools.MyTools;

/** Szenen-Objektdialog fuer BMXEdit
 */
public class szene extends objekt implements KeyListener, ItemListener {

	int maxObjekte=28;
	/**
	 * Number of outputs in use, 1 to maxObjekte, and equal to the count choice index plus one.
	 * Rows at or past it are disabled, and a new object starts with all 28.
	 */
	int objektAnzahl=28;
	int verzoegerung=0;
	/**
	 * useredit, saveein and mitstop hold flag bits already masked in place (0x80, 0x04, 0x02), and
	 * saveData adds them unchanged into the flags byte.
	 */
	int useredit=128;
	int saveein=4;
	int mitstop=0;

	ScrollPane ground=new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
	Panel ground2=new Panel();

	Label label[]=new Label[maxObjekte];

	TextField adressen[]=new TextField[maxObjekte];
	TextField werte[]=new TextField[maxObjekte];

	Choice eistyp[]=new Choice[maxObjekte];

	Label Freigabe=new Label("Freigabeobjekt");
	Label Start=new Label("Startobjekt");
	Label Speicher=new Label("Speicherobjekt");
	Label StartTyp=new Label("StartTyp:");
	Label Verzoegerung=new Label("Verzögerung (s)");
    Label ObjektAnzahl=new Label("Ausgangsobjekte");
    Label Wert=new Label("Wert");
    Label Adresse=new Label("Adresse");
    Label EisTyp=new Label("EIS-Typ");

	Choice eObjektAnzahl=new Choice();
	Choice eStartTyp=new Choice();

	TextField eFreigabe=new TextField();
	TextField eStart=new TextField();
	TextField eSpeicher=new TextField();
	TextField eVerzoegerung=new TextField();

	objPaket data;
	boolean neu;

	static final String rcsid="$Id: szene.java,v 1.16 2004/10/07 10:10:59 dev Exp $";
	int source;

	public szene(	IBMXEdit mainRef, objPaket data, boolean neu, int source) {

		this.mainRef=mainRef;
		this.data=data;
		this.neu=neu;
		this.source=source;

		eFreigabe.addKeyListener(this);
		eSpeicher.addKeyListener(this);
		eStart.addKeyListener(this);


		
		eStartTyp.add("Start bei AUS");
		eStartTyp.add("Start bei EIN");
		eStartTyp.select(1);

		eObjektAnzahl.addItemListener(this);

		for(int i=0;i<maxObjekte;i++) {

			eObjektAnzahl.add(i+1+"");

			label[i]=new Label("Ausgang "+(i+1));

    		adressen[i]=new TextField();
    		adressen[i].addKeyListener(this);
    		werte[i]=new TextField();
    		eistyp[i]=new Choice();

            eistyp[i].add(objekt.EIS0_TXT);
    		eistyp[i].add(objekt.EIS1_TXT);
    		eistyp[i].add(objekt.EIS6_TXT);
    		eistyp[i].add(objekt.EIS5_TXT);

		}

		if(!this.neu) {

			// Address slots 0 to 2 are enable, start and save; output addresses follow from slot
			// 3.
			eFreigabe.setText(this.data.adresse[0]);
			eStart.setText(this.data.adresse[1]);
			eSpeicher.setText(this.data.adresse[2]);
			eStartTyp.select(this.data.param[0] & 0x01);
			useredit=this.data.param[0] & 0x80;
			saveein=this.data.param[0] & 0x04;
			mitstop=this.data.param[0] & 0x02;
			byte eis5Bytes[]=new byte[4];

			// The param offsets are saveData's packet offsets minus 28: flags at 0, delay at 1-2,
			// count at 6, and a 10-byte record per output from 7 with the type at +0 and the value
			// from +2.
			for(int i=0;i<this.data.adrAnzahl-3;i++) {

				// Little-endian: 0x2C and 0x01 give 300. This is set only inside the loop, so with
				// no output addresses the delay stays 0 and the count stays 28.
				verzoegerung=(this.data.param[1] & 0xff) | ((this.data.param[2] & 0xff) << 8);
				adressen[i].setText(this.data.adresse[i+3]);
				objektAnzahl=this.data.param[6];

				for(int m=objektAnzahl;m<maxObjekte;m++) {

					adressen[m].setEnabled(false);
					eistyp[m].setEnabled(false);
					werte[m].setEnabled(false);

				}

				// Type codes 0, 1, 4 and 5 map to choice indexes 0 to 3; any other code leaves the
				// first entry selected and the value empty.
				switch(this.data.param[7+(10*i)]) {

					case 0: eistyp[i].select(0);break;

					// Im EIS 1 liegt der Wert immer im ersten Byte
					case 1: eistyp[i].select(1);
							werte[i].setText(this.data.param[9+(10*i)]+"");
							break;

					// EIS6 wird immer als Prozent dargestellt
					case 4: eistyp[i].select(2);
							// Raw byte back to percent: 127 / 2.55 = 49.8, shown as 50.
							double wert=((this.data.param[9+(10*i)]&0xff)/2.55);
							werte[i].setText((int)Math.round(wert)+"");
							break;

					case 5: eistyp[i].select(3);
							eis5Bytes[0]=this.data.param[9+(10*i)];
							eis5Bytes[1]=this.data.param[10+(10*i)];
							eis5Bytes[2]=this.data.param[11+(10*i)];
							eis5Bytes[3]=this.data.param[12+(10*i)];
							werte[i].setText(MyTools.getEIS5Wert(eis5Bytes)+"");
							break;

				}

			}

		}
		eVerzoegerung.setText(verzoegerung+"");
		eObjektAnzahl.select(objektAnzahl-1);

	}

	/**
	 * Parses each address to bytes and formats it back for adrTyp, covering only in-use output
	 * rows. Any exception silently ends the pass, so fields already handled keep the new format.
	 */
	public void changeAdressType(boolean adrTyp) {

		try {

			eFreigabe.setText(MyTools.getAdresse(MyTools.stringToByte(eFreigabe.getText()), adrTyp));
			eStart.setText(MyTools.getAdresse(MyTools.stringToByte(eStart.getText()), adrTyp));
			eSpeicher.setText(MyTools.getAdresse(MyTools.stringToByte(eSpeicher.getText()), adrTyp));

  		    for(int i=0;i<objektAnzahl;i++)
				if(!adressen[i].getText().equals(""))
					adressen[i].setText(MyTools.getAdresse(MyTools.stringToByte(adressen[i].getText()), adrTyp));

  		} catch(Exception e) {}

    }

	public boolean saveData(BufferedOutputStream out) {

		boolean erfolg=true;

		try {

			int wert=0;
			// Layout: header to 27, flags, delay and count at 28-34, a 10-byte record per output
			// from 35, the address length at 315-316, and 28-byte address slots from 317. With 28
			// outputs the packet is 121+280+784 = 1185 bytes, stored as 161, 4.
			byte paket[]=new byte[121+(maxObjekte*10)+(objektAnzahl*28)];

			MyTools.fill(paket,(byte)0);

			paket[0]=(byte)((paket.length) % 256);
		    paket[1]=(byte)((paket.length) / 256);

			if(neu) paket[2]=104;
		    else paket[2]=103;

			paket[4]=(byte)((paket.length-4) % 256);
		    paket[5]=(byte)((paket.length-4) / 256);

			for(int i=0;i<4;i++)
				paket[i+6]=data.libID[i];

		    for(int i=0;i<data.name.length;i++)
				paket[i+10]=data.name[i];

		    // Parameter section length: 7 fixed bytes plus 10 per output, 287.
		    paket[26]=(byte)((7+(maxObjekte*10)) % 256);
		    paket[27]=(byte)((7+(maxObjekte*10)) / 256);

		  	// Useredit
		    paket[28]+=useredit;
			// Z-relevant
			paket[28]+=saveein;
			// Z - nachlauf
			paket[28]+=mitstop;

			// Starttyp
			paket[28]+=eStartTyp.getSelectedIndex();

	        // The flags byte 28 above is a plain sum, for example 128+4+0+1 = 133. The delay is
	        // little-endian; blank or non-numeric text throws, and the save then fails.
	        paket[29]=(byte)(Integer.parseInt(eVerzoegerung.getText()) % 256);
			paket[30]=(byte)(Integer.parseInt(eVerzoegerung.getText()) / 256);

		    paket[31]=0;
		    paket[32]=0;
		    paket[33]=0;
		    paket[34]=(byte)objektAnzahl;

		    // Ausgangs-Typ
			for(int i=0;i<maxObjekte;i++) {

				/* Je nach EIS-Typ den Wertbereich ueberwachen */

			    switch(eistyp[i].getSelectedIndex()) {

	        		// Every one of the 28 records is written, disabled rows included.
	        		case 0: paket[35+(i*10)]=(byte)0;break;
			            	// Bei BIT den Bereich 0-1 kontrollieren und
			            	// weiterfuellen
			        case 1: paket[35+(i*10)]=(byte)1;
			            	// An empty value leaves the byte at 0. Out-of-range numbers are
			            	// clamped, and the clamped number is written back into the field.
			            	if(!werte[i].getText().equals("")) {

								wert=Integer.parseInt(werte[i].getText());
		                        if(wert<0) {

									wert=0;
									werte[i].setText("0");

			                    }
			                    if(wert>1) {

									wert=1;
									werte[i].setText("1");

			                    }

			                    paket[37+(i*10)]=(byte)(wert);

							}
							break;

			      case 2: paket[35+(i*10)]=(byte)4;
			            if(!werte[i].getText().equals("")) {

							wert=Integer.parseInt(werte[i].getText());
							if(wert<0) {

			            		wert=0;
								werte[i].setText("0");

							}
							if(wert>100) {

								wert=100;
								werte[i].setText("100");

							}

							// Percent becomes a raw byte, rounded down. For example, 50 gives 127
							// and 100 gives 255.
							paket[37+(i*10)]=(byte)((wert)*255/100);

						}
						break;

			      case 3: paket[35+(i*10)]=(byte)5;
			            byte eis5Bytes[]=new byte[4];
						// A comma is accepted as the decimal mark. Empty or non-numeric text
						// throws and fails the whole save, even on a disabled row. Only the first
						// two bytes of the result are stored.
						eis5Bytes=MyTools.makeEIS5Wert(new Double(werte[i].getText().replace(',','.')));
						paket[37+(i*10)]=eis5Bytes[0];
						paket[38+(i*10)]=eis5Bytes[1];
						break;

			    }

			}

			// Three fixed slots plus one per used output: 84 + 28*28 = 868, ending at 317 + 868 =
			// 1185.
			paket[35+(maxObjekte*10)]=(byte)((84+(28*objektAnzahl)) % 256);
			paket[36+(maxObjekte*10)]=(byte)((84+(28*objektAnzahl)) / 256);

			if(!eFreigabe.getText().equals("")) {

				byte temp[] = MyTools.stringToByte(eFreigabe.getText());
				// The first 12 parsed bytes fill the start of the slot, and the rest stays zero.
				// The slots are enable at 317, start at 345 and save at 373.
				System.arraycopy(temp,0,paket,37+(maxObjekte*10),12);

			}


			if(!eStart.getText().equals("")) {

				byte temp[] = MyTools.stringToByte(eStart.getText());
				System.arraycopy(temp,0,paket,65+(maxObjekte*10),12);

			}

			if(!eSpeicher.getText().equals("")) {

				byte temp[] = MyTools.stringToByte(eSpeicher.getText());
				System.arraycopy(temp,0,paket,93+(maxObjekte*10),12);

			}


			// Only outputs in use get a slot, at 401 + 28*i.
			for(int i=0;i<objektAnzahl;i++) {

				if(!adressen[i].getText().equals("")) {

					byte temp[] = MyTools.stringToByte(adressen[i].getText());
					System.arraycopy(temp,0,paket,121+(maxObjekte*10)+(i*28),12);

				}
			}

			out.write(paket);
			out.flush();

			// Only a newly created object triggers mainRef.getObjekte(). After that the dialog
			// counts as existing, so later saves send 103.
			if(neu) mainRef.getObjekte();
			neu=false;

		} catch (Exception e) {

			e.printStackTrace();
			// Any parse or stream failure shows this dialog and returns false.
			new ErrorDialog((Frame)mainRef,
							"Adressenangaben / Werte nicht korrekt oder Daten konnten nicht gesendet werden!",
							"Error",470).show();
			erfolg=false;

		}

		return(erfolg);

	}

	/**
	 * Controls sit at fixed coordinates on a null layout inside an always-scrolling pane. The
	 * height of 1100 holds the last row at y = 230 + 27*30 = 1040.
	 */
	public void buildInterface(Panel panel) {

		Wert.setFont(new Font("New Times Roman",1,12));
		EisTyp.setFont(new Font("New Times Roman",1,12));
		Adresse.setFont(new Font("New Times Roman",1,12));

		panel.setLayout(new BorderLayout());

		panel.add(ground,BorderLayout.CENTER);
		ground2.setSize(400,1100);

		ground.add(ground2);
		ground2.setLayout(null);

		ground2.add(Start);
		ground2.add(StartTyp);
		ground2.add(Freigabe);
		ground2.add(Speicher);
		ground2.add(Verzoegerung);
		ground2.add(ObjektAnzahl);

		ground2.add(eStart);
		ground2.add(eStartTyp);
		ground2.add(eFreigabe);
		ground2.add(eSpeicher);
		ground2.add(eVerzoegerung);
		ground2.add(eObjektAnzahl);

		ground2.add(Wert);
	    ground2.add(Adresse);
		ground2.add(EisTyp);

		Start.setBounds(50,20,100,22);
		eStart.setBounds(150,20,100,22);
		StartTyp.setBounds(50,50,100,22);
		eStartTyp.setBounds(150,50,100,22);
		Freigabe.setBounds(50,80,100,22);
		eFreigabe.setBounds(150,80,100,22);
		Speicher.setBounds(50,110,100,22);
		eSpeicher.setBounds(150,110,100,22);
		Verzoegerung.setBounds(50,140,100,22);
		eVerzoegerung.setBounds(150,140,100,22);
		ObjektAnzahl.setBounds(50,170,100,22);
		eObjektAnzahl.setBounds(200,170,50,22);

		Adresse.setBounds(173,200,100,22);
		EisTyp.setBounds(282,200,80,22);
		Wert.setBounds(395,200,100,22);

		for(int i=0;i<maxObjekte;i++) {

			ground2.add(label[i]);
			ground2.add(adressen[i]);
			ground2.add(eistyp[i]);
			ground2.add(werte[i]);

			label[i].setBounds(50,230+(i*30),100,22);
			adressen[i].setBounds(150,230+(i*30),100,22);
			eistyp[i].setBounds(260,230+(i*30),90,22);
			werte[i].setBounds(360,230+(i*30),100,22);

		}

		ground.setScrollPosition(0,0);

	}

    /**
     * objektAnzahl must still hold the old count here. For example, going from 5 to index 7
     * enables rows 5-7, and the second loop disables rows 8-27.
     */
    public void itemStateChanged(ItemEvent e) {

		for(int i=objektAnzahl;i<(eObjektAnzahl.getSelectedIndex()+1);i++) {

			adressen[i].setEnabled(true);
			eistyp[i].setEnabled(true);
			werte[i].setEnabled(true);

		}

		objektAnzahl=eObjektAnzahl.getSelectedIndex()+1;

		for(int i=objektAnzahl;i<maxObjekte;i++) {

			adressen[i].setEnabled(false);
			eistyp[i].setEnabled(false);
			werte[i].setEnabled(false);

		}

    }

	public void keyReleased(KeyEvent e) {

		// Only TextFields register this listener, so the cast holds. A space typed in an address
		// becomes '/'.
		replaceChar(" ", "/", (TextField)e.getSource());

	}

	public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}


	/**
	 * Only the first character of from and to is used. The caret position is restored after
	 * setText.
	 */
	public void replaceChar(String from, String to, TextField ref) {

		String s = ref.getText();
		int    p = ref.getCaretPosition();
		ref.setText(s.replace(from.charAt(0), to.charAt(0)));
		ref.setCaretPosition(p);

	}


}
