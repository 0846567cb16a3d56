/*
 * Represents a dimmer icon on the plan that holds one address string, a position and an icon size,
 * and moves them to and from a fixed binary record. saveData writes a 25-byte record. loadData
 * reads either a versioned or a legacy layout and then rescales imgAktuell. buildObjektDialog
 * fills the given dialog with the address field and the inherited size choice. The Speichern
 * handler validates the address before copying the field values back into the object, and
 * keyReleased passes the typed text on for normalising. newAdrTyp rewrites the stored address when
 * the main window's address type changes.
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

public class dimmer extends dorsaNia.objekte.objekt implements ActionListener,KeyListener{

    DorsaNia mainRef;
    Dialog mydlg;
    String adresse="";

    Panel oben=new Panel();
    Panel unten=new Panel();

    Button speichern=new Button("Speichern");
    Button abbrechen=new Button("Abbrechen");

    // Komponenten des Hinzufuegen-Dialogs

    TextField adressField=new TextField(25);
    Label adressLabel=new Label("Wert-Adresse (EIS 6):");

    /**
     * Starts at the origin with the unscaled image. Width and height are read with this object as
     * observer, so they are -1 if the image has not finished loading.
     */
    public dimmer(DorsaNia mainRef,Image originalImage){
        this.mainRef=mainRef;
        this.ypos=0;
        this.xpos=0;
        this.originalImage=originalImage;
        imgAktuell=originalImage;
        this.width=originalImage.getWidth(this);
        this.height=originalImage.getHeight(this);
        speichern.addActionListener(this);
        abbrechen.addActionListener(this);

        adressField.addKeyListener(this);
    }

    public Image getImage(){
        return imgAktuell;
    }

    /**
     * Builds a 25-byte record whose first byte repeats its length and whose byte 2 holds i. Bytes
     * 3 to 7 are fixed, size goes into byte 8, and each coordinate is split low byte first: xpos
     * 300 (0x012C) gives t[9]=0x2C and t[10]=0x01.
     */
    public byte[] saveData(int i){
        byte[] t;
        t=new byte[25];
        try{
            MyTools.fill(t, (byte)0);
            t[0]=(byte)25;
            t[2]=(byte)i;
            t[3]=(byte)0x03;
            t[4]=(byte)0x13;
            t[5]=(byte)0x00;
            t[6]=(byte)0x01;
            t[7]=(byte)0x00;
            t[8]=(byte)size;
            t[9]=(byte) (xpos & 0xff);
            t[10]=(byte) ((xpos & 0xff00)>>8);
            t[11]=(byte) (ypos & 0xff);
            t[12]=(byte) ((ypos & 0xff00)>>8);
            // An empty address leaves bytes 13 to 24 zero. Otherwise exactly 12 bytes are copied,
            // ending at the last index. If stringToByte returns fewer bytes, arraycopy throws, the
            // catch shows error 3020, and the partly filled array is still returned.
            if (!adresse.trim().equals("")){
                System.arraycopy(MyTools.stringToByte(adresse), 0, t, 13, 12);
            }
        } catch (Exception e){
            e.printStackTrace();
            ErrorDialog ed=new ErrorDialog(this,"Ein Fehler ist aufgetreten (Errorcode: 3020)","Error",300);
            ed.show();
        }

        return t;

    }

    /**
     * Re-encodes the address for mainRef.adrTyp by round-tripping it through bytes. Any failure is
     * swallowed and the old string stays.
     */
    public void newAdrTyp(){
        try {
            adresse=MyTools.getAdresse(MyTools.stringToByte(adresse), mainRef.adrTyp);
        } catch (Exception ae){}
    }


    /**
     * Bytes 0 and 1 are read as a version only when at least 19 bytes arrive. They are not masked,
     * so a first byte of 0x80 or more gives a negative version and the legacy branch. The
     * versioned layout keeps size at 2, coordinates low byte first at 3 to 6 and the address from
     * 7. The legacy layout has no size byte, forces size 1 and starts at 0.
     */
    public void loadData(byte[] data){
        int version=0;
        if (data.length>=19){
            version=data[0] | data[1]<<8;
        }

        if (version>0){
            size=data[2];
            xpos=((data[4]&0xff)<<8) | (data[3]&0xff);
            ypos=((data[6]&0xff)<<8) | (data[5]&0xff);

            adresse=MyTools.getAdresse(data,7,mainRef.adrTyp);
        } else {
            size=1;
            xpos=((data[1]&0xff)<<8) | (data[0]&0xff);
            ypos=((data[3]&0xff)<<8) | (data[2]&0xff);
            adresse=MyTools.getAdresse(data,4,mainRef.adrTyp);
        }
        // Rescales after every load so the shown image matches the loaded size.
        imgAktuell=scaleImage(originalImage,size);
    }

    public void buildObjektDialog(Dialog dlg){
        mydlg=dlg;
        mydlg.setSize(230,130);
        mydlg.setLocation(MyTools.getCenteredPosition(mainRef, mydlg));
        mydlg.setLayout(new BorderLayout());
        mydlg.add(oben,BorderLayout.NORTH);
        mydlg.add(unten,BorderLayout.SOUTH);
        oben.setLayout(new GridLayout(2,2));
        oben.add(adressLabel);
        oben.add(adressField);
        adressField.setText(adresse);
        oben.add(iconSize);
        oben.add(iconSizeChoice);
        iconSizeChoice.select(size);

        unten.add(speichern);
        unten.add(abbrechen);
    }

    /**
     * Buttons are told apart by action command, which in AWT defaults to the button label, so this
     * match depends on the button texts. An invalid address leaves every field unchanged and keeps
     * the dialog open.
     */
    public void actionPerformed(ActionEvent ae){
        if (ae.getActionCommand().equals("Abbrechen")){
            mydlg.hide();
        } else
        if (ae.getActionCommand().equals("Speichern")){
            if (MyTools.validStringAdresse(adressField.getText())){
                adresse=adressField.getText();
                size=iconSizeChoice.getSelectedIndex();
                imgAktuell=scaleImage(originalImage,size);
                mydlg.hide();
            } else {
                ErrorDialog ed=new ErrorDialog(this,"Adressangabe fehlerhaft","Error",300);
                ed.show();
            }
        }
    }

    public void keyPressed(KeyEvent ke){
    }
    /**
     * Only the address field is registered, so no source check is needed. After each key release
     * the field goes to the inherited replaceChar with a space and a slash.
     */
    public void keyReleased(KeyEvent ke){
         replaceChar(" ","/",adressField);
    }
    public void keyTyped(KeyEvent ke){
    }

    public void initiateToolTip(ToolTip t){
        Vector v=new Vector();
        v.add("Adresse: "+adresse);
        t.setTitle("Dimmer");
        t.setTooltip(v);
    }

}
