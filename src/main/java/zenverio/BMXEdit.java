/*
 * Builds an AWT window for viewing, creating, saving and deleting services kept on a server,
 * reached over a socket to the applet code base host on STD_BMX_PORT. Menu items, buttons and the
 * service list feed actionPerformed and itemStateChanged, which mostly turn user actions into
 * requests on the Connection con. Data from the server enters through methods such as
 * elementIncoming, which fills the type tables and the type choice, and addObjekt, which fills
 * objektArray and elementList in step. showObjekt maps a four-byte libID to an editor object,
 * places it in the center panel and keeps it in objektAktuell for later save, delete and
 * address-type actions. connectToServer has to succeed first, since most handlers call con
 * directly.
 */
package zenverio;

import BrabeNix.Connection;
import BrabeNix.IBMXConnection;

import zenverio.objekte.Hysterese;
import zenverio.objekte.Hysterese2;
import zenverio.objekte.Sysdr;
import zenverio.objekte.Sysds;
import zenverio.objekte.Systr;
import zenverio.objekte.Systs;
import zenverio.objekte.juhr;
import zenverio.objekte.logikGat;
import zenverio.objekte.sms;
import zenverio.objekte.szene;
import zenverio.objekte.treppe;
import zenverio.objekte.usender;
import zenverio.objekte.verz;
import zenverio.objekte.wuhr;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import tools.ErrorDialog;
import tools.LimitedTextField;
import tools.MyDialog;
import tools.MyTools;
import tools.about;

/**
 * The frame is the window, the handler for its own menus and buttons, and the object handed to
 * Connection, ToolBar and every editor object it creates.
 */
public class BMXEdit extends Frame implements ActionListener, ItemListener, IBMXEdit, IBMXConnection {

  /**
   * Sizes both element tables; the constructor fills indices 0 to 13, so a new supported type
   * needs this count raised and a new table entry.
   */
  protected final static int SUPPORTED_ELEMENT_COUNT = 14;

    /**
     * The applet whose code base gives the server host and the base URL of the help and close
     * pages, and whose context shows those pages.
     */
    public Applet mainRef;
    MenuBar menuBar1        = new MenuBar();
    Menu menu_dienste       = new Menu();
    Menu menu_adressen      = new Menu();
    Menu menu_hilfe         = new Menu();
    
    Panel oben          = new Panel();
    Panel obenLinks     = new Panel();
    Panel centerTop       = new Panel();
    Panel centerGround       = new Panel();
    Panel center        = new Panel();
    Label element       = new Label();
    List elementList    = new List();

    Button speichern    = new Button("Dienst speichern");
    
    Panel obenRechts    = new Panel();
    
    ////////////////////////////////////////////////////////////////////////
    // evbeLor
    ////////////////////////////////////////////////////////////////////////
    int[] adressen      = new int[32];
    /**
     * Created in connectToServer; the handlers that use it assume that call has succeeded.
     */
    Connection     con;
    /**
     * Set once the socket is open, so a second connectToServer call opens no second connection.
     */
    boolean connected   = false;
    /**
     * Next free slot in LISTED_ELEMENTS and the number of names added to dlg_type_choice, so a
     * choice index is also a LISTED_ELEMENTS index.
     */
    int elementPos      = 0;
    /**
     * Editor currently shown in center, null until showObjekt first runs; save, delete and the
     * address menu act on it.
     */
    objekt              objektAktuell;
    
    /**
     * Opened in connectToServer and closed by "Schliessen" or by closing the window, with close
     * errors ignored.
     */
    Socket socket;
    /**
     * Services from the server in arrival order; addObjekt appends here and to elementList
     * together, so slot i belongs to list row i, which delete and selection rely on.
     */
    objPaket[] objektArray      = new objPaket[1500];
    /**
     * Server-reported types that matched a supported entry, in the order their names were added to
     * dlg_type_choice; each holds the server's own libID and name.
     */
    final SupportedElements[] LISTED_ELEMENTS = new SupportedElements[SUPPORTED_ELEMENT_COUNT];
    /**
     * Types this editor can show: a four-byte libID and the display name used in the type choice;
     * filled by the constructor.
     */
    final SupportedElements[] SUPPORTED_ELEMENTS = new SupportedElements[SUPPORTED_ELEMENT_COUNT];
    /**
     * Count of used objektArray slots; getObjekte resets it to 0 before a reload.
     */
    int                 objektAnzahl = 0;
    
    /**
     * Changed only through the Adressen menu, which also passes the new value to con and to the
     * shown editor.
     */
    public boolean      adrTyp = false;     // false -> 2 Ebenen
                                            // true -> 3 Ebenen
    final static int    STD_BMX_PORT = 1735;        // default port for bmxConnections

    ////////////////////////////////////////////////////////////////////////
    // Konstanten fuer Dialoge
    ////////////////////////////////////////////////////////////////////////
    static final String rcsid = "$Id: BMXEdit.java,v 1.43 2004/12/07 14:28:18 devuser Exp $";

    /**
     * Shared by every dialog; each one opened replaces it, and the dialog buttons hide or dispose
     * whichever is current.
     */
    public MyDialog dialog;
    /**
     * dlg_oben and dlg_unten are reused by all dialogs, so each dialog method empties them before
     * adding its own parts.
     */
    Panel dlg_oben          = new Panel();
    Panel dlg_unten         = new Panel();
    /**
     * Matched by source in actionPerformed, as its label "Erstellen" is no menu command.
     */
    Button dlg_speichern    = new Button("Erstellen");
    Button dlg_abbrechen    = new Button("Abbrechen");
    Button dlg_yes          = new Button("L\u00F6schen");
    Label dlg_type          = new Label("Typ:");
    Label dlg_name          = new Label("Name:");
    Choice dlg_type_choice  = new Choice();
    /**
     * The name typed here is cut to 15 characters when a service is created.
     */
    LimitedTextField dlg_name_textField        = new LimitedTextField("", 20);
    Label dlg_meldung       = new Label();
    
    /**
     * The start text only hints at the format; systemTimeIncoming replaces it with the server's
     * time before the dialog opens.
     */
    TextField dlg_time_textField= new TextField("DD.MM.YYYY HH:MM:SS");
    Button dlg_time_speichern = new Button("Uhrzeit speichern");
    Button dlg_provider_lesen = new Button("Neu lesen");
    
    /**
     * Collects provider names through providerIncoming; its count of unfilled entries decides what
     * "Provider lesen" does.
     */
    Provider provider = new Provider();
    
    ////////////////////////////////////////////////////////////////////////
    // konstruktor
    ////////////////////////////////////////////////////////////////////////
    public BMXEdit(Applet mainRef) {
        
        // GUI erzeugen
        setSize(850, 600);
        // The frame stays hidden here; it is shown and hidden by the surrounding code.
        setTitle("evbeLor - Dienst-Editor");
        this.mainRef = mainRef;
        MyTools.closeByHandleEvent(this);
        setLayout(new BorderLayout());


        menu_dienste.setLabel("Dienste");
        menu_adressen.setLabel("Adressen");
        menu_hilfe.setLabel("Hilfe");
    
        
        menuBar1.add(menu_dienste);
        menuBar1.add(menu_adressen);
        menuBar1.add(menu_hilfe);
        
        // These labels are also the action commands compared as strings in actionPerformed, so
        // renaming an item means changing both places.
        menu_dienste.add(new MenuItem("Neuer Dienst"));
        menu_dienste.add(new MenuItem("Dienst speichern"));
        menu_dienste.add(new MenuItem("Dienst l\u00F6schen"));
        menu_dienste.addSeparator();
        menu_dienste.add(new MenuItem("Dienste neu einlesen"));
        menu_dienste.addSeparator();
        menu_dienste.add(new MenuItem("Uhrzeit einstellen"));
        menu_dienste.addSeparator();
        menu_dienste.add(new MenuItem("Schliessen"));
        
        // The item labels "2 Ebenen" and "3 Ebenen" are the commands that set adrTyp.
        menu_adressen.add("2 Ebenen");
        menu_adressen.add("3 Ebenen");

        menu_hilfe.add(new MenuItem("Hilfe"));
        menu_hilfe.add(new MenuItem("\u00DCber..."));
        
        // Menu commands from all three menus end up in this frame's actionPerformed.
        menu_dienste.addActionListener(this);
        menu_adressen.addActionListener(this);
        menu_hilfe.addActionListener(this);
        setMenuBar(menuBar1);
        
        // Oben: Toolbar und Speichern-Schalter
        add(oben, "North");
        oben.setLayout(new BorderLayout());
        oben.setBackground(SystemColor.menu);
        oben.add(new ToolBar(this), "West");
        oben.add(obenRechts, "East");
        // The button's label equals the menu command "Dienst speichern", so both reach the same
        // save branch.
        obenRechts.add(speichern);
        
        speichern.addActionListener(this);
        
        // Lists service names in objektArray order; a selection change calls itemStateChanged.
        add(elementList, "West");

        // der rest (zentral)
        add(centerGround, "Center");
      centerGround.setLayout(new BorderLayout());
        // centerTop shows the title label element, whose color marks a new, unsaved service in red
        // and a saved one in black.
        centerGround.add(centerTop, "North");
        centerTop.setBackground(SystemColor.menu);
        centerTop.setLayout(new GridLayout(1, 1));
        centerTop.add(element);
        element.setFont(new Font("New Times Roman", Font.BOLD, 15));
        element.setForeground(Color.BLACK);
      // center holds the editor built by showObjekt and is emptied on delete and reload.
      centerGround.add(center, "Center");
        center.setBackground(SystemColor.menu);

        elementList.addItemListener(this);
        // The dialog buttons are reused by every dialog, so they get their listener once, here.
        dlg_speichern.addActionListener(this);
        dlg_abbrechen.addActionListener(this);
        dlg_yes.addActionListener(this);
        dlg_time_speichern.addActionListener(this);
        dlg_provider_lesen.addActionListener(this);

        ///////////////////////////////////////////////////////////////////
        // Init unterstuetzter Elemente
        ///////////////////////////////////////////////////////////////////
        SUPPORTED_ELEMENTS[0] = new SupportedElements();
        // Each libID has four bytes; the first three must match exactly, while the fourth is an
        // upper bound in elementIncoming, so [0,1,2,0] accepts a server type [0,1,2,0] but not
        // [0,1,2,1].
        SUPPORTED_ELEMENTS[0].libID[0] = 0;
        SUPPORTED_ELEMENTS[0].libID[1] = 1;
        SUPPORTED_ELEMENTS[0].libID[2] = 2;
        SUPPORTED_ELEMENTS[0].libID[3] = 0;
        // This name appears in the type choice and lets neuerDienst select a type by name; the
        // byte tuple has to agree with a branch in showObjekt.
        SUPPORTED_ELEMENTS[0].name = "Logikgatter";
        
        SUPPORTED_ELEMENTS[1] = new SupportedElements();
        SUPPORTED_ELEMENTS[1].libID[0] = 0;
        SUPPORTED_ELEMENTS[1].libID[1] = 1;
        SUPPORTED_ELEMENTS[1].libID[2] = 3;
        SUPPORTED_ELEMENTS[1].libID[3] = 0;
        SUPPORTED_ELEMENTS[1].name = "Wochenuhr";
        
        SUPPORTED_ELEMENTS[2] = new SupportedElements();
        SUPPORTED_ELEMENTS[2].libID[0] = 0;
        SUPPORTED_ELEMENTS[2].libID[1] = 2;
        SUPPORTED_ELEMENTS[2].libID[2] = 3;
        SUPPORTED_ELEMENTS[2].libID[3] = 0;
        SUPPORTED_ELEMENTS[2].name = "Jahresuhr";
        
        SUPPORTED_ELEMENTS[3] = new SupportedElements();
        SUPPORTED_ELEMENTS[3].libID[0] = 0;
        SUPPORTED_ELEMENTS[3].libID[1] = 1;
        SUPPORTED_ELEMENTS[3].libID[2] = 4;
        SUPPORTED_ELEMENTS[3].libID[3] = 0;
        SUPPORTED_ELEMENTS[3].name = "SMS";
        
        SUPPORTED_ELEMENTS[4] = new SupportedElements();
        SUPPORTED_ELEMENTS[4].libID[0] = 0;
        SUPPORTED_ELEMENTS[4].libID[1] = 3;
        SUPPORTED_ELEMENTS[4].libID[2] = 2;
        SUPPORTED_ELEMENTS[4].libID[3] = 0;
        SUPPORTED_ELEMENTS[4].name = "Verz\u00F6gerer";
        
        SUPPORTED_ELEMENTS[5] = new SupportedElements();
        SUPPORTED_ELEMENTS[5].libID[0] = 0;
        SUPPORTED_ELEMENTS[5].libID[1] = 2;
        SUPPORTED_ELEMENTS[5].libID[2] = 2;
        SUPPORTED_ELEMENTS[5].libID[3] = 0;
        SUPPORTED_ELEMENTS[5].name = "Treppenhaus";
        
        SUPPORTED_ELEMENTS[6] = new SupportedElements();
        SUPPORTED_ELEMENTS[6].libID[0] = 0;
        SUPPORTED_ELEMENTS[6].libID[1] = 4;
        SUPPORTED_ELEMENTS[6].libID[2] = 2;
        SUPPORTED_ELEMENTS[6].libID[3] = 0;
        SUPPORTED_ELEMENTS[6].name = "Szene";
        
        SUPPORTED_ELEMENTS[7] = new SupportedElements();
        SUPPORTED_ELEMENTS[7].libID[0] = 0;
        SUPPORTED_ELEMENTS[7].libID[1] = 8;
        SUPPORTED_ELEMENTS[7].libID[2] = 2;
        SUPPORTED_ELEMENTS[7].libID[3] = 0;
        SUPPORTED_ELEMENTS[7].name = "Hysterese";
        
        SUPPORTED_ELEMENTS[8] = new SupportedElements();
        SUPPORTED_ELEMENTS[8].libID[0] = 0;
        SUPPORTED_ELEMENTS[8].libID[1] = 1;
        // The third byte here is 0x10, matching the usender branch in showObjekt.
        SUPPORTED_ELEMENTS[8].libID[2] = 0x10;
        SUPPORTED_ELEMENTS[8].libID[3] = 0;
        SUPPORTED_ELEMENTS[8].name = "Anlagenkopplung";

        SUPPORTED_ELEMENTS[9] = new SupportedElements();
        SUPPORTED_ELEMENTS[9].libID[0] = 0;
        SUPPORTED_ELEMENTS[9].libID[1] = 9;
        SUPPORTED_ELEMENTS[9].libID[2] = 2;
        SUPPORTED_ELEMENTS[9].libID[3] = 0;
        SUPPORTED_ELEMENTS[9].name = "Schwellwert";

        SUPPORTED_ELEMENTS[10] = new SupportedElements();
        SUPPORTED_ELEMENTS[10].libID[0] = 0;
        SUPPORTED_ELEMENTS[10].libID[1] = 2;
        SUPPORTED_ELEMENTS[10].libID[2] = 9;
        SUPPORTED_ELEMENTS[10].libID[3] = 0;
        SUPPORTED_ELEMENTS[10].name = "Uhrzeit-Empf\u00E4nger";

        SUPPORTED_ELEMENTS[11] = new SupportedElements();
        SUPPORTED_ELEMENTS[11].libID[0] = 0;
        SUPPORTED_ELEMENTS[11].libID[1] = 3;
        SUPPORTED_ELEMENTS[11].libID[2] = 9;
        SUPPORTED_ELEMENTS[11].libID[3] = 0;
        SUPPORTED_ELEMENTS[11].name = "Datum-Empf\u00E4nger";

        SUPPORTED_ELEMENTS[12] = new SupportedElements();
        SUPPORTED_ELEMENTS[12].libID[0] = 0;
        SUPPORTED_ELEMENTS[12].libID[1] = 3;
        SUPPORTED_ELEMENTS[12].libID[2] = 3;
        SUPPORTED_ELEMENTS[12].libID[3] = 0;
        SUPPORTED_ELEMENTS[12].name = "Uhrzeit-Sender";

        SUPPORTED_ELEMENTS[13] = new SupportedElements();
        SUPPORTED_ELEMENTS[13].libID[0] = 0;
        SUPPORTED_ELEMENTS[13].libID[1] = 4;
        SUPPORTED_ELEMENTS[13].libID[2] = 3;
        SUPPORTED_ELEMENTS[13].libID[3] = 0;
        SUPPORTED_ELEMENTS[13].name = "Datum-Sender";

    }

    /**
     * Returns the static id string of the class.
     */
    public static String getRcsid(){
        return rcsid;
    }

    ////////////////////////////////////////////////////////////////////////
    // evbeLor
    ////////////////////////////////////////////////////////////////////////
    public void init() {
        // Only connects; types, services and other data reach the frame afterwards through its
        // public methods.
        connectToServer();
    }
    
    /**
     * index is read only when showTypeChooser is false, to show one fixed type instead of the
     * choice.
     */
    public void neuerDienst(int index, boolean showTypeChooser) {
        dialog = new MyDialog(this, "Neuer Dienst");
        dialog.setSize(200, 150);
        dialog.setLocation(200, 200);
        dialog.setLayout(new BorderLayout());
        dialog.add(dlg_oben, "North");
        dialog.add(dlg_unten, "Center");
        dlg_oben.removeAll();
        dlg_unten.removeAll();
        dlg_oben.setLayout(new GridLayout(2, 2));
        dlg_oben.add(dlg_type);

        // With the choice hidden, the choice still decides the type read by the create branch, so
        // it is selected by the same name shown in the label.
        if(showTypeChooser)
          dlg_oben.add(dlg_type_choice);
        else {
          Label lbl = new Label(SUPPORTED_ELEMENTS[index].name);
          dlg_oben.add(lbl);
          dlg_type_choice.select(SUPPORTED_ELEMENTS[index].name);
        }
        dlg_oben.add(dlg_name);
        dlg_oben.add(dlg_name_textField);
        dlg_unten.add(dlg_speichern);
        dlg_unten.add(dlg_abbrechen);
        // Clears a name left from the previous dialog, as the text field is shared.
        dlg_name_textField.setText("");
        dialog.validate();
        dialog.show();
    }

    /**
     * Opened by systemTimeIncoming, so the text field already holds the time received from the
     * server.
     */
    public void newSystemTime(){
        dialog = new MyDialog(this, "Uhrzeit einstellen");
        dialog.setSize(300, 125);
        dialog.setLocation(200, 200);
        dialog.setLayout(new BorderLayout());
        dialog.add(dlg_oben, "North");
        dialog.add(dlg_unten, "Center");
        dlg_oben.removeAll();
        dlg_unten.removeAll();
        dlg_oben.setLayout(new GridLayout(1, 2));
        dlg_oben.add(new Label("Neue (lokale) Uhrzeit:"));
        dlg_oben.add(dlg_time_textField);
        dlg_unten.add(dlg_time_speichern);
        dlg_unten.add(dlg_abbrechen);
        dialog.validate();
        dialog.show();
    }

    /**
     * Shows how many provider entries are still unfilled, with a button to read the list again.
     */
    public void showProviderList(){
        dialog = new MyDialog(this, "Provider-Liste");
        dialog.setSize(250, 100);
        dialog.setLocation(200, 200);
        dialog.setLayout(new BorderLayout());
        dialog.add(dlg_oben, "North");
        dialog.add(dlg_unten, "Center");
        dlg_oben.removeAll();
        dlg_unten.removeAll();
        dlg_oben.setLayout(new GridLayout(1, 1));
        dlg_oben.add(new Label("Count: " + provider.getUninitializedCount()));
        dlg_unten.add(dlg_provider_lesen);
        dlg_unten.add(dlg_abbrechen);
        dialog.validate();
        dialog.show();
    }
    
    /**
     * Tests the action command first and the event source second, so a dialog button whose label
     * equals an earlier command would take that command's branch.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Neuer Dienst")) {
          neuerDienst(0, true);
        } else if (e.getActionCommand().equals("Dienst speichern")) {
          // saveData writes to the connection's stream; only a true result turns the title black,
          // so a failed save keeps the red mark.
          if(objektAktuell != null && objektAktuell.saveData(con.getOutputStream())) {
            element.setForeground(Color.BLACK);
          }
        } else if (e.getActionCommand().equals("Dienst l\u00F6schen")) {
          // Needs a shown editor and a list selection; a service created but not yet reloaded has
          // no selection, so nothing is deleted.
          if(objektAktuell == null || elementList.getSelectedIndex() == -1)
            return;

          // Asks for confirmation; the real request is sent from the dlg_yes branch.
          dialog = new MyDialog(this, "Dienst L\u00F6schen");
          dlg_meldung.setText("Dienst wirklich l\u00F6schen?");
          dialog.setSize(200, 120);
          dialog.setLocation(200, 200);
          dialog.setLayout(new BorderLayout());
          dlg_oben.removeAll();
          dlg_unten.removeAll();
          dialog.add(dlg_oben, "North");
          dialog.add(dlg_unten, "South");
          dlg_oben.add(dlg_meldung);
          dlg_unten.add(dlg_yes);
          dlg_unten.add(dlg_abbrechen);

          dialog.show();
        }
        else if (e.getActionCommand().equals("Uhrzeit einstellen")) {
          // Opens no dialog itself; it asks the server, and systemTimeIncoming opens the time
          // dialog with the answer.
          con.getSystem();
        }
        else if (e.getActionCommand().equals("Provider lesen")) {
          // With no unfilled entries the list is requested at once; otherwise the dialog shows the
          // count and offers reading again.
          if(provider.getUninitializedCount()==0){
            con.getProvider();
          }
          else{
            showProviderList();
          }
        } else if (e.getSource().equals(dlg_provider_lesen)) {
          // The list dialog's button reads the provider list again, whatever the count.
          con.getProvider();
          // Disposed rather than hidden, as the next dialog opened replaces the dialog field
          // anyway.
          dialog.dispose();
        } else if (e.getActionCommand().equals("Uhrzeit speichern")){  
          // A text that fails the format test leaves the dialog open and shows an error; a valid
          // one is sent unchanged.
          if(MyTools.validTimeFormat(dlg_time_textField.getText())){
            con.setSystem(dlg_time_textField.getText());
            dialog.dispose();
          }
          else{
            new ErrorDialog(this, "Die Zeit muss folgendes Format haben: \"DD.MM.YYYY HH:MM:SS\"", "Error", 380).show();
          }
        } else if (e.getActionCommand().equals("Schliessen")) {
          try {
            // Close errors are ignored so the window still hides and the close page still opens.
            socket.close();
          } catch (Exception ex) {}
          hide();
          try {
            // Opens close.html from the code base in the browser target "bmxedit".
            mainRef.getAppletContext().showDocument(new  URL(mainRef.getCodeBase()+"close.html"), "bmxedit");
          } catch (MalformedURLException mue) {
            mue.printStackTrace();
          }
        } else if (e.getActionCommand().equals("2 Ebenen")) {
          adrTyp = false;
          // The connection gets the new type first, then the shown editor adapts its address
          // fields.
          con.setAdrTyp(adrTyp);
          if (objektAktuell != null)
            objektAktuell.changeAdressType(adrTyp);
        } else if (e.getActionCommand().equals("3 Ebenen")) {
          adrTyp = true;
          con.setAdrTyp(adrTyp);
          if (objektAktuell != null)
            objektAktuell.changeAdressType(adrTyp);
        } else if (e.getActionCommand().equals("Hilfe")) {
          try {
            // Opens the help index from the code base in the target "hilfe".
            mainRef.getAppletContext().showDocument(new  URL(mainRef.getCodeBase()+"hilfe/index.html"), "hilfe");
          } catch (MalformedURLException mue) {
            mue.printStackTrace();
          }
        } else if (e.getActionCommand().equals("\u00DCber...")) {
            new about(this, about.ZENVERIO, mainRef);
        } else if(e.getSource().equals(dlg_yes)) {
          //Delete
          dialog.hide();
          // The selection is checked again after the dialog closes, since it may have been dropped
          // meanwhile.
          if(elementList.getSelectedIndex() == -1)
            return;

          // Sends code 105 with the libID and name stored for the selected row, which works only
          // while objektArray and elementList are in step.
          con.sendTBMXIndexPaket((byte) 105, objektArray[elementList.getSelectedIndex()].libID, objektArray[elementList.getSelectedIndex()].name);

          // The server's list has changed, so it is read anew and the editor panel and title are
          // cleared.
          getObjekte();
          element.setText("");
          center.removeAll();
          center.validate();
          
        } else if(e.getSource().equals(dlg_speichern)) {
          // Dienst erstellen
          if(!dlg_name_textField.getText().trim().equals("")){
            boolean exists = false;
            byte[] temp_libID = new byte[4];
            // Copies the chosen type's libID so the new service does not share the array stored in
            // LISTED_ELEMENTS.
            System.arraycopy(LISTED_ELEMENTS[dlg_type_choice.getSelectedIndex()].libID, 0, temp_libID, 0, 4);
            // Stops at the first service with the same libID and the same first 15 name
            // characters; "Treppenhaus-Oben" is compared as "Treppenhaus-Obe".
            for(int u=0; u < objektAnzahl && !exists ; u++){
              // An exception for one entry is printed and the search goes on with the next.
              try{
                if(MyTools.compare(objektArray[u].libID, temp_libID)){
                  if(MyTools.byteArrayToString(objektArray[u].name,0,objektArray[u].name.length).equals(dlg_name_textField.getText().substring(0, Math.min(15, dlg_name_textField.getText().length())))){
                    exists = true;
                  }
                }
              }
              catch(Exception ex){
                ex.printStackTrace();
              }
            }

            if(!exists){
                  objPaket temp = new objPaket();
                  temp.libID = temp_libID;
                // Stored names are at most 15 characters, for example an 18-character entry keeps
                // its first 15. The duplicate test above compares these first 15 already.
                if (dlg_name_textField.getText().length()>15) {
                      dlg_name_textField.setText(dlg_name_textField.getText().substring(0,15));
                    }
                    // The name bytes come from the platform's default charset.
                    temp.name = (dlg_name_textField.getText()).getBytes();
                    temp.param = new byte[1];  //Keine Parameter
                    temp.param[0] = 0;
                  // The new service is only shown, in red. It is not added to objektArray or
                  // elementList here, and it reaches the server only through "Dienst speichern".
                  // The list's selection is dropped, so "Dienst l\u00F6schen" finds no stored one.
                  elementList.deselect(elementList.getSelectedIndex());
                  showObjekt(temp, true);
                  dialog.hide();
            }
            else{
              new ErrorDialog(this, "Ein Dienst mit dem Namen besteht bereits", "Error", 270).show();
            }
          }
          else{
            new ErrorDialog(this, "Bitte einen Namen eingeben!", "Error", 270).show();
          }
        } else if(e.getSource().equals(dlg_abbrechen)) {
          // Cancel only hides the current dialog; no request is sent.
          dialog.hide();
        } else if (e.getActionCommand().equals("Dienste neu einlesen")) {
          // Clears the editor and title as well, since the shown service may no longer be in the
          // list read anew.
          getObjekte();
          element.setText("");
          center.removeAll();
          center.validate();
        }
    }

    /**
     * Sends code 102 with the libID and name stored for the newly selected row; the editor itself
     * is built later by showObjekt.
     */
    public void itemStateChanged(ItemEvent e) {
      if(e.getSource().equals(elementList)) {
        con.sendTBMXIndexPaket((byte) 102, objektArray[elementList.getSelectedIndex()].libID, objektArray[elementList.getSelectedIndex()].name);
      }
    }

    /**
     * Old-style event hook: closing the window closes the socket, hides the frame and opens
     * close.html; key events return false and all other events return true.
     */
    public boolean handleEvent(Event e) {
        switch(e.id) {
        case Event.WINDOW_DESTROY: {
            try {
                socket.close();
            } catch (Exception ex) {}

            hide();
            try {
                mainRef.getAppletContext().showDocument(new  URL(mainRef.getCodeBase()+"close.html"), "bmxedit");
            } catch (MalformedURLException mue) {
                mue.printStackTrace();
            }
            return false;
        }
        case Event.KEY_PRESS:
        case Event.KEY_ACTION: {
            return false;
        }
        default: {
            return true;
        }
        }
    }

    /**
     * Connects to the applet code base host on STD_BMX_PORT, starts the connection, then sends the
     * identification, element-type and service requests in that order; any exception shows an
     * error, hides the frame and opens close.html.
     */
    public void connectToServer() {
      if (!connected) {
          try {
              socket = new Socket(mainRef.getCodeBase().getHost(), STD_BMX_PORT);
              con = new Connection(this, socket, adrTyp);
              con.start();
              connected = true;
              con.requestIdentification(0);
              con.getElements();
              con.getObjekte();
          } catch (Exception e) {
              new ErrorDialog(this, "Konnte keine Verbindung mit dem Server herstellen!", "Error", 380).show();
              hide();
              try {
                  mainRef.getAppletContext().showDocument(new  URL(mainRef.getCodeBase()+"close.html"), "bmxedit");
              } catch (MalformedURLException mue) {
                  mue.printStackTrace();
              }
          }
      }
    }

    /**
     * Appends to objektArray and elementList together to keep row i and slot i paired; the name is
     * stored as default-charset bytes.
     */
    public void addObjekt(byte[] libID, String name) {
      objektArray[objektAnzahl] = new objPaket();
      objektArray[objektAnzahl].libID = libID;
      objektArray[objektAnzahl].name = name.getBytes();
      objektAnzahl++;
      elementList.add(name);
    }

    /**
     * Empties center and builds the editor whose libID matches in the first three bytes with a
     * fourth byte of at most 0, for example [0,3,2,0] gives a verz editor; with no match center
     * stays empty while the title text and objektAktuell keep their earlier values.
     */
    public void showObjekt(objPaket item, boolean neu) {
        center.removeAll();
        center.setLayout(new FlowLayout());

        // Red marks a new service not yet saved; a successful save turns it black again.
        if(neu)
          element.setForeground(Color.RED);
        else
          element.setForeground(Color.BLACK);

        if(item.libID[0]==0 && item.libID[1]==1 && item.libID[2]==2 && item.libID[3]<=0x00) {
          objektAktuell = new logikGat(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText("   Bin\u00E4res Logikgatter: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==1 && item.libID[2]==4 && item.libID[3]<=0x00) {
          objektAktuell = new sms(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText("   Short Message: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==1 && item.libID[2]==3 && item.libID[3]<=0x00) {
          objektAktuell = new wuhr(this, item, neu, 0);
          objektAktuell.buildInterface(center);
          element.setText("   Wochenuhr: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==2 && item.libID[2]==3 && item.libID[3]<=0x00) {
          objektAktuell = new juhr(this, item, neu, 0);
          objektAktuell.buildInterface(center);
          element.setText("   Jahresuhr: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==3 && item.libID[2]==2 && item.libID[3]<=0x00) {
          objektAktuell = new verz(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText("   Verz\u00F6gerer: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==2 && item.libID[2]==2 && item.libID[3]<=0x00) {
          objektAktuell = new treppe(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText("   Treppenhausautomat: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==4 && item.libID[2]==2 && item.libID[3]<=0x00) {
          objektAktuell = new szene(this, item, neu, 0);
          objektAktuell.buildInterface(center);
          element.setText("   Lichtszene: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        }  else if(item.libID[0]==0 && item.libID[1]==8 && item.libID[2]==2 && item.libID[3]<=0x00) {
          objektAktuell = new Hysterese(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText("   Hysterese: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==1 && item.libID[2]==0x10 && item.libID[3]<=0x00) {
          objektAktuell = new usender(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText("   Anlagenkopplung: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==9 && item.libID[2]==2 && item.libID[3]<=0x00) {
          objektAktuell = new Hysterese2(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText("   Schwellwert: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==2 && item.libID[2]==9 && item.libID[3]<=0x00) {
          objektAktuell = new Systr(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText(" Uhrzeit-Empf\u00E4nger: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==3 && item.libID[2]==9 && item.libID[3]<=0x00) {
          objektAktuell = new Sysdr(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText(" Datum-Empf\u00E4nger: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==3 && item.libID[2]==3 && item.libID[3]<=0x00) {
          objektAktuell = new Systs(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText(" Uhrzeit-Sender: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        } else if(item.libID[0]==0 && item.libID[1]==4 && item.libID[2]==3 && item.libID[3]<=0x00) {
          objektAktuell = new Sysds(this, item, neu);
          objektAktuell.buildInterface(center);
          element.setText(" Datum-Sender: " + MyTools.byteArrayToString(item.name,0,item.name.length));
        }

        // Lays out center again so the newly added editor components appear.
        center.validate();
    }

    /**
     * Keeps a server type only if a table entry has the same first three bytes and a fourth byte
     * at least as large; a report of [0,2,3,0] matches entry 2, and "Jahresuhr" is added to the
     * choice. Unmatched types are dropped, and the first match ends the search.
     */
    public void elementIncoming(byte[] libID, String name){

      for(int u=0; u < SUPPORTED_ELEMENTS.length; u++){
          if(SUPPORTED_ELEMENTS[u].libID[0]==libID[0] && SUPPORTED_ELEMENTS[u].libID[1]==libID[1] && SUPPORTED_ELEMENTS[u].libID[2]==libID[2]  &&  SUPPORTED_ELEMENTS[u].libID[3]>=libID[3]){
             LISTED_ELEMENTS[elementPos] = new SupportedElements();
             LISTED_ELEMENTS[elementPos].name = name;
             LISTED_ELEMENTS[elementPos].libID = libID;

             dlg_type_choice.add(SUPPORTED_ELEMENTS[u].name);
             elementPos++;
          return;
          }
      }
    }

    /**
     * Puts the server's time into the shared text field, then opens the time dialog with it.
     */
    public void systemTimeIncoming(String date){
      this.dlg_time_textField.setText(date);
      newSystemTime();
    }

    /**
     * Resets the count and empties the list before asking, so the answers through addObjekt refill
     * both from index 0.
     */
    public void getObjekte() {
        // The answers fill the list anew.
        objektAnzahl = 0;
        elementList.removeAll();
        con.getObjekte();
    }

    /**
     * Stores the name at the given index in provider, which feeds the unfilled count shown by
     * showProviderList.
     */
    public void providerIncoming(int index, String name) {
        provider.setItem(index, name);
    }

    /**
     * Returns this window itself as a Frame.
     */
    public Frame getFrame() {
        return this;
    }
}
