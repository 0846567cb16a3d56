/*
 * Builds the visualisation window. On construction it loads the user records and shows a login
 * dialog when any exist. With no user records, or after a matching login, it parses the project's
 * binary data file into pages and their display objects. Pages live in the page array, and
 * userSeitenLink maps each entry of the seitenWahl choice to the page index it shows, which keeps
 * seiteAktuell and the choice in step. Incoming telegrams and address-table refreshes go to every
 * object of every loaded page. Closing the window stops all beeps, sends a disconnect through
 * serClass and asks the applet context to show a closing document.
 */
package EllaRex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

import tools.ErrorDialog;
import tools.MyDialog;
import tools.MyTools;
import tools.StatDlg;

import user.User;

@SuppressWarnings("serial")
public class ellaRex extends Frame implements ActionListener, ItemListener {
	/**
	 * Capacity of both the page array and userSeitenLink.
	 */
	public static final int MAX_SEITEN=50;
	public serClass mainRef;
	seite[] page=new seite[MAX_SEITEN];
	/**
	 * Number of pages parsed so far, which is also the index the next parsed page gets.
	 */
	int seitenAnzahl=0;
	/**
	 * Index into page (not into the choice) of the page currently shown.
	 */
	public int seiteAktuell=0;
	public static ellaRex selfRef;
	public Flaeche zf;
	Panel oben=new Panel();
	Panel obenLinks=new Panel();
	public Choice seitenWahl=new Choice();
	Label seitenWahlLabel=new Label("Seitenwahl");
	public itemdlg dialog=new itemdlg(this,"Anzeige");
	boolean ipAddressSupport;
	/**
	 * Maps a position in seitenWahl to its page index; only as many entries as the choice has
	 * items are filled, and the rest stay 0.
	 */
	int[] userSeitenLink=new int[MAX_SEITEN];
	User userData[];
	/**
	 * Position in userData of the logged-in user; it stays 0 until a login matches.
	 */
	private int userIndex;
	private int projektNummer;
	/**
	 * Set when no login is needed, or when the loaded data offers the user at least one page.
	 */
	private boolean userAccess=false;
	/**
	 * When this is set before loadVisuData runs, the data file's default page does not overwrite
	 * seiteAktuell.
	 */
	private boolean stoermelderSeiteGesetzt=false;
	ErrorDialog errorDlg;
	MyDialog userDlg;
	Panel userOben=new Panel();
	Panel userUnten=new Panel();
	Label userLabel=new Label("Username: ");
	Label passLabel=new Label("Passwort: ");
	TextField userField=new TextField();
	TextField passField=new TextField();
	Button anmelden=new Button("Anmelden");
	Button abbrechen=new Button("Abbrechen");


	public ellaRex(serClass sClass,int projektNummer,InetAddress pc1IpAdress,boolean ipAddressSupport) {
		anmelden.addActionListener(this);
		abbrechen.addActionListener(this);
		passField.setEchoChar('*');

		//erstellt das Fenster
		mainRef=sClass;
		this.projektNummer=projektNummer;
		this.ipAddressSupport=ipAddressSupport;
		// The window size adds the frame insets to a client area of 820 by 690.
		this.setSize(getInsets().left*2+820,getInsets().bottom+getInsets().top+690);
		this.setTitle("evbeLor - Visualisierung");
		this.setLocation(50,50);
		// This runs before zf exists, so on the no-login path loading reaches selectSeite while zf
		// is still null, which zfRepaint tolerates.
		getDataFile(projektNummer);
		this.setLayout(new BorderLayout());
		zf=new Flaeche(this);
		this.add(zf,BorderLayout.CENTER);
		this.add(oben,BorderLayout.NORTH);
		oben.setLayout(new BorderLayout());
		oben.add(obenLinks,BorderLayout.WEST);
		oben.add(new Panel(),BorderLayout.CENTER);
		seitenWahl.addItemListener(this);
	}

	/**
	 * Handles the two login buttons by their labels. Anmelden compares the typed name and password
	 * with each user record in order. The first exact match becomes the current user, closes the
	 * dialog and starts loading. If nothing matches, an error dialog is shown. Abbrechen disposes
	 * the whole window.
	 */
	public void actionPerformed(ActionEvent e)
	{
		int firstUserFound=0;

		if(e.getActionCommand().equals("Anmelden"))
		{
			// firstUserFound stops the scan after the first match, so duplicate names resolve to
			// the earliest record.
			for(int userNr=0;userNr<userData.length && firstUserFound==0;userNr++)
			{
				if(userField.getText().equals(userData[userNr].name) && passField.getText().equals(userData[userNr].password))
				{
					userIndex=userNr;
					firstUserFound=1;
					userDlg.dispose();
					loadVisuData(projektNummer);
					ellaRex.this.setTitle("evbeLor - Visualisierung      Eingeloggt als "+userData[userNr].name);
				}
			}
			if(firstUserFound==0)
			{
				errorDlg=new ErrorDialog(this,"Benutzer oder Password nicht korrekt","Fehler bei der Anmeldung",300);
				errorDlg.show();
			}
		}
		else if(e.getActionCommand().equals("Abbrechen"))
		{
			dispose();
		}
	}

	/**
	 * Translates the chosen position through userSeitenLink into a page index; for example, if the
	 * user may see only pages 1 and 3, choice position 1 shows page 3.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		seiteAktuell=userSeitenLink[seitenWahl.getSelectedIndex()];
		zf.repaint();
	}


	/**
	 * Shows the given page index and selects the choice position linked to it. The scan covers the
	 * whole link table and keeps the last matching position. For page 0, unfilled trailing entries
	 * (also 0) match as well, so select gets a position past the items and throws. The catch then
	 * falls back to page 0 and position 0, but only when pages were loaded.
	 */
	public void selectSeite(int seite) {
		try {
			seiteAktuell=seite;
			int seitenNr=0;
			boolean seiteGefunden=false;
			for(int i=0;i<userSeitenLink.length && !seiteGefunden;i++)
			{
				if(userSeitenLink[i]==seite) seitenNr=i;
			}
			seitenWahl.select(seitenNr);
			zfRepaint();
		} catch ( Exception e) {
			if (seitenAnzahl!=0) {
				seiteAktuell=0;
				seitenWahl.select(0);
				zfRepaint(); 
			}
		}
	}

	/**
	 * Old-style AWT hook: key presses and window close return false, and every other event returns
	 * true.
	 */
	public boolean handleEvent(Event e) {
		switch(e.id) {
		case Event.KEY_PRESS:
			break;
		case Event.WINDOW_DESTROY:
			//Sicherheit: alltime beeps aus
			for (int p=0;p<seitenAnzahl;p++) {
				for (int o=0;o<page[p].objektAnzahl;o++) {
					page[p].objekte[o].stopBeep();
				}
			 }
			// Verbindung trennen
			mainRef.sendDisconnect();
			this.dispose();
			try {
				// After disposing, the browser is asked through the applet context to show
				// close.html from the code base in the target named visu.
				mainRef.getAppletContext().showDocument(new URL(mainRef.getCodeBase()+"close.html"),"visu");
			} catch(MalformedURLException err) {
				err.printStackTrace();
			}
			break;
		default:
			return true;
		}
		return false;
	}


	/**
	 * Loads the project's user records from visu plus projektNummer plus /userdata.bin. With none,
	 * access is granted and loading starts at once. Otherwise the login dialog is built and shown,
	 * and loading waits for a matching login in actionPerformed.
	 */
	public void getDataFile(int projektNummer) {
		userData=MyTools.loadUserData(mainRef,"visu"+projektNummer+"/userdata.bin");
		if(userData==null || userData.length==0) userAccess=true;	// kein Login notwendig
		if(userData.length!=0 )	// Login notwendig
		{
			userDlg=new MyDialog(this,"Anmeldung");
			userDlg.setSize(300,150);
			userDlg.setLayout(new BorderLayout());
			userDlg.add(userOben,BorderLayout.NORTH);
			userDlg.add(userUnten,BorderLayout.SOUTH);
			userOben.setLayout(new GridLayout(2,2));
			userOben.add(userLabel);
			userOben.add(userField);
			userOben.add(passLabel);
			userOben.add(passField);
			userUnten.add(anmelden);
			userUnten.add(abbrechen);
			userDlg.show();
		}
		else loadVisuData(projektNummer);
	}

	/**
	 * Parses the data file in place. Each consumed part is removed by shifting the rest of the
	 * buffer to the front, so the next field is always read from index 0 and length counts the
	 * bytes still valid.
	 */
	void loadVisuData(int projektNummer)
	{
		byte[] buffer = null;
		int length = 0, offset;
		int version=0;
		int defaultSeite=0;
		try {
			buffer = MyTools.getHttpFile(mainRef, "visu" + projektNummer + "/data.bin");
			if (buffer == null) throw new Exception();
			length = buffer.length;
	
			if (buffer!=null && length >= 2) {
				// The first two bytes hold the format version, low byte first; for example, bytes
				// 3,0 give version 3.
				version=buffer[0]|(buffer[1]<<8);
				System.out.println("data file version: "+ version);
	
				offset = 2;
				length -= offset;
				System.arraycopy(buffer, offset, buffer, 0, length);
	
				// Version 2 and later carry one extra header byte, which is skipped.
				if(version>1) {
					offset = 1;
					length -= offset;
					System.arraycopy(buffer, offset, buffer, 0, length);
				}
	
				// Version 3 and later carry the default page index in the next byte.
				if(version>2) {
					defaultSeite=buffer[0];
					offset = 1;
					length -= offset;
					System.arraycopy(buffer, offset, buffer, 0, length);
				}
	
				int pageLength;
				int userSeitenAnzahl=0;
				// Page records follow, each starting with its own total length as two
				// little-endian bytes, and a length of 0 ends the list. The name is read at offset
				// 2 with count 16 and the colour at 18 with count 3. From version 2 on, the
				// background name is read at 21 with count 7 and its type is in byte 28.
				while ((pageLength=(buffer[1]&0xFF)<<8 | buffer[0]&0xFF) != 0) {
					page[seitenAnzahl]=new seite();
	
			        // Every page is parsed and stored, but only pages allowed by no user records,
			        // an admin flag or this user's page flag of 1 appear in the choice.
			        if (userData.length==0 ||userData[userIndex].admin==1 || userData[userIndex].seite[seitenAnzahl]==1)
			        {
			        	seitenWahl.add(MyTools.byteArrayToString(buffer,2,16));
			        	userSeitenLink[userSeitenAnzahl]=seitenAnzahl; // Usserspezifische Seiten werden nun nur angezeigt und verlinkt
			        	userSeitenAnzahl++;
			        }
	
					page[seitenAnzahl].color=MyTools.byteArrayToInt(buffer,18,3);
					if(version>1) {
						page[seitenAnzahl].bgImageString=MyTools.byteArrayToString(buffer,21,7);
						page[seitenAnzahl].bgImageTyp=buffer[28];
					}
	
					seitenAnzahl++;
					length -= pageLength;
					System.arraycopy(buffer, pageLength, buffer, 0, length);
				}
				if(userSeitenAnzahl>0) userAccess=true;
				length -= 2;
				System.arraycopy(buffer, 2, buffer, 0, length);//byte {0,0} entfernen
	
				int elementCount = 0;
				// Element records follow until the buffer is used up. Bytes 0-1 give the total
				// record size, byte 2 the page index, byte 3 the type code for seite.addObjekt,
				// and bytes 4-5 the payload length, with the payload starting at byte 6. If a
				// payload fails to load, it is reported, and the object stays on its page.
				while (length > 0) {
					int size = (buffer[1]&0xFF)<<8 | buffer[0]&0xFF;
					page[buffer[2]].addObjekt(buffer[3], mainRef,this,buffer[2]);
	
					int blockLength = (buffer[5] & 0xFF) << 8 | buffer[4]&0xFF;
					byte[] blockDaten = new byte[blockLength];
					System.arraycopy(buffer, 6, blockDaten, 0, blockLength);
					try {
						page[buffer[2]].objekte[page[buffer[2]].objektAnzahl - 1].loadData(blockDaten);
					} catch (Exception e) {
						System.err.println("invalid data file format (element " + elementCount + ", page " +
						                               buffer[2] + ", remain " + length + ", blockLength " +
						                               blockLength + ", size " + size + ")");
					}
					// Advancing by size rather than blockLength lets a record carry bytes after
					// its payload.
					length -= size;
					System.arraycopy(buffer, size, buffer, 0, length);
					elementCount++;
				}
			}
	
			if(!stoermelderSeiteGesetzt)seiteAktuell=defaultSeite;
	
			if(!userPageAccess(seiteAktuell)) {  // Seiten wechselt, weil defaultseite nicht für usser zugelassen ist
				seitenWahl.select(0);
				seiteAktuell=userSeitenLink[0];
			}
	
			// Each page's background is fetched over HTTP from /imgpool on the code base host with
			// a .jpeg suffix, using localhost when the host is empty. It is registered with the
			// tracker under the page index as its ID.
			MediaTracker tr = new MediaTracker(this);
			for (int p=0;p<seitenAnzahl;p++) {
				String codeBaseHost = mainRef.getCodeBase().getHost();
				if (codeBaseHost == null || codeBaseHost.equals("")) {
					codeBaseHost = "localhost";
				}
				page[p].bgImage=mainRef.getImage(new URL("http",codeBaseHost,"/imgpool/"+page[p].bgImageString+".jpeg"));
				tr.addImage(page[p].bgImage,p);
			}

			// The status dialog stays up until every background image has loaded or failed.
			StatDlg statDlg=new StatDlg(this,"Lade Hintergrundbilder. Dies kann einige Zeit dauern.","Hintergrundbilder",400,false);
			statDlg.show();
			//wait for it
			tr.waitForAll();
			Thread.sleep(50);
			statDlg.hide();
		}catch(Exception e) {
			// A null buffer means the data file could not be fetched, so only a notice is shown
			// and the page choice is never added. Other failures print a trace and fall through to
			// show whatever was parsed.
			if (buffer == null) {
				System.err.println("no or invalid data file");
				obenLinks.add(new Label("Konnte Projektdaten nicht laden!"));
				obenLinks.add(new Label("Bitte legen Sie zunächst im Visualisierungseditor ein Projekt an."));
				validate();
				return;
			}
			System.err.println("can't read data file");
			e.printStackTrace();
		}

		obenLinks.add(seitenWahlLabel);
		obenLinks.add(seitenWahl);
		selectSeite(seiteAktuell);
		validate();
	}

	/**
	 * Applies the same rule as the choice filter: no user records, a page flag of 1 for this user,
	 * or admin.
	 */
	public boolean userPageAccess(int seite)
	{
		return (userData.length==0 || userData[userIndex].seite[seite]==1 || userData[userIndex].admin==1);
	}

	public void forwardTelegramm(teleItem t){
		// Telegramm an alle Objekte aller Seiten weiterreichen
		for (int p=0;p<seitenAnzahl;p++) {
			for (int o=0;o<page[p].objektAnzahl;o++) {
					page[p].objekte[o].getTelegramm(t);
			}
		 }
	}


	public int getSeiteAktuell(){
		return seiteAktuell;
	 }

	/**
	 * The null check matters because loading can call this from the constructor before zf exists.
	 */
	public synchronized void zfRepaint(){
		if (zf!=null) zf.repaint();
	 }

	public boolean isUserAccess() {
		return userAccess;
	}


	/**
	 * Takes effect only if set before loadVisuData runs.
	 */
	public void setStoermelderSeiteGesetzt(boolean stoermelderSeiteGesetzt) {
		this.stoermelderSeiteGesetzt = stoermelderSeiteGesetzt;
	}

	/**
	 * Asks every object on every loaded page to refresh its data from the address table.
	 */
	public void fireGetDataFromAdressTable(){
        for (int p=0;p<seitenAnzahl;p++) {
            for (int o=0;o<page[p].objektAnzahl;o++) {
            	page[p].objekte[o].getAdressDataFromTable();
            }
        }
    }

}
