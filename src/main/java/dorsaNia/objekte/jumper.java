/*
 * Represents a page jumper: an icon that carries a target page index and a short text label drawn
 * onto its image. drawImage composes the image lazily from the base image, the size factor and the
 * label, and it is redrawn after each save from the dialog. saveData and loadData move position,
 * size, page and label through a 28-byte record or a versioned or legacy input layout. The dialog
 * lists the main window's page names behind an empty first entry, so page 0 means no target and
 * page n names the n-th page.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import tools.ErrorDialog;
import tools.MyTools;

import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class jumper extends dorsaNia.objekte.objekt implements ActionListener, ItemListener{

    Dialog mydlg;
    public String label="Jumper";
    DorsaNia mainRef;
    Graphics g;
    /**
     * Unscaled source image. drawImage scales from it every time, so repeated resizing does not
     * compound.
     */
    Image baseImg;

    /**
     * Index into pageChoice, where 0 is the empty entry. It is stored as one byte, so values above
     * 255 do not survive saving.
     */
    private int page=0;

    // Komponenten des Hinzufuegen-Dialogs
    Panel oben=new Panel();
    Panel unten=new Panel();

    Label pageLabel=new Label("Seite");
    Label labelLabel=new Label("Bezeichnung");
    Choice pageChoice=new Choice();
    TextField labelField=new TextField(25);

    Button speichern=new Button("Speichern");
    Button abbrechen=new Button("Abbrechen");


    public jumper(DorsaNia mainRef,Image i){
        this.mainRef=mainRef;
        baseImg=i;
        originalImage=i;

        speichern.addActionListener(this);
        abbrechen.addActionListener(this);
        width=baseImg.getWidth(this);
        height=baseImg.getHeight(this);
        pageChoice.addItemListener(this);
    }

    /**
     * Draws the image on first request only. loadData does not redraw, so an existing image keeps
     * its old label and size until drawImage runs again.
     */
    public Image getImage(){
        if (imgAktuell==null)drawImage();
        return imgAktuell;
    }

    /**
     * Scales the base image by the size factor; for example, a factor of 1.5 turns the 12-point
     * font into 18 and the text origin (20,14) into (30,21). The canvas is filled red before
     * drawing, and red is the colour then handed to makeColorTransparent.
     */
    public void drawImage(){

        double sizeFactor = MyTools.getSizeFactor(size);

        width = (int)(baseImg.getWidth(this) * sizeFactor);
        height = (int)(baseImg.getHeight(this) * sizeFactor);
        Font f=new Font("Times Roman",Font.BOLD,(int)(12 * sizeFactor));
        getFontMetrics(f);
        imgAktuell=mainRef.createImage(width,height);
        g=imgAktuell.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0,0,width,height);
        g.drawImage(baseImg,0,0,width,height,this);
        g.setColor(new Color(80,80,80));
        g.setFont(f);
        g.drawString(label,(int)(20 * sizeFactor),(int)(14 * sizeFactor));
        g.dispose();
        imgAktuell = MyTools.makeColorTransparent(imgAktuell, Color.red);
    }


    /**
    *  Hier werden die Daten fuer den Export generiert.
    */
    public byte[] saveData(int i){
        byte[] t;
        t=new byte[28];
        try{
            MyTools.fill(t, (byte)0); // Array nullen
            t[0]=(byte)28; // Daten total
            t[2]=(byte)i;
            t[3]=(byte)0x0c; // special actor page jumper
            t[4]=(byte)0x16; // special actor page jumper
            t[5]=(byte)0x00;
            t[6]=(byte)0x01;
            t[7]=(byte)0x00;
            t[8]=(byte)size; // hat KEIN Doppelbyte
            t[9]=(byte) (xpos & 0xff); // X-Position
            t[10]=(byte) ((xpos & 0xff00)>>8); // 2-te Byte X-Position
            t[11]=(byte) (ypos & 0xff); // Y-Position
            t[12]=(byte) ((ypos & 0xff00)>>8); // 2-te Byte Y-Position
            t[13]=(byte) page; // Zielseite
            // Latin-1 gives one byte per character, so label.length() bytes are copied from index
            // 14. The 28-byte array therefore holds at most 14 characters, matching the cut in
            // actionPerformed. A longer label, such as a 15-character one from loadData, makes
            // arraycopy throw into the error dialog.
            System.arraycopy(label.getBytes("8859_1"), 0, t, 14, label.length());
        } catch (Exception e){
            e.printStackTrace();
            ErrorDialog ed=new ErrorDialog(this,"Ein Fehler ist aufgetreten (Errorcode: 11020)","Error",300);
            ed.show();
        }

        return t;
    }

    /**
     * Records of at least 22 bytes carry an unmasked version word, so a first byte of 0x80 or more
     * still selects the legacy layout. The versioned layout has size at 2, position at 3 to 6,
     * page at 7 and the label from 8. The legacy layout forces size 1 and has position at 0 to 3,
     * page at 4 and the label from 5. The label is read as 15 bytes in both layouts.
     */
    public void loadData(byte[] data){
        int version=0;
        if (data.length>=22){
            version=data[0] | data[1]<<8;
        }

        if (version>0){
            size=data[2];
            xpos=((data[4]&0xff)<<8) | (data[3]&0xff);
            ypos=((data[6]&0xff)<<8) | (data[5]&0xff);
            page=data[7]&0xff;
            label=MyTools.byteArrayToString(data, 8, 15);
        } else {
            size=1;
            xpos=((data[1]&0xff)<<8) | (data[0]&0xff);
            ypos=((data[3]&0xff)<<8) | (data[2]&0xff);
            page=data[4]&0xff;
            label=MyTools.byteArrayToString(data, 5, 15);
        }
    }

    /**
     * Rebuilds the page list on every opening so it follows the main window's current pages. The
     * empty first entry shifts every page name up by one index.
     */
    public void buildObjektDialog(Dialog dlg){
        int i;
        pageChoice.removeAll();
        String pages[]=mainRef.getSeitenNamen();
        mydlg=dlg;
        mydlg.setSize(250,170);
        mydlg.setLocation(MyTools.getCenteredPosition(mainRef, mydlg));
        mydlg.setLayout(new BorderLayout());
        mydlg.add(oben,BorderLayout.NORTH);
        mydlg.add(unten,BorderLayout.CENTER);
        oben.setLayout(new GridLayout(4,2));
        oben.add(pageLabel);
        oben.add(pageChoice);
        oben.add(labelLabel);
        oben.add(labelField);
        labelField.setText(label);
        pageChoice.add("");
        for (i=0; i<pages.length;i++){
            pageChoice.add(pages[i]);
        }
        // select throws for an index past the last entry, for example a stored page 5 when only
        // three pages exist. The exception is ignored, and the choice stays on the empty first
        // entry.
        try{
            pageChoice.select(page);
        } catch (Exception e){
        }
        oben.add(iconSize);
        oben.add(iconSizeChoice);
        iconSizeChoice.select(size);
        unten.add(speichern);
        unten.add(abbrechen);
    }

    public int getPage(){
        return page;
    }

    public void setPage(int p){
        page=p;
}

    /**
     * Picking a page proposes its name as the label, and picking the empty entry restores the
     * default Jumper text.
     */
    public void itemStateChanged(ItemEvent e){
        if (e.getSource().equals(pageChoice)){
            if (pageChoice.getSelectedIndex() == 0){
                labelField.setText("Jumper");
            } else {
                labelField.setText(pageChoice.getSelectedItem());
            }
        }
    }

    /**
     * Page 0 always saves the default label, whatever was typed, and other labels are cut to 14
     * characters to fit the record. The dialog is hidden before size is read and the image is
     * redrawn, and zfRepaint is then called on the main window. Any exception shows an error
     * dialog.
     */
    public void actionPerformed(ActionEvent ae){
        if (ae.getActionCommand().equals("Abbrechen")){
            mydlg.hide();
        } else
        if (ae.getActionCommand().equals("Speichern")){
            try {
                page=pageChoice.getSelectedIndex();
                if (page == 0){
                    label="Jumper";
                } else {
                    label=labelField.getText();
                    if (label.length() > 14){
                        label=label.substring(0,14);
                    }
                }
                mydlg.hide();

                size=iconSizeChoice.getSelectedIndex();
                drawImage();
                mainRef.zfRepaint();
            } catch (Exception aioobe){
                ErrorDialog ed=new ErrorDialog(this,"Portangabe fehlerhaft","Error",300);
                ed.show();
            }
        }
    }

    /**
     * Matches the value written to byte 3 of the saved record.
     */
    public int getObjektTyp(){
        return 12;
    }

     public void initiateToolTip(ToolTip t){
        Vector v=new Vector();
        // Shows the page index rather than the page name.
        v.add("Seite "+page);
        t.setTitle("Jumper");
        t.setTooltip(v);
    }

}
