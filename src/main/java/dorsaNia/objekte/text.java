/*
 * Renders a text string as an image with a chosen font style, point size and colour. The
 * background colour is derived from the text colour and handed to makeColorTransparent. saveData
 * and loadData convert the settings to and from a little-endian byte record. The dialog edits
 * text, style, size and colour. The colour list, the three RGB fields and a preview panel are kept
 * in step, and the preview panel's background is the colour that actionPerformed finally stores.
 * getImage draws lazily on first use, and actionPerformed redraws after a save.
 */
package dorsaNia.objekte;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import tools.ErrorDialog;
import tools.MyTools;

import dorsaNia.ToolTip;
import dorsaNia.DorsaNia;

public class text extends objekt implements ActionListener,KeyListener,ItemListener {
    // interne Sachen
    Dialog mydlg;


    //einstellungen
    public String text="Text";
    /**
     * Index into typselect, used directly as the Font style: Font.PLAIN 0, BOLD 1, ITALIC 2,
     * BOLD|ITALIC 3 match the list order.
     */
    public int typ=0;// Normal
    /**
     * Point size, saved as a single signed byte: 200 is stored as -56 and read back as -56.
     */
    public int size=20;
    DorsaNia mainRef;
    /**
     * ARGB int, defaulting to opaque black. Only its lower three bytes are saved.
     */
    int color=0xFF000000;

    // dialog
    Panel oben=new Panel();
    Panel unten=new Panel();
    TextField textfield=new TextField(25);
    Choice typselect=new Choice();
    /**
     * Holds the size as text; it is parsed only when Speichern is pressed.
     */
    TextField grösse=new TextField(25);
    Button speichern=new Button("Speichern");
    Button abbrechen=new Button("Abbrechen");
    Label textLabel=new Label("Text:");
    Label typLabel=new Label("Typ:");
    Label sizeLabel=new Label("Grösse:");

    Label dlgRed=new Label("Rot");
    Label dlgGreen=new Label("Grün");
    Label dlgBlue=new Label("Blue");
    Label dlgColor=new Label("Farbe");

    /**
     * Index 0 is the user-defined entry. The positions of the named colours are the indexes
     * exchanged with MyTools.getIndexByColor and getColorByIndex.
     */
    Choice dlgColorSelect=new Choice();
    TextField dlgRedField=new TextField(12);
    TextField dlgGreenField=new TextField(12);
    TextField dlgBlueField=new TextField(12);

    /**
     * Its background is the working colour of the dialog; actionPerformed reads the colour to save
     * from here.
     */
    Panel dlgColorPanel=new Panel();


    //------------------------------------------------------------------------------
    //Constructor
    //------------------------------------------------------------------------------
    public text(DorsaNia mainRef) {
        super();
        this.mainRef=mainRef;
        // Added in style order, so typselect.select(typ) and getSelectedIndex map directly to typ.
        typselect.add("Normal");
        typselect.add("Bold");
        typselect.add("Italic");
        typselect.add("Bold/Italic");

        // Dialog-Listener
        this.speichern.addActionListener(this);
        this.abbrechen.addActionListener(this);
        dlgRedField.addKeyListener(this);
        dlgGreenField.addKeyListener(this);
        dlgBlueField.addKeyListener(this);
        dlgColorSelect.addItemListener(this);

        dlgColorSelect.add("Benutzerdefiniert");
        dlgColorSelect.add("clBlack");
        dlgColorSelect.add("clMaroon");
        dlgColorSelect.add("clGreen");
        dlgColorSelect.add("clOlive");
        dlgColorSelect.add("clNavy");
        dlgColorSelect.add("clPurple");
        dlgColorSelect.add("clTeal");
        dlgColorSelect.add("clGray");
        dlgColorSelect.add("clSilver");
        dlgColorSelect.add("clRed");
        dlgColorSelect.add("clLime");
        dlgColorSelect.add("clYellow");
        dlgColorSelect.add("clBlue");
        dlgColorSelect.add("clFuchsia");
        dlgColorSelect.add("clAqua");
        dlgColorSelect.add("clWhite");
    }

    //------------------------------------------------------------------------------
    // getImage
    //------------------------------------------------------------------------------
    public Image getImage(){
        // Draws only while imgAktuell is null; loadData does not reset it, so after a load the
        // image is drawn on the next call only if none existed yet.
        if (this.imgAktuell==null) drawImage();
        return this.imgAktuell;
    }

    //------------------------------------------------------------------------------
    // drawImage
    //------------------------------------------------------------------------------
    public void drawImage(){
        Font myFont=new Font("Arial",this.typ,this.size);
        FontMetrics fm=getFontMetrics(myFont);
        // Gives a background that differs from the text colour. For black 0xFF000000 the result is
        // 0xFEFFFFFF, and new Color(int) ignores the alpha, giving white (255,255,255).
        int hintergrundfarbe=this.color-1;
        Color bgColor=new Color(hintergrundfarbe);
        try{
            // The image is as wide as the rendered string and as high as the font's line. If
            // creation throws, a 20x20 image is used instead.
            imgAktuell=mainRef.createImage(fm.stringWidth(this.text),fm.getHeight());
        } catch (Exception e){
            imgAktuell=mainRef.createImage(20,20);
        }
        Graphics g=imgAktuell.getGraphics();

        // hintergrund
        g.setColor(bgColor);
        // The fill uses the text metrics, not the image size, so the 20x20 fallback is filled only
        // as far as those metrics reach.
        g.fillRect(0,0,fm.stringWidth(this.text),fm.getHeight());
        // Text
        g.setColor(new Color(this.color));
        g.setFont(myFont);
        // The baseline sits at the ascent, so the tallest glyphs start at the top row.
        g.drawString(this.text,0,fm.getAscent());

        // Image abspeichern
        width=imgAktuell.getWidth(this);
        height=imgAktuell.getHeight(this);
        g.setColor(Color.green);
        // The green outline is drawn after the fill, over the outermost pixels, and is not the
        // colour handed to makeColorTransparent.
        g.drawRect(0,0,width-1,height-1);

        imgAktuell=MyTools.makeColorTransparent(imgAktuell,bgColor);
    }


    //------------------------------------------------------------------------------
    // save
    //------------------------------------------------------------------------------
    public byte[] saveData(int id) {
        // Length is 17 fixed bytes plus one byte per character. For "Hallo" that is 22 bytes, a
        // sub-object length of 16, typ at 17, size at 18 and colour at 19-21.
        byte data[]=new byte[17+this.text.length()];
        try {
            MyTools.fill(data,(byte)0);

            // Größe des Objektes
            data[0]=(byte)((17+this.text.length()) & 0xFF);
            data[1]=(byte)(((17+this.text.length()) & 0xFF00)>>8);

            // id
            data[2]=(byte)id;

            // Objektgruppe (ID 9)
            data[3]=(byte)9;

            // Größe des Unterobjektes
            data[4]=(byte)((11+this.text.length()) & 0xFF);
            data[5]=(byte)(((11+this.text.length()) & 0xFF00)>>8);

            // x-Position
            data[6]=(byte)(this.xpos & 0xFF);
            data[7]=(byte)((this.xpos & 0xFF00) >>8);

            // y-Position
            data[8]=(byte)(this.ypos & 0xFF);
            data[9]=(byte)((this.ypos & 0xFF00) >>8);

            // Größe des Text-Strings
            data[10]=(byte)((this.text.length() & 0xFF));
            data[11]=(byte)(((this.text.length() & 0xFF00) >>8));

            // Text
            System.arraycopy(this.text.getBytes("8859_1"),0,data,12,this.text.getBytes("8859_1").length);

            //Typ
            data[12+this.text.length()]=(byte)this.typ;

            //Größe
            data[13+this.text.length()]=(byte)this.size;

            //Farbe
            data[14+this.text.length()]=(byte)this.color;
            data[15+this.text.length()]=(byte)(this.color>>8);
            data[16+this.text.length()]=(byte)(this.color>>16);

        } catch (Exception e){
            ErrorDialog err= new ErrorDialog(this,"Ein Fehler ist aufgetreten (Errorcode: 6020)", "Error",300);
            err.show();
        }
        return  data;
    }


    //------------------------------------------------------------------------------
    // loadData
    //------------------------------------------------------------------------------
    public void loadData(byte data[]) {
        // Offsets equal saveData's minus six: x at 0-1, y at 2-3, text length at 4-5, text from 6.
        this.xpos = (data[0]&0xFF)        | ((data[1]&0xFF)<<8);
        this.ypos = (data[2]&0xFF)        | ((data[3]&0xFF)<<8);
        // Länge berechnen
        int laenge = (data[4]&0xFF)        | ((data[5]&0xFF)<<8);
        this.text=MyTools.byteArrayToString(data,6, laenge);

        // Einstellungen
        this.typ=data[6+laenge];
        this.size=data[7+laenge];
        // Three bytes are read, so the restored colour carries no alpha byte; drawing via new
        // Color(int) ignores alpha anyway.
        this.color=MyTools.byteArrayToInt(data,8+laenge,3);
    }

    //------------------------------------------------------------------------------
    // buildObjektDialog
    //------------------------------------------------------------------------------
    public void buildObjektDialog(Dialog mydlg) {
        // Stored so that actionPerformed can hide this dialog.
        this.mydlg=mydlg;
        mydlg.setSize(230,275);
        mydlg.setLocation(MyTools.getCenteredPosition(mainRef,mydlg));
        mydlg.setLayout(new BorderLayout());
        mydlg.add(oben,BorderLayout.NORTH);
        mydlg.add(dlgColorPanel,BorderLayout.CENTER);
        mydlg.add(unten,BorderLayout.SOUTH);

        // Seven label/input rows: text, type, size, colour list, red, green and blue.
        oben.setLayout(new GridLayout(7,2));

        oben.add(textLabel);
        oben.add(textfield);
        textfield.setText(this.text);

        oben.add(typLabel);
        oben.add(typselect);
        typselect.select(this.typ);

        oben.add(sizeLabel);
        oben.add(grösse);
        grösse.setText(this.size+"");


        // Farbmenü ---------------------------------------------
        oben.add(dlgColor);
        oben.add(dlgColorSelect);

        oben.add(dlgRed);
        oben.add(dlgRedField);

        oben.add(dlgGreen);
        oben.add(dlgGreenField);

        oben.add(dlgBlue);
        oben.add(dlgBlueField);

        // Selects the list entry that MyTools maps to the current colour, then fills the RGB
        // fields from the same colour.
        dlgColorSelect.select(MyTools.getIndexByColor(this.color));
        dlgRedField.setText( (new Color(this.color)).getRed()+"");
        dlgGreenField.setText((new Color(this.color)).getGreen()+"");
        dlgBlueField.setText((new Color(this.color)).getBlue()+"");

        // The preview starts at the stored colour, so pressing Speichern without edits keeps it.
        dlgColorPanel.setBackground(new Color(this.color));
        // -------------------------------------------------------


        unten.add(speichern);
        unten.add(abbrechen);
    }

    //------------------------------------------------------------------------------
    // keyReleased
    //------------------------------------------------------------------------------
    public void keyReleased(KeyEvent evt) {
        // Rebuilds the colour from the three RGB fields on each key release. It then updates the
        // preview and moves the list to the entry MyTools maps that colour to.
        Color newColor=new Color( MyTools.getColor(dlgRedField) , MyTools.getColor(dlgGreenField), MyTools.getColor(dlgBlueField));
        dlgColorPanel.setBackground(newColor);
        dlgColorSelect.select(MyTools.getIndexByColor(newColor.getRGB()));
    }

    //------------------------------------------------------------------------------
    // keyPressend, keyTyped
    //------------------------------------------------------------------------------
    public void keyPressed(KeyEvent evt) { }
    public void keyTyped(KeyEvent evt) { }


    //------------------------------------------------------------------------------
    // actionPerformed
    //------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("Abbrechen")) {
            mydlg.hide();
        } else if (evt.getActionCommand().equals("Speichern")) {
            // The size is read first: a non-numeric size shows an error, changes nothing and
            // leaves the dialog open.
            int neueGroesse;
            try {
                neueGroesse=Integer.parseInt(grösse.getText());
            } catch (NumberFormatException e) {
                ErrorDialog err= new ErrorDialog(this,"Grössenangabe fehlerhaft", "Error",300);
                err.show();
                return;
            }
            // Nothing below runs unless the size parsed, so all settings are taken together or not
            // at all.
            this.text=textfield.getText();
            this.typ=typselect.getSelectedIndex();
            this.size=neueGroesse;
            // The colour comes from the preview panel, so whichever of the list or the RGB fields
            // changed it last wins. getRGB includes the alpha byte 0xFF.
            this.color=dlgColorPanel.getBackground().getRGB();
            mydlg.hide();
            // drawImage runs after the new settings are stored, so width and height follow the new
            // text and font. The main window is then repainted.
            drawImage();
            mainRef.zfRepaint();
        }
    }

    //------------------------------------------------------------------------------
    //  itemStateChanged
    //------------------------------------------------------------------------------
    public void itemStateChanged(ItemEvent evt) {
        // Farbeinstellungen des Objektes
        if (evt.getSource().equals(dlgColorSelect)) {
            // The list selection sets the preview, and the RGB fields are then written from the
            // preview so all three agree.
            dlgColorPanel.setBackground(new Color(MyTools.getColorByIndex(dlgColorSelect.getSelectedIndex())));
            dlgRedField.setText(dlgColorPanel.getBackground().getRed()+"");
            dlgGreenField.setText(dlgColorPanel.getBackground().getGreen()+"");
            dlgBlueField.setText(dlgColorPanel.getBackground().getBlue()+"");
        }
    }

    //------------------------------------------------------------------------------
    // initiateToolTip
    //------------------------------------------------------------------------------
    public void initiateToolTip(ToolTip toolTip){
        // The tooltip gets an empty value list; only the title is shown.
        Vector ttipValues=new Vector();
        toolTip.setTitle("Text");
        toolTip.setTooltip(ttipValues);
    }


}
