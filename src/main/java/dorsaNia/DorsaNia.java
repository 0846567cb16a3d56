/*
 * A frame-based page editor loaded by an applet, in which a drawing surface holds numbered pages
 * and each page holds typed objects. The constructor builds menus and controls, preloads images,
 * reads the background-image catalogue, loads the project and then opens the service connection.
 * load and save map the page list to a little-endian binary file on the server: a header, fixed
 * 29-byte page blocks, a two-byte terminator and then variable object blocks. Menu and dialog
 * events are routed by action-command string through actionPerformed. After pages change,
 * rebuildSeiten must run so the page menu and page choice match the surface.
 */
package dorsaNia;

import BrabeNix.Connection;
import BrabeNix.IBMXConnection;

import zenverio.objPaket;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import tools.ErrorDialog;
import tools.IniFile;
import tools.MyDialog;
import tools.MyTools;
import tools.StatDlg;
import tools.about;

import user.User;
import user.edit.UserEdit;

public class DorsaNia extends Frame implements ActionListener,KeyListener,ItemListener,IBMXConnection {
	/**
	 * Page cap: rebuildSeiten disables adding pages once it is reached, and it keeps the
	 * start-page index small enough for the single header byte save writes.
	 */
	static final public int MAXSEITEN=50;
	Applet mainRef;

	MenuBar menuBar1= new MenuBar();
	Menu menu_projekt=new Menu("Projekt");
	Menu menu_seite=new Menu("Seite");
	Menu menu_adresse=new Menu("Adressen");
	Menu menu_hilfe=new Menu("Hilfe");

	Panel menu=new Panel();
	Panel seitenOptionen=new Panel();
	Button saveProjekt=new Button("Speichern");
	Choice seitenWahl=new Choice();
	ToolBar toolbar;
	public Flaeche zf=new Flaeche(this); // zeichenflaeche
	/**
	 * Preloaded editor images; each slot's index is also its MediaTracker ID in the constructor.
	 */
	Image img[]=new Image[16];
	String editverz;
	/**
	 * false means two address levels and true means three; save stores it as header byte 2 and
	 * load restores it for files above version 1.
	 */
	public boolean adrTyp=false;

	private static final String oldDatafileBase="/bmxJava";
	private static final String datafileBase="/cfg/bmxJava";

    public static final String rcsid = "$Id: DorsaNia.java,v 1.68 2005/01/06 14:22:32 dev Exp $";
    public static String getRcsid() { return rcsid; }

	private Socket socket;

	/**
	 * Service elements accepted by addObjekt(byte[],String) from the connection callbacks.
	 */
	private Vector BMXServiceElemente=new Vector();

	//###### imgPool Daten##############
	IniFile bgINI;
	/**
	 * Catalogue entries with a non-zero file size, in file order; entry i is shown at index i+1 of
	 * dlgBgImageSelect, because index 0 is the "-" entry.
	 */
	imgPool bgImages[];
	boolean ipAddressSupport=false;
	//#################################### dialog class variables #################
	itemdlg dialog=new itemdlg(this,"Eigenschaften der Seite");

	Button dlgSpeichern=new Button("Speichern");
	Button dlgAbbrechen=new Button("Abbrechen");
	Label dlgSeitenName=new Label("Seitenname:");
	Label dlgRed=new Label("Rot");
	Label dlgGreen=new Label("Grün");
	Label dlgBlue=new Label("Blue");
	Label dlgBGColor=new Label("Hintergrund");
	Label dlgBgImage=new Label("Hintergrundbild");
	Label dlgBgTyp=new Label("Hintergrundtyp");
	Label dlgStartseite=new Label("Startseite");

	Checkbox dlgStartseiteCheckbox=new Checkbox();
	Choice dlgColorSelect=new Choice();
	Choice dlgBgImageSelect=new Choice();
	Choice dlgBgTypSelect=new Choice();

	TextField dlgSeitenNameField=new TextField(12);
	TextField dlgRedField=new TextField(12);
	TextField dlgGreenField=new TextField(12);
	TextField dlgBlueField=new TextField(12);

	Panel dlgOben=new Panel();
	Panel dlgUnten=new Panel();
	Panel dlgColorPanel=new Panel();

	MyDialog myDialog;
	/**
	 * The toolbar and images depend on mainRef's document base, and both load and the connection
	 * use its code base. The window is therefore only usable when it is built from a running
	 * applet.
	 */
	public DorsaNia(Applet mainRef, int objektNummer, String flaechenName, boolean ipAddressSupport) {
		// A null name falls back to the same project file that the menu's save and reload use.
		if(flaechenName == null) flaechenName="data";
		this.mainRef=mainRef;
		this.ipAddressSupport=ipAddressSupport;
		// Per-object server directory used as the prefix for the project file and for the
		// user-data file.
		this.editverz="visu"+objektNummer;

		this.setSize(820,710);
		this.setLocation(10,10);
		this.setTitle("evbeLor - Visualisierungs-Editor");
		this.setLayout(new BorderLayout());
		this.menuBar1.add(menu_projekt);
		this.menuBar1.add(menu_seite);
		this.menuBar1.add(menu_adresse);
		this.menuBar1.add(menu_hilfe);
		menu_projekt.add("Speichern");
		menu_projekt.addSeparator();
		menu_projekt.add("Neu Laden");
		menu_projekt.add("Alles Löschen");
		menu_projekt.addSeparator();
		menu_projekt.add("Projektverwaltung");
		menu_projekt.add("Benutzerverwaltung");
		menu_projekt.add("Status");
		menu_projekt.addSeparator();
		menu_projekt.add("Editor Schliessen");
		menu_projekt.addActionListener(this);
		menu_seite.add("Neue Seite Einfügen");
		menu_seite.add("Aktuelle Seite Löschen");
		menu_seite.addSeparator();
		menu_seite.add("Eigenschaften der Seite");
		menu_seite.add("Hintergrundbild hochladen");
		menu_seite.addSeparator();
		menu_seite.getItem(1).setEnabled(false);
		menu_seite.addActionListener(this);
		menu_adresse.add("2 Ebenen");
		menu_adresse.add("3 Ebenen");
		menu_adresse.addActionListener(this);
		menu_hilfe.add("Hilfe");
		menu_hilfe.add("Über...");
		menu_hilfe.addActionListener(this);

		this.setMenuBar(menuBar1);
		this.toolbar=new ToolBar(this);
		this.add(toolbar,"North");
		// Both panels go to North, so the later add replaces the toolbar there; the toolbar is
		// then re-homed inside the menu panel on its west side.
		this.add(menu,"North");
		menu.setLayout(new BorderLayout());
		menu.setBackground(Color.white);
		menu.add(toolbar,BorderLayout.WEST);
		menu.add(seitenOptionen,BorderLayout.CENTER);
		// With a null layout, the page choice and save button sit at the absolute bounds set
		// below.
		seitenOptionen.setLayout(null);
		seitenOptionen.add(seitenWahl);
		seitenWahl.setBounds(20,8,100,25);
		seitenWahl.addItemListener(this);
		seitenOptionen.add(saveProjekt);
		saveProjekt.setBounds(125,8,80,22);
		saveProjekt.addActionListener(this);
		this.add(zf,"Center");
    	// All 16 images are registered under distinct IDs and waited for together, so the window
    	// opens only after they finish or fail.
    	MediaTracker tracker=new MediaTracker(this);
		this.img[0]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/schalter/schalter.gif");
       	tracker.addImage(this.img[0],0);
		this.img[1]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/lampe/lampeAn.gif");
       	tracker.addImage(this.img[1],1);
		this.img[2]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/tempanz/etempanz.gif");
       	tracker.addImage(this.img[2],2);
		this.img[3]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/tempscha/schalter.gif");
       	tracker.addImage(this.img[3],3);
		this.img[4]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/anzeige/anzeige0.gif");
       	tracker.addImage(this.img[4],4);
		this.img[5]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/anzeige/anzeige1.gif");
       	tracker.addImage(this.img[5],5);
		this.img[6]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/camera/camera.gif");
       	tracker.addImage(this.img[6],6);
		this.img[7]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/dimmer/sliderbg.gif");
       	tracker.addImage(this.img[7],7);
		this.img[8]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/jalousie/jalousie.gif");
       	tracker.addImage(this.img[8],8);
		this.img[9]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/anzeige/anzeige0.gif");
       	tracker.addImage(this.img[9],9);
		this.img[10]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/pfeilschalt/ps.gif");
       	tracker.addImage(this.img[10],10);
		this.img[11]=this.mainRef.getImage(mainRef.getDocumentBase(),"gfx/Objects40/toggle/toggle_an.gif");
       	tracker.addImage(this.img[11],11);
		this.img[12]=this.mainRef.getImage(this.mainRef.getDocumentBase(),"gfx/Objects40/anzeige/anzeige2.gif");
       	tracker.addImage(this.img[12],12);
		this.img[13]=this.mainRef.getImage(this.mainRef.getDocumentBase(),"gfx/misc/camalarm.gif");
       	tracker.addImage(this.img[13],13);
		this.img[14]=this.mainRef.getImage(this.mainRef.getDocumentBase(),"gfx/Objects40/anzeige/stoermelder.gif");
       	tracker.addImage(this.img[14],14);
		this.img[15]=this.mainRef.getImage(this.mainRef.getDocumentBase(),"gfx/Objects40/serviceEdit/serviceEdit.gif");
       	tracker.addImage(this.img[15],15);
       	try
        {
			// An interrupted wait is ignored, and construction continues with whatever images have
			// loaded.
			tracker.waitForAll();
        }
        catch(InterruptedException e)
        {
        }
		try {
			bgINI=new IniFile("/imgpool/imgpool.ini",false,mainRef);
			// Two passes over the catalogue: the first counts entries with a non-zero filesize to
			// size bgImages, the second fills it. For example, with subjects A, B and C where B
			// has size 0, bgImages is [A, C] and the choice reads "-", A's description, C's
			// description.
			int k=0,i=0;
			for(k=0;k<bgINI.getSubjects().length;k++) {
				if(Integer.parseInt(bgINI.getValue(bgINI.getSubjects()[k],"filesize").trim()) != 0) {
					i++;
				}
			}
			bgImages=new imgPool[i];
			i=0;
			dlgBgImageSelect.add("-");
			for(k=0;k<bgINI.getSubjects().length;k++) {
				if(Integer.parseInt(bgINI.getValue(bgINI.getSubjects()[k],"filesize").trim()) != 0) {
					bgImages[i]=new imgPool();
					bgImages[i].subject=bgINI.getSubjects()[k].trim();
					bgImages[i].description=bgINI.getValue(bgINI.getSubjects()[k],"description").trim();
					bgImages[i].fileSize=Integer.parseInt(bgINI.getValue(bgINI.getSubjects()[k],"filesize").trim());
					bgImages[i].sizeX=Integer.parseInt(bgINI.getValue(bgINI.getSubjects()[k],"sizeX").trim());
					bgImages[i].sizeY=Integer.parseInt(bgINI.getValue(bgINI.getSubjects()[k],"sizeY").trim());
					dlgBgImageSelect.add(bgImages[i].description);
					i++;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The project is loaded before the dialog listeners are wired and before the service
		// connection is opened at the end of the constructor.
		this.load(flaechenName);
																 //#########################Dialog Konstruktor##########
		dlgSpeichern.addActionListener(this);
		// Explicit commands keep these buttons apart from the "Speichern" and "Abbrechen" branches
		// used by the project menu and the delete confirmation.
		dlgSpeichern.setActionCommand("dlgSpeichern");
		dlgAbbrechen.addActionListener(this);
		dlgAbbrechen.setActionCommand("dlgAbbrechen");
		dlgRedField.addKeyListener(this);
		dlgGreenField.addKeyListener(this);
		dlgBlueField.addKeyListener(this);
		dlgColorSelect.addItemListener(this);
		MyTools.setColors(dlgColorSelect,true);
		dlgBgTypSelect.add("Standard");
		dlgBgTypSelect.add("Zentriert");
		dlgBgTypSelect.add("Gestreckt");
		dlgBgTypSelect.add("Gekachelt");
																  //## Verbindung wird hier aufgebaut ###
		this.getBMXUhren();
	}
	public void init() {
	}

	/**
	 * Each key release in any RGB field rebuilds the colour from all three fields, recolours the
	 * preview and moves the palette choice to the index MyTools maps that colour to.
	 */
	public void keyReleased(KeyEvent e) {
		Color color;

			color=new Color(MyTools.getColor(dlgRedField),MyTools.getColor(dlgGreenField),MyTools.getColor(dlgBlueField));
			dlgColorPanel.setBackground(color);
			dlgColorSelect.select(MyTools.getIndexByColor(color.getRGB()));
	}
	public void keyPressed(KeyEvent e) {
	}
	public void keyTyped(KeyEvent e) {
	}
/**
 * The fixed command names are tested in order, so the page-name branch for the page menu only
 * receives commands that matched none of the earlier names.
 */
public void actionPerformed(ActionEvent e) {
	if(e.getActionCommand().equals("Speichern")) { // Menü Projekt -> speichern
		// Only the project menu or the save button beside the page choice triggers a save under
		// this label.
		if(e.getSource().equals(menu_projekt) || e.getSource().equals(saveProjekt)) {
			this.save("data");
		}
	}
	else if(e.getActionCommand().equals("Neu Laden")) { // Menü projekt -> neu laden
		this.load("data");
	}
	else if(e.getActionCommand().equals("Alles Löschen")) { // Menü projekt -> alles löschen
		// Deletion takes two steps. The first request opens a confirmation whose button carries
		// the same label, and the second request arrives while that dialog is open and clears the
		// surface.
		if(myDialog != null && myDialog.isOpen()) {
			myDialog.dispose();
			myDialog.setOpen(false);
			zf.removeAll();
			rebuildSeiten();
			zf.repaint();
		}
		else {
			// Built fresh for each request, so myDialog always refers to the latest confirmation.
			Panel t=new Panel();
			Button allesLoeschen=new Button("Alles Löschen");
			Button back=new Button("Abbrechen");
			Panel b=new Panel();
			myDialog=new MyDialog(this,"Alles löschen");
			myDialog.setOpen(true);
			myDialog.setSize(320,150);
			myDialog.setLayout(new BorderLayout());
			myDialog.add(t,BorderLayout.NORTH);
			myDialog.add(b,BorderLayout.SOUTH);
			t.add(new Label("Achtung: Alle Elemente und Seiten werden gelöscht!"));
			allesLoeschen.addActionListener(this);
			back.addActionListener(this);
			b.add(allesLoeschen);
			b.add(back);
			myDialog.show();
		}
	}
	else if(e.getActionCommand().equals("Abbrechen")) { // Aktion des Cancel Buttons des MyDialogs
		// Reached from the confirmation's cancel button; the page dialog's cancel uses
		// "dlgAbbrechen" instead.
		myDialog.dispose();
		myDialog.setOpen(false);
	}
	else if(e.getActionCommand().equals("Projektverwaltung")) {
		try {
			mainRef.getAppletContext().showDocument(new URL("http",mainRef.getCodeBase().getHost(),"/cfg/project.php" ),"Projektverwaltung");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}
	else if(e.getActionCommand().equals("Benutzerverwaltung")) {
		// Page names are passed so the user editor can refer to pages; the editor window hides
		// itself while the user editor is open.
		String seitenNamen[]=new String[zf.seitenAnzahl];
		for(int i=0;i<zf.seitenAnzahl;i++) {
			seitenNamen[i]=zf.seite[i].name;
		}
		UserEdit ud=new UserEdit(this,mainRef,userData,seitenNamen);
		ud.show();
		this.hide();
	}
	else if(e.getActionCommand().equals("Editor Schliessen")) {
		this.hide();
		try {
			mainRef.getAppletContext().showDocument(new URL(mainRef.getCodeBase()+"close.html"),"dorsania");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		try {
			if(socket!=null) socket.close();
		} catch (IOException e2) {
			System.out.println("socket could not be closed...");
		}
	}
	else if(e.getActionCommand().equals("Neue Seite Einfügen")) {
		zf.addSeite(1);
	}
	else if(e.getActionCommand().equals("Aktuelle Seite Löschen")) {
		zf.delSeite();
	}
	else if(e.getActionCommand().equals("Eigenschaften der Seite")) {
		seitenEigenschaften(dialog);
	}
	else if(e.getActionCommand().equals("Hintergrundbild hochladen")) {
		try {
			mainRef.getAppletContext().showDocument(new URL("http",mainRef.getCodeBase().getHost(),"/cgi-bin/imgpoolcgi"),"Hintergrundbilder Upload");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}
	else if(e.getSource().equals(menu_seite)) {
		// Any remaining page-menu command is a page name, and the surface selects that page.
		this.zf.selectSeiteByString(e.getActionCommand());
	}
	else if(e.getActionCommand().equals("2 Ebenen")) {
		// Every object on every page is told about the new address mode, not only the current
		// page.
		this.adrTyp=false;
		for(int s=0;s<this.zf.seitenAnzahl;s++) {
			for(int o=0;o<this.zf.seite[s].objektAnzahl;o++) {
				this.zf.seite[s].objekt[o].newAdrTyp();
			}
		}
	}
	else if(e.getActionCommand().equals("3 Ebenen")) {
		this.adrTyp=true;
		for(int s=0;s<this.zf.seitenAnzahl;s++) {
			for(int o=0;o<this.zf.seite[s].objektAnzahl;o++) {
				this.zf.seite[s].objekt[o].newAdrTyp();
			}
		}
	}
	else if(e.getActionCommand().equals("Hilfe")) {
		try {
			mainRef.getAppletContext().showDocument(new java.net.URL(mainRef.getCodeBase()+"hilfe/index.html"),"hilfe");
		} catch(java.net.MalformedURLException ex) {
			System.err.println("Can't start help window");
		}
	}
	else if(e.getActionCommand().equals("Über...")) {
		new about(this,about.VISU_EDIT,mainRef);
	}
	else if(e.getActionCommand().equals("dlgSpeichern")) {
		// The page being edited is skipped, so keeping its own name is not a duplicate; only an
		// exact match on another page blocks saving.
		boolean nameTaken=false;
		for(int i=0;i<zf.seitenAnzahl && !nameTaken;i++) {
			if(i==zf.seiteAktuell)
				continue;
			if(zf.seite[i].name.equals(dlgSeitenNameField.getText())) {
				nameTaken=true;
			}
		}
		if(nameTaken) {
			ErrorDialog errorDlg=new ErrorDialog(this,"Eine Seite mit diesem Namen besteht bereits!","Seitennamen doppelt",300);
			errorDlg.show();
		}
		else {
			// Name and colour are applied first; the colour comes straight from the three RGB
			// fields rather than from the palette choice.
			zf.seite[zf.seiteAktuell].name=dlgSeitenNameField.getText();
			zf.seite[zf.seiteAktuell].color=new Color(Integer.parseInt(dlgRedField.getText()),Integer.parseInt(dlgGreenField.getText()),Integer.parseInt(dlgBlueField.getText())).getRGB();
			// The choice index is shifted by one against bgImages because of the leading "-". For
			// example, index 2 loads bgImages[1].subject+".jpeg" from the image pool.
			if(dlgBgImageSelect.getSelectedIndex() != 0) {
				try {
					MediaTracker tracker=new MediaTracker(this);
					this.zf.seite[zf.seiteAktuell].bgImage=mainRef.getImage(new URL("http",mainRef.getCodeBase().getHost(),"/imgpool/"+this.bgImages[dlgBgImageSelect.getSelectedIndex()-1].subject+".jpeg"));
					tracker.addImage(this.zf.seite[zf.seiteAktuell].bgImage,0);
					StatDlg statDlg=new StatDlg(this,"Lade Hintergrundbild. Dies kann einige Zeit dauern.","Hintergrundbild",400,false);
					statDlg.show();
					tracker.waitForAll();
					statDlg.hide();
					this.zf.seite[zf.seiteAktuell].bgImageString=this.bgImages[dlgBgImageSelect.getSelectedIndex()-1].subject;
					// The background type is stored only together with a chosen image; choosing
					// "-" clears the image but leaves the old type.
					this.zf.seite[zf.seiteAktuell].bgImageTyp=this.dlgBgTypSelect.getSelectedIndex();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			else {
				this.zf.seite[zf.seiteAktuell].bgImage=null;
				this.zf.seite[zf.seiteAktuell].bgImageString=null;
			}
			// Ticking the box moves the start page here, while an unticked box leaves the existing
			// start page unchanged.
			if(this.dlgStartseiteCheckbox.getState()) {
				this.zf.setStartseite(zf.seiteAktuell);
			}
			this.rebuildSeiten();
			this.zf.repaint();
			dialog.hide();
			// rebuildSeiten empties and refills the page choice, so the current page has to be
			// reselected afterwards.
			this.seitenWahl.select(zf.seiteAktuell);
		}
	}
	else if(e.getActionCommand().equals("dlgAbbrechen")) {
		dialog.hide();
	}
	else if(e.getActionCommand().equals("Status")) {
		new StatusDialog(this,"Visualisierungs Status");
	}
}
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource().equals(dlgColorSelect)) {
			// Choosing a palette entry drives the preview and writes its red, green and blue
			// components back into the fields, which is the reverse of keyReleased.
			dlgColorPanel.setBackground(new Color(MyTools.getColorByIndex(dlgColorSelect.getSelectedIndex())));
			dlgRedField.setText(""+dlgColorPanel.getBackground().getRed());
			dlgGreenField.setText(""+dlgColorPanel.getBackground().getGreen());
			dlgBlueField.setText(""+dlgColorPanel.getBackground().getBlue());
		}
		if(e.getSource().equals(seitenWahl)) {
			this.zf.selectSeiteByString(seitenWahl.getSelectedItem());
		}
	}
	/**
	 * Window close hides the editor, opens close.html in the "dorsania" target and closes the BMX
	 * socket.
	 */
	public boolean handleEvent(Event e) {
		// KEY_PRESS and KEY_ACTION return false so they are passed on, while every other unlisted
		// event id returns true and counts as handled.
		switch(e.id) {
			case Event.KEY_PRESS:
					return(false);
		case Event.KEY_ACTION:
				break;
		case Event.WINDOW_DESTROY:
				// dorsania close request
				this.hide();
      			try {
      				mainRef.getAppletContext().showDocument(new URL(mainRef.getCodeBase()+"close.html"),"dorsania");
      			} catch (MalformedURLException e1) {
      				e1.printStackTrace();
      			}
      			try {
					if(socket!=null) socket.close();
				} catch (IOException e2) {
					System.out.println("socket could not be closed...");
				}
				break;
		default:
				return(true);
		}
		return(false);
	}
	/**
	 * The dialog is rebuilt on every call from the shared field components and filled from the
	 * current page. dlgOben is a two-column grid with one label and editor pair per row, eight
	 * rows in all.
	 */
	public void seitenEigenschaften(Dialog dialog) {
		dialog.removeAll();
		dialog.setSize(250,300);
		dialog.setLocation(MyTools.getCenteredPosition(this,dialog));
		dialog.setLayout(new BorderLayout());
		dlgOben.setLayout(new GridLayout(8,2));
		dlgOben.add(dlgSeitenName);
		dlgOben.add(dlgSeitenNameField);
		dlgOben.add(dlgBGColor);
		dlgOben.add(dlgColorSelect);
		dlgOben.add(dlgRed);
		dlgOben.add(dlgRedField);
		dlgOben.add(dlgGreen);
		dlgOben.add(dlgGreenField);
		dlgOben.add(dlgBlue);
		dlgOben.add(dlgBlueField);
		dlgOben.add(dlgBgImage);
		dlgOben.add(dlgBgImageSelect);
		int j=0;
		// j stays 0, which selects "-", when the page's image name matches no catalogue subject; a
		// later match overwrites an earlier one.
		for(int i=0;i<this.bgImages.length;i++) {
			if(this.bgImages[i].subject.equals(this.zf.seite[zf.seiteAktuell].bgImageString)) {
				j=(i+1);
			}
		}
		this.dlgBgImageSelect.select(j);
		dlgOben.add(dlgBgTyp);
		dlgOben.add(dlgBgTypSelect);
		this.dlgBgTypSelect.select(this.zf.seite[zf.seiteAktuell].bgImageTyp);
		dlgOben.add(dlgStartseite);
		dlgOben.add(dlgStartseiteCheckbox);
		// The checkbox reflects whether the current page is the start page each time the dialog
		// opens.
		if(zf.seiteAktuell == zf.getStartseite()) {
			this.dlgStartseiteCheckbox.setState(true);
		}
		else {
			this.dlgStartseiteCheckbox.setState(false);
		}
		dlgUnten.add(dlgSpeichern);
		dlgUnten.add(dlgAbbrechen);
		dlgSeitenNameField.setText(zf.seite[zf.seiteAktuell].name);
		dlgColorSelect.select(MyTools.getIndexByColor(zf.seite[zf.seiteAktuell].color));
		dlgRedField.setText(""+new Color(zf.seite[zf.seiteAktuell].color).getRed());
		dlgGreenField.setText(""+new Color(zf.seite[zf.seiteAktuell].color).getGreen());
		dlgBlueField.setText(""+new Color(zf.seite[zf.seiteAktuell].color).getBlue());
		dialog.add(dlgColorPanel,BorderLayout.CENTER);
		dialog.add(dlgOben,BorderLayout.NORTH);
		dialog.add(dlgUnten,BorderLayout.SOUTH);
		dlgColorPanel.setBackground(new Color(zf.seite[zf.seiteAktuell].color));
		dialog.show();
	}
	/**
	 * The six fixed entries are recreated first, so getItem(0) is always the add-page item and
	 * getItem(1) the delete-page item; the page names follow them. Recreated items start enabled,
	 * so only the two conditions below disable them again.
	 */
	public void rebuildSeiten() {
		this.menu_seite.removeAll();
		this.menu_seite.add("Neue Seite Einfügen");
		this.menu_seite.add("Aktuelle Seite Löschen");
		this.menu_seite.addSeparator();
		this.menu_seite.add("Eigenschaften der Seite");
		this.menu_seite.add("Hintergrundbild hochladen");
		this.menu_seite.addSeparator();
		seitenWahl.removeAll();
		for(int s=0;s<this.zf.seitenAnzahl;s++) {
			this.menu_seite.add(this.zf.seite[s].name);
			seitenWahl.add(this.zf.seite[s].name);
		}
		if(zf.seitenAnzahl>=this.MAXSEITEN) {
			menu_seite.getItem(0).setEnabled(false);
		}
		if(zf.seitenAnzahl<=0) {
			menu_seite.getItem(1).setEnabled(false);
		}
	}
	/**
	 * An object is added only when a page exists, but the surface repaints in every case.
	 */
	public void addObjekt(int typ) {
		if(zf.seitenAnzahl > 0) {
			zf.seite[zf.seiteAktuell].addObjekt(typ);
		}
		zf.repaint();
	}
	/**
	 * User data is written first as its own file. The project is then built fully in memory so
	 * that the upload can declare its exact length.
	 */
	public void save(String flaechenName) {
		MyTools.saveUser(mainRef,editverz+"/userdata.bin",userData);
		DataOutputStream outData=null;
		ByteArrayOutputStream outByteStream=new ByteArrayOutputStream();
		byte buf[]=new byte[29];
		// Header: format version 3 as a little-endian word, the address-mode flag and the
		// start-page index. For example, three-level addressing with start page 2 gives the bytes
		// 3, 0, 1, 2.
		buf[0]=3;
		buf[1]=0;
		if(this.adrTyp)
			buf[2]=1;
		else
			buf[2]=0;
		buf[3]=(byte)this.zf.getStartseite();
		outByteStream.write(buf,0,4);
		for(int i=0;i<zf.seitenAnzahl;i++) {
			// Each page block is zeroed and then filled: a length word of 29, the name at 2..17,
			// the colour at 18..20 with blue first, the background name at 21..27 and the type at
			// 28. For example, colour 0x112233 is stored as 0x33, 0x22, 0x11.
			MyTools.fill(buf,(byte)0);
			// seitenlänge in bytes, word
			buf[0]=29;
			buf[1]=0;
			// seiten name, string
			if(zf.seite[i].name.length()>15)
				zf.seite[i].name=zf.seite[i].name.substring(0,15);
			// Names longer than 15 characters are cut in the page itself, so the stored page name
			// changes as a side effect of saving.
			System.arraycopy(zf.seite[i].name.getBytes(),0,buf,2,zf.seite[i].name.getBytes().length);
			// farbe, 3 bytes
			buf[18]=(byte)(zf.seite[i].color&0x000000ff);
			buf[19]=(byte)((zf.seite[i].color&0x0000ff00)>>8);
			buf[20]=(byte)((zf.seite[i].color&0x00ff0000)>>16);
			// hintergrundbild
			if(zf.seite[i].bgImageString!=null) {
				System.arraycopy(zf.seite[i].bgImageString.getBytes(),0,buf,21,zf.seite[i].bgImageString.length());
			}
			// Written even when no image is set, so the type always occupies the last byte.
			buf[28]=(byte)zf.seite[i].bgImageTyp;
			// daten schreiben
			outByteStream.write(buf,0,29);
		}
		// ende der seiten
		buf[0]=0;
		// A zero length word ends the page list; load relies on it to stop reading page blocks.
		buf[1]=0;
		outByteStream.write(buf,0,2);
		try {
			for(int i=0;i<zf.seitenAnzahl;i++) {
				// schreibe bloecke fuer jedes objekt einer seite
				for(int j=0;j<zf.seite[i].objektAnzahl;j++) {
					// Each object writes its own block and receives its page index, which load
					// later reads back from byte 2 of the block.
					outByteStream.write(zf.seite[i].objekt[j].saveData(i));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// The byte count is passed up front because the request is opened with a fixed length
			// before the body is written.
			URLConnection urlConn = MyTools.createHttpOutputConnection(mainRef, "application/binary", editverz+"/"+flaechenName+".bin", outByteStream.size());
			outData = new DataOutputStream(urlConn.getOutputStream());
			outData.write(outByteStream.toByteArray());
			outData.flush();
			outData.close();
			MyTools.finalizeOutputConnection(urlConn);
		} catch (IOException ex) {
			System.out.println("IO Error: " + ex.getMessage());
			try {
				if(outData!=null) outData.close();
			} catch (IOException e2) {
			}
			// The user is told about the failure only here; a failed object serialisation above is
			// just printed.
			new ErrorDialog(this,"Das Projekt konnte nicht gespeichert werden!","Error",320).show();
		}
	}

	/**
	 * Reads the file back into the surface in the same order as save, consuming the buffer by
	 * shifting the unread bytes to index 0 and shrinking len, so every block is parsed at offset
	 * 0.
	 */
	public void load(String flaechenName) {
		// User data is replaced before the project is read, so it loads even if the project file
		// later fails.
		userData=MyTools.loadUserData(mainRef,editverz+"/userdata.bin");
	byte data[];
	DataInputStream ls=null;
	byte startseite=0;
		try {
			this.zf.removeAll();
			int version, len, dlen;
			// A null result is not checked before len is taken, so the NullPointerException raised
			// there leads to the empty-project path below.
			data=MyTools.getHttpFile(mainRef,editverz+"/"+flaechenName+".bin");
			len=data.length;
			if (data != null && len>=2) {
				version=(data[0] | (data[1] << 8));
				System.out.println("data file version: "+version);
				len-=2;
				// Drops the version word; the header bytes that follow exist only in newer
				// versions and are consumed only when present.
				System.arraycopy(data,2,data,0,len);
				if(version>1) {
					this.adrTyp=(data[0]==1)?true:false;
					len-=1;
					System.arraycopy(data,1,data,0,len);
				}
				if(version>2) {
					startseite=data[0];
					len-=1;
					System.arraycopy(data,1,data,0,len);
				}
					// Page blocks continue until a zero little-endian length word. For example,
					// the bytes 29, 0 give dlen 29.
					while ((dlen=((data[1] & 0xff) << 8) | (data[0] & 0xff)) !=0) {
					// A block longer than the remaining data aborts the whole load instead of
					// reading past the end.
					if(len<2 || dlen>len) {
						throw new IOException("invalid page block length");
					}
					this.zf.addSeite(0);
					// Each page is added and becomes current, so the writes below target the page
					// that was just created.
					this.zf.seite[this.zf.seiteAktuell].name=MyTools.byteArrayToString(data,2,16);
					this.zf.seite[this.zf.seiteAktuell].color=MyTools.byteArrayToInt(data,18,3);
					if(version>1) {
						this.zf.seite[this.zf.seiteAktuell].bgImageString=MyTools.byteArrayToString(data,21,7);
						this.zf.seite[this.zf.seiteAktuell].bgImageTyp=data[28];
					}
					len-=dlen;
					System.arraycopy(data,dlen,data,0,len);
				}
				// Skips the two-byte terminator left at offset 0 by the loop above.
				len-=2; // hauptseiten abschlusskennung
				System.arraycopy(data,2,data,0,len);
				// The start page is applied only after all pages exist.
				this.zf.setStartseite(startseite);
				/* now read in element subblocks */
				while (len>0) {
					// Object block layout: a length word at 0..1, the page index at 2, the object
					// type at 3, a payload length word at 4..5 and the payload from 6. Fewer than
					// 6 remaining bytes cannot hold this header.
					if(len<6) {
						throw new IOException("truncated element block");
					}
					dlen=((data[1] & 0xff) << 8) | (data[0] & 0xff);
					int slen=(((data[5] & 0xff) << 8) | (data[4] & 0xff));
					// The payload must fit inside its block, and the block must fit inside what
					// remains. For example, dlen 10 with slen 5 fails because only 4 payload bytes
					// fit after the header.
					if(dlen<6 || dlen>len || slen>dlen-6) {
						throw new IOException("invalid element block length");
					}
					// Only pages that were created above can receive objects.
					if(data[2]<0 || data[2]>=this.zf.seitenAnzahl) {
						throw new IOException("invalid page index in element block");
					}
					this.zf.seite[data[2]].addObjekt(data[3]);
					byte sdata[]=new byte[slen];
					System.arraycopy(data,6,sdata,0,slen);
					try {
            // The object just added is the last one on its page. A payload it rejects is reported
            // and skipped, and the next block is still read.
            this.zf.seite[data[2]].objekt[this.zf.seite[data[2]].objektAnzahl-1].loadData(sdata);
          } catch (Exception e) {
            System.out.println("skipping invalid element..."); 
          }
					len-=dlen;
					System.arraycopy(data,dlen,data,0,len);
				}
				this.rebuildSeiten();
			}
			// The editor opens on the start page, and the page choice is only touched when pages
			// exist.
			this.zf.seiteAktuell=this.zf.getStartseite();
			if(this.zf.seitenAnzahl>0) {
				seitenWahl.select(this.zf.getStartseite());
			}
			MediaTracker tracker=new MediaTracker(this);
			for(int i=0;i<this.zf.seitenAnzahl;i++) {
				// Background images for all pages are fetched together, and the status dialog
				// stays visible until the tracker has finished with them.
				this.zf.seite[i].bgImage=this.mainRef.getImage(new URL("http",mainRef.getCodeBase().getHost(),"/imgpool/"+this.zf.seite[i].bgImageString+".jpeg"));
				tracker.addImage(this.zf.seite[i].bgImage,i);
			}
			StatDlg statDlg=new StatDlg(this,"Lade Hintergrundbilder. Dies kann einige Zeit dauern.","Hintergrundbilder",400,false);
			statDlg.show();
			tracker.waitForAll();
			Thread.sleep(50);
			statDlg.hide();
			return;
		} catch (Exception e) {
			// Any failure, including a missing file, falls through to the same recovery; only the
			// NullPointerException case skips the stack trace.
			if(!(e instanceof NullPointerException)) {
				e.printStackTrace();
			}
			try {
				ls.close();
			} catch (Exception e1) {
			}
			System.out.println("empty data file");
			// After a failed load the editor is hidden and left with an empty surface and a
			// rebuilt page menu.
			this.hide();
			this.zf.removeAll();
			this.rebuildSeiten();
			this.zf.repaint();
		}
	}
	public String[] getSeitenNamen() {
		String seitenNamen[]=new String[zf.seitenAnzahl];
		for(int i=0;i<zf.seitenAnzahl;i++) {
			seitenNamen[i]=zf.seite[i].name;
		}
		return(seitenNamen);
	}
	public void zfRepaint() {
		this.zf.repaint();
	}
  ///########### traffic-user #########

  User userData[]; // actual user data

  //##########################################

  public User[] getUserData() {
    return this.userData;
  }
  /**
   * The user editor can replace the array here; save then writes whatever array is set.
   */
  public void setUserData(User userData[]) {
    this.userData=userData;
  }

  /**
   * The connection calls these notifications, and the editor ignores them.
   */
  public void showObjekt(objPaket o,boolean b) {}
  public void elementIncoming(byte libID[],String name) {}
  public void systemTimeIncoming(String date) {}
  public void providerIncoming(int index,String name) {}

  /**
   * Port used by getBMXUhren together with the code-base host.
   */
  static final int STD_BMX_PORT=1735;

  /**
   * Lets the connection reach this window as a Frame.
   */
  public Frame getFrame()  {return this;}
	/**
	 * Opens the BMX connection on port 1735 at the codebase host; on failure the error is printed
	 * and the editor runs without service elements. The socket is closed on window close
	 * and by "Editor Schliessen".
	 */
	public void getBMXUhren() {
		// erzeuge eine connection zum BMX-server
		try {
			// erzeuge socket
			this.socket=new Socket(this.mainRef.getCodeBase().getHost(),STD_BMX_PORT);

			// erzeuge connection und starte diese
			Connection bmxConn = new Connection(this, this.socket, false);
			// The connection is started before identification and the object request are issued on
			// it.
			bmxConn.start();

			// identifikation
			bmxConn.requestIdentification(0);

			// einlesen von objekten vom bmx server
			bmxConn.getObjekte();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  /**
   * Connection callback that filters incoming objects. Byte 0 must be zero. When byte 1 is 1 or 2,
   * bytes 2 and 3 must also pass the inner test; any other byte 1 is accepted as is. For example,
   * {0,5,..} is kept, {0,1,3,0} is kept and {1,..} is dropped.
   */
  public void addObjekt(byte objekt[],String objektName) {
	  boolean append=false;
    if (objekt[0] == 0x00) {
	    if (objekt[1] == 0x01 || objekt[1] == 0x02) {
		    if ((objekt[2]==0x03 || (objekt[1]==0x04 && objekt[2]==0x02)) && objekt[3]==0x00) {
			    append=true;
		    }
	    }
		else {
		    append=true;
		}
	}
    if(append) {
		this.BMXServiceElemente.add(new BMXServiceElement(objekt, objektName));
    }
  }

	/**
	 * Returns the live list that addObjekt fills, so callers see elements that arrive later.
	 */
	public Vector getBMXServiceElemente() {
		return(this.BMXServiceElemente);  
	}
}
