/*
 * Holds one placeable object with a fixed source image, a position, a size index and an address
 * string, and shown under the tooltip title "Temperaturschalter". saveData writes a fixed 25-byte
 * record. loadData reads either a versioned layout or an older one, then rebuilds the displayed
 * image from the size index. buildObjektDialog must run before the buttons are used: it stores the
 * dialog that actionPerformed later hides. actionPerformed accepts the edited address and size
 * only if the address validates.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import tools.ErrorDialog;
import tools.MyTools;

import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class tempScha extends objekt implements ActionListener, KeyListener {
    // interne Sachen
    DorsaNia mainRef;
    /**
     * Set by buildObjektDialog; actionPerformed hides it, so it is null until the dialog has been
     * built.
     */
    Dialog mydlg;
    /**
     * Starts empty; while it is blank after trimming, saveData leaves the address bytes of the
     * record at zero.
     */
    String adresse="";

    // dialog
    Panel oben=new Panel();
    Panel unten=new Panel();
    Button speichern=new Button("Speichern");
    Button abbrechen=new Button("Abbrechen");
    TextField adressField=new TextField(25);
    Label adressLabel=new Label("Adresse:");


    //------------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------------
    public tempScha(DorsaNia mainRef, Image originalImage) {
        super();

        this.mainRef=mainRef;

        // Intialisierung der Daten
        this.ypos=0;
        this.xpos=0;
        this.originalImage=originalImage;
        this.imgAktuell= originalImage;
        // Image.getWidth/getHeight return -1 while the dimension is not yet known, so width and
        // height can start as -1.
        this.width=originalImage.getWidth(this);
        this.height=originalImage.getHeight(this);

        // Dialog-Listener
        this.speichern.addActionListener(this);
        this.abbrechen.addActionListener(this);
        // Each key release in the address field triggers keyReleased.
        this.adressField.addKeyListener(this);
    }


    //------------------------------------------------------------------------------
    // getImage
    //------------------------------------------------------------------------------
    public Image getImage() {
        return this.imgAktuell;
    }

    //------------------------------------------------------------------------------
    // saveData
    //------------------------------------------------------------------------------
    public byte[] saveData(int id) {
        // Layout: 0 total length (25), 1 left zero, 2 id, 3 group, 4-5 sub-object length 19 low
        // byte first, 6 format marker, 7 constant, 8 size index, 9-12 positions, 13-24 address.
        // The 19 is the byte count from index 6 to the end (25 - 6).
        byte data[]=new byte[25];
        try {
            // Zero-filling first keeps every byte that is not written below, such as byte 1 and an
            // empty address, at 0.
            MyTools.fill(data,(byte)0);
            // Größe des Objektes
            data[0]=(byte)(25);

            // id
            data[2]=(byte)id;

            // Objektgruppe (ID 8)
            data[3]=(byte)8;

            // Größe des Unterobjektes
            data[4]=(byte)19;
            data[5]=0x00;

            // Kennung des neuen Speicherformats (1)
            data[6]=(byte)1;

            // Konstanter teil
            data[7]=(byte)0;

            // Größe
            data[8]=(byte)size;

            // X-POSITION
            data[9]=(byte)(xpos & 0xFF);
            // Only the low 16 bits of the position are kept, low byte first: xpos 300 (0x012C)
            // gives 0x2C, 0x01.
            data[10]=(byte)((xpos & 0xFF00)>>8);

            // Y-POSITION
            data[11]=(byte)(ypos & 0xFF);
            data[12]=(byte)((ypos & 0xFF00)>>8);

            if ( ! this.adresse.trim().equals("")){
                // Exactly 12 bytes are copied into indices 13..24. If stringToByte returns fewer,
                // arraycopy throws and the catch below runs.
                System.arraycopy(MyTools.stringToByte(this.adresse),0,data,13,12);
            }
        } catch (Exception e){
            // Any exception only shows the error dialog; the array is still returned with whatever
            // had been written.
            ErrorDialog err= new ErrorDialog(this,"Ein Fehler ist aufgetreten (Errorcode: 1020)", "Error",300);
            err.show();
        }
        return  data;
    }


    //------------------------------------------------------------------------------
    // newAdrTyp
    //------------------------------------------------------------------------------
    public void newAdrTyp(){
        try {
            // Re-reads the address through its byte form using the current mainRef.adrTyp. On an
            // exception the assignment is skipped and adresse keeps its old value.
            this.adresse=MyTools.getAdresse(MyTools.stringToByte(adresse),mainRef.adrTyp);
        } catch (Exception ex){
            ;// kann nicht sein String wurde eingetragen
        }
    }


    //------------------------------------------------------------------------------
    // loadData
    //------------------------------------------------------------------------------
    public void loadData(byte data[])  {
        // Stays 0 for arrays shorter than 19 bytes, which selects the old layout. A record written
        // by saveData, read from its byte 6, starts with 1, 0, giving version 1.
        int version=0;

        // Version ermitteln
        if (data.length >=19)
            version = data[0] | (data[1]<<8);

        if (version>0) {
            // The offsets here are saveData's offsets minus six: size at 2, x at 3-4, y at 5-6,
            // address from 7.
            size=data[2];
            xpos = (data[3]&0xFF)        | ((data[4]&0xFF)<<8);
            ypos = (data[5]&0xFF)        | ((data[6]&0xFF)<<8);
            adresse=MyTools.getAdresse(data,7,mainRef.adrTyp);

        } else { // alte variante der datenspeicherung
            // The old layout carries no size byte, so size is fixed at 1. Position starts at byte
            // 0 and the address at byte 4.
            this.size=1;

            this.xpos = (data[0]&0xFF)        | ((data[1]&0xFF)<<8);
            this.ypos = (data[2]&0xFF)        | ((data[3]&0xFF)<<8);
            this.adresse =MyTools.getAdresse(data,4,mainRef.adrTyp);
        }
        // Runs after either branch, so the displayed image always matches the loaded size index.
        this.imgAktuell=scaleImage(originalImage,size);
    }


    //------------------------------------------------------------------------------
    // buildObjektDialog
    //------------------------------------------------------------------------------
    public void buildObjektDialog(Dialog mydlg){
        this.mydlg=mydlg;
        // These locals shadow the fields of the same name, so each call builds fresh panels.
        Panel oben=new Panel();
        Panel unten=new Panel();
        mydlg.setSize(230,130);
        mydlg.setLocation(MyTools.getCenteredPosition(mainRef,mydlg));
        mydlg.setLayout(new BorderLayout());
        mydlg.add(oben,BorderLayout.NORTH);
        mydlg.add(unten,BorderLayout.SOUTH);

        // Two rows of label and input: address, then icon size.
        oben.setLayout(new GridLayout(2,2));
        oben.add(new Label("Adresse:"));
        oben.add(adressField);
        adressField.setText(adresse);

        oben.add(iconSize);
        oben.add(iconSizeChoice);
        // size doubles as the index into iconSizeChoice; actionPerformed reads getSelectedIndex
        // back into it.
        iconSizeChoice.select(size);

        unten.add(speichern);
        unten.add(abbrechen);
    }


    //------------------------------------------------------------------------------
    // actionPerformed
    //------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent evt) {
        // An AWT Button's action command defaults to its label, so the button labels decide which
        // branch runs.
        if (evt.getActionCommand().equals("Abbrechen")) {
            mydlg.hide();
        } else if (evt.getActionCommand().equals("Speichern")) {
            // On an invalid address nothing is changed and the dialog stays open; only the error
            // dialog appears.
            if (MyTools.validStringAdresse(adressField.getText()) ) {
                this.adresse=adressField.getText();
                this.size=iconSizeChoice.getSelectedIndex();
                // The image is rebuilt from the unscaled original each time, not from the previous
                // result.
                this.imgAktuell=scaleImage(originalImage,size);
                mydlg.hide();
            } else {
                ErrorDialog err= new ErrorDialog(this,"Adressangabe fehlerhaft", "Error",300);
                err.show();
            }
        }
    }


    //------------------------------------------------------------------------------
    // keyReleased
    //------------------------------------------------------------------------------
    public void keyReleased(KeyEvent evt) {
        // Called after every key release with the space and "/" strings and the address field.
        replaceChar(" ","/", adressField);
    }

    //------------------------------------------------------------------------------
    // keyPressend, keyTyped
    //------------------------------------------------------------------------------
    public void keyPressed(KeyEvent evt) { }
    public void keyTyped(KeyEvent evt) { }


    //------------------------------------------------------------------------------
    // initiateToolTip
    //------------------------------------------------------------------------------
    public void initiateToolTip(ToolTip toolTip){
        Vector ttipValues=new Vector();
        // The tooltip has a single line, the current address.
        ttipValues.add("Adresse "+this.adresse);
        // Werte initialisieren
        toolTip.setTitle("Temperaturschalter");
        toolTip.setTooltip(ttipValues);
    }





}
