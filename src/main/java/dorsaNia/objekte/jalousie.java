/*
 * Represents a blind icon carrying three address strings (movement, slats, wind guard), a
 * direction-reversal flag, a position and an icon size. saveData packs them into a 50-byte record,
 * and loadData reads them back from a versioned or legacy layout and then rescales imgAktuell. The
 * dialog built in buildObjektDialog edits the same fields. Only the Speichern action copies them
 * back, after validation, while Abbrechen just hides the dialog. newAdrTyp re-encodes all three
 * addresses when the main window's address type changes, and keyReleased handles typing in each
 * address field.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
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

public class jalousie extends objekt implements ActionListener,KeyListener{

    DorsaNia mainRef;
    Dialog mydlg;
    String adresse1="";
    String adresse2="";
    String adresse3="";
    /**
     * The dialog keeps this reversal flag at 0 or 1. Loaded records may hold any byte here, and
     * any value above 0 ticks the checkbox.
     */
    int invert=0;

    Panel oben=new Panel();
    Panel unten=new Panel();

    Button speichern=new Button("Speichern");
    Button abbrechen=new Button("Abbrechen");

    // Komponenten des Hinzufuegen-Dialogs

    TextField adress1Field=new TextField(25);
    TextField adress2Field=new TextField(25);
    TextField adress3Field=new TextField(25);
    Label adress1Label=new Label("Bewegung:");
    Label adress2Label=new Label("Lamellen:");
    Label adress3Label=new Label("Windw\u00E4chter:");
    Label invertLabel=new Label("Richtungsumkehr:");
    Checkbox invertCheckbox=new Checkbox();

    /**
     * Starts at the origin with the unscaled image and registers for key events on all three
     * address fields, which keyReleased tells apart by source.
     */
    public jalousie(DorsaNia mainRef,Image originalImage){
        this.mainRef=mainRef;
        this.ypos=0;
        this.xpos=0;
        this.originalImage=originalImage;
        imgAktuell=originalImage;
        this.width=originalImage.getWidth(this);
        this.height=originalImage.getHeight(this);
        speichern.addActionListener(this);
        abbrechen.addActionListener(this);

        adress1Field.addKeyListener(this);
    adress2Field.addKeyListener(this);
    adress3Field.addKeyListener(this);
    }

    public Image getImage(){
        return imgAktuell;
    }

    /**
     * After the fixed header, size goes to byte 8, x to bytes 9-10 and y to bytes 11-12, each low
     * byte first. The flag goes to byte 13, followed by three 12-byte address slots at 14, 26 and
     * 38, the last ending exactly at index 49.
     */
    public byte[] saveData(int i){
        byte[] t;
        t=new byte[50];
        try{
            MyTools.fill(t, (byte)0);
            t[0]=(byte)50;
            t[2]=(byte)i;
            t[3]=(byte)0x04;
            t[4]=(byte)0x2c;
            t[5]=(byte)0x00;
            t[6]=(byte)0x01;
            t[7]=(byte)0x00;
            t[8]=(byte)size;
            t[9]=(byte) (xpos & 0xff);
            t[10]=(byte) ((xpos & 0xff00)>>8);
            t[11]=(byte) (ypos & 0xff);
            t[12]=(byte) ((ypos & 0xff00)>>8);
            t[13]=(byte) invert;

                 // Each empty address leaves its slot zero, which is how an unused wind-guard
                 // address is written. A byte array shorter than 12 makes arraycopy throw and the
                 // catch shows error 4020; address slots not yet copied stay zero in the returned
                 // record.
                 if (!adresse1.trim().equals("")){
                System.arraycopy(MyTools.stringToByte(adresse1), 0, t, 14, 12);
            }
            if (!adresse2.trim().equals("")){
                System.arraycopy(MyTools.stringToByte(adresse2), 0, t, 26, 12);
            }
            if (!adresse3.trim().equals("")){
                System.arraycopy(MyTools.stringToByte(adresse3), 0, t, 38, 12);
            }
        } catch (Exception e){
            ErrorDialog ed=new ErrorDialog(this,"Ein Fehler ist aufgetreten (Errorcode: 4020)","Error",300);
            ed.show();
        }

        return t;

    }

    /**
     * Converts the addresses in order inside one try. A failure on one of them is swallowed, the
     * earlier ones stay converted and the later ones stay unchanged.
     */
    public void newAdrTyp(){
        try {
            adresse1=MyTools.getAdresse(MyTools.stringToByte(adresse1), mainRef.adrTyp);
            adresse2=MyTools.getAdresse(MyTools.stringToByte(adresse2), mainRef.adrTyp);
            adresse3=MyTools.getAdresse(MyTools.stringToByte(adresse3), mainRef.adrTyp);
        } catch (Exception ae){}
    }

    /**
     * The version word is read only from records of at least 43 bytes, and bytes 0 and 1 are not
     * masked, so a first byte of 0x80 or more yields a negative version and the legacy layout.
     * Versioned records keep size at 2, position at 3 to 6, the flag at 7 and addresses at 8, 20
     * and 32. Legacy records have no size byte, so size is forced to 1 and every later offset
     * moves back by three.
     */
    public void loadData(byte[] data){
         int version=0;
        if (data.length>=43){
            version=data[0] | data[1]<<8;
        }

        if (version>0){
                  size=data[2];
            xpos=((data[4]&0xff)<<8) | (data[3]&0xff);
            ypos=((data[6]&0xff)<<8) | (data[5]&0xff);
            invert=data[7];

              adresse1=MyTools.getAdresse(data,8,mainRef.adrTyp);
            adresse2=MyTools.getAdresse(data,20,mainRef.adrTyp);
            adresse3=MyTools.getAdresse(data,32,mainRef.adrTyp);
         } else {
           size=1;
            xpos=((data[1]&0xff)<<8) | (data[0]&0xff);
            ypos=((data[3]&0xff)<<8) | (data[2]&0xff);
            invert=data[4];

              adresse1=MyTools.getAdresse(data,5,mainRef.adrTyp);
            adresse2=MyTools.getAdresse(data,17,mainRef.adrTyp);
            adresse3=MyTools.getAdresse(data,29,mainRef.adrTyp);
    }
    imgAktuell=scaleImage(originalImage,size);
    }

    /**
     * Builds five rows: three addresses, the reversal flag and the inherited size choice, each
     * beside its label. The controls are preset from the object's current values, so Abbrechen
     * leaves the object as it was.
     */
    public void buildObjektDialog(Dialog dlg){
        mydlg=dlg;
        mydlg.setSize(230,210);
        mydlg.setLocation(MyTools.getCenteredPosition(mainRef, mydlg));
        mydlg.setLayout(new BorderLayout());
        mydlg.add(oben,BorderLayout.NORTH);

        mydlg.add(unten,BorderLayout.SOUTH);
        oben.setLayout(new GridLayout(5,2));

          oben.add(adress1Label);
        oben.add(adress1Field);
        adress1Field.setText(adresse1);
        oben.add(adress2Label);
        oben.add(adress2Field);
        adress2Field.setText(adresse2);
        oben.add(adress3Label);
        oben.add(adress3Field);
        adress3Field.setText(adresse3);
        oben.add(invertLabel);
        oben.add(invertCheckbox);
        if (invert>0) invertCheckbox.setState(true);
        else invertCheckbox.setState(false);
        oben.add(iconSize);
        oben.add(iconSizeChoice);
        iconSizeChoice.select(size);
        unten.add(speichern);
        unten.add(abbrechen);
    }

    public void actionPerformed(ActionEvent ae){
        if (ae.getActionCommand().equals("Abbrechen")){
            mydlg.hide();
        } else
        if (ae.getActionCommand().equals("Speichern")){
            // The movement and slat addresses are validated; the wind-guard address may be empty,
            // else it is validated too.
            if (MyTools.validStringAdresse(adress1Field.getText()) && MyTools.validStringAdresse(adress2Field.getText())
                    && (adress3Field.getText().trim().equals("") || MyTools.validStringAdresse(adress3Field.getText()))){
                adresse1=adress1Field.getText();
                adresse2=adress2Field.getText();
                adresse3=adress3Field.getText();

                // Maps the checkbox back to the 0/1 flag that saveData writes into byte 13.
                if (invertCheckbox.getState()) invert=1;
                else invert=0;
                // Size is the selected index of the inherited choice, and the image is rescaled
                // before the dialog is hidden.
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
     * All three fields share this listener. The source check sends only the field that received
     * the key to replaceChar with a space and a slash.
     */
    public void keyReleased(KeyEvent ke){
        if (ke.getSource().equals(adress1Field)){
            replaceChar(" ","/",adress1Field);
        }
        if (ke.getSource().equals(adress2Field)){
            replaceChar(" ","/",adress2Field);
        }
        if (ke.getSource().equals(adress3Field)){
            replaceChar(" ","/",adress3Field);
        }
    }
    public void keyTyped(KeyEvent ke){
    }

    /**
     * Lists all three addresses in the tooltip, including an empty wind-guard address.
     */
    public void initiateToolTip(ToolTip t){
        Vector v=new Vector();
        v.add("Move: "+adresse1);
        v.add("Step: "+adresse2);
        v.add("Windw\u00E4chter: "+adresse3);
        t.setTitle("Jalousie");
        t.setTooltip(v);
    }

}
