/*
 * Represents a temperature display element with a fixed picture scaled by size and two addresses,
 * one for the actual value and one for the set value. saveData writes them into a 37-byte record,
 * and loadData reads a versioned or an older layout and rescales the picture. The dialog from
 * buildObjektDialog edits both addresses and the icon size. actionPerformed takes the dialog
 * values over only when both addresses are valid.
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

public class tempAnz extends objekt implements ActionListener, KeyListener {

  // Referenz auf das Hauptprogramm
  DorsaNia mainRef;

  // Interne Variablen und Objekte...
  Dialog mydlg;
  String istAdresse="";
  String sollAdresse="";
  // Variablen fuer das Aussehen...
  Panel oben = new Panel();
  Panel unten = new Panel();
  Button speichern = new Button("Speichern");
  Button abbrechen = new Button("Abbrechen");
  TextField istAdressField = new TextField(25);
  TextField sollAdressField = new TextField(25);
  Label istAdressLabel = new Label("Ist-Wert-Adresse:");
  Label sollAdressLabel = new Label("Soll-Wert-Adresse:");

  public tempAnz(DorsaNia mainRef, Image img) {
    this.mainRef=mainRef;
    
    ypos=0; xpos=0;
    
    // Groesse und Bild festlegen
    originalImage=img;
    // The unscaled picture is kept in originalImage so every rescale starts from it rather than
    // from an already scaled copy.
    imgAktuell=img;
    width=img.getWidth(this);
    height=img.getHeight(this);

    // Listener einrichten
    speichern.addActionListener(this);
    abbrechen.addActionListener(this);
    istAdressField.addKeyListener(this);
    sollAdressField.addKeyListener(this);
  }

  // Liefert das Image des Objekts...
  public Image getImage() {
    return(imgAktuell);
  }

  // Wird zum Speichern der Daten angesprochen...
  public byte[] saveData(int Index) {
    byte[] tempByte=new byte[37];
    try {
      MyTools.fill(tempByte,(byte)0);
      // Byte 0 holds the length 37, byte 4 holds 31 (the length minus the six bytes ahead of the
      // version field), and bytes 6 and 7 hold version 1. Byte 8 is the size and bytes 9 to 12 the
      // position low byte first, so xpos 300 gives 0x2C and 0x01.
      tempByte[0]=37; tempByte[2]=(byte)Index; tempByte[3]=7;
      tempByte[4]=31;
      tempByte[5]=0; tempByte[6]=1; tempByte[7]=0; tempByte[8]=(byte)size;
      tempByte[9]=(byte)(xpos & 0x00FF);
      tempByte[10]=(byte)((xpos & 0xFF00) >> 8);
      tempByte[11]=(byte)(ypos & 0x00FF);
      tempByte[12]=(byte)((ypos & 0xFF00) >> 8);

      // Adressen
      if (!istAdresse.trim().equals("")) System.arraycopy(MyTools.stringToByte(istAdresse),0,tempByte,13,12);
      if (!sollAdresse.trim().equals("")) System.arraycopy(MyTools.stringToByte(sollAdresse),0,tempByte,25,12);
    } catch(Exception e) {
      // Fehlerausgabe
      ErrorDialog err=new ErrorDialog(this,"Ein Fehler ist aufgetreten (Errorcode: 7020)","Error",300);
      err.show();
    }
    return(tempByte);
  }

  // Wird angesprochen wenn der Adresstyp geändert wird
  public void newAdrTyp() {
     try {
        // Both addresses are re-read under the current mainRef.adrTyp. An exception ends the step
        // silently, and if it comes from the first address, the second is not converted.
        istAdresse=MyTools.getAdresse(MyTools.stringToByte(istAdresse),mainRef.adrTyp);
        sollAdresse=MyTools.getAdresse(MyTools.stringToByte(sollAdresse),mainRef.adrTyp);
     } catch (Exception e) {
     }
  }
  
  // Wird zum Laden des Objekts angesprochen...
  public void loadData(byte[] tempByte) {
    int version=0;

    // A versioned record needs at least 31 bytes, the span up to the end of the set-value address.
    // Shorter arrays keep version 0 and fall to the older layout.
    if (tempByte.length>=31) {
      version=tempByte[0] | tempByte[1]<<8;

    } 
    
    // These offsets equal saveData's minus 6: size at 2, position at 3 to 6, addresses from 7 and
    // 19.
    if (version>0) {
      // Groesse
      size=tempByte[2];
      // Position
      xpos=((tempByte[4] & 0xFF) << 8) | (tempByte[3] & 0xFF);
      ypos=((tempByte[6] & 0xFF) << 8) | (tempByte[5] & 0xFF);

      // Istwerte Adresse (Zeichen 7 bis 18)
      istAdresse = MyTools.getAdresse(tempByte,7,mainRef.adrTyp);
      // Sollwerte Adresse (Zeichen 19 bis 30)
      sollAdresse = MyTools.getAdresse(tempByte,19,mainRef.adrTyp);
    } 
    else {
      // The older layout has no size, so size is forced to 1. The position starts at byte 0 and
      // the addresses at 4 and 16, twelve bytes apart.
      size=1;
      // Position
      xpos=((tempByte[1] & 0xFF) << 8) | (tempByte[0] & 0xFF);
      ypos=((tempByte[3] & 0xFF) << 8) | (tempByte[2] & 0xFF);

      // Istwerte Adresse bei Zeichen 4
      istAdresse = MyTools.getAdresse(tempByte,4,mainRef.adrTyp);
      // Sollwerte Adresse bei Zeichen 16
      sollAdresse = MyTools.getAdresse(tempByte,16,mainRef.adrTyp);
    }

    // Skalieren nach size
    imgAktuell=scaleImage(originalImage,size);
  }

  // Baut den zugehoerigen Dialog auf...
  public void buildObjektDialog(Dialog sourcedlg) {
    // Dialog suchen und einstellen...
    mydlg=sourcedlg;
    sourcedlg.setSize(230,160);
    sourcedlg.setLocation(MyTools.getCenteredPosition(mainRef,sourcedlg));
    sourcedlg.setLayout(new BorderLayout());
    sourcedlg.add(oben,"North");
    sourcedlg.add(unten,"South");

    // Das obere Panel
    oben.setLayout(new GridLayout(3,2));
    // The three grid rows of two cells hold the two address pairs and the icon size pair.
    oben.add(istAdressLabel);
    oben.add(istAdressField);
    istAdressField.setText(istAdresse);

    oben.add(sollAdressLabel);
    oben.add(sollAdressField);
    sollAdressField.setText(sollAdresse);
    oben.add(iconSize);
    oben.add(iconSizeChoice);
    iconSizeChoice.select(size);

    // Unteres Panel
    unten.add(speichern);
    unten.add(abbrechen);
  }

  // Verarbeitet Button-Klicks...
  public void actionPerformed(ActionEvent ae) {
    if (ae.getActionCommand().equals("Abbrechen")) {
      mydlg.hide();
    } 
    else if (ae.getActionCommand().equals("Speichern")) {
      // Plausibilitaets Test Ist- und Sollwert-Adresse
      if (MyTools.validStringAdresse(istAdressField.getText()) && MyTools.validStringAdresse(sollAdressField.getText())) {
        istAdresse=istAdressField.getText();
        sollAdresse=sollAdressField.getText();
        // Size is read before scaleImage so the picture follows the new choice at once.
        size=iconSizeChoice.getSelectedIndex();
        imgAktuell=scaleImage(originalImage,size);

        // Dialog schliessen
        mydlg.hide();
      } 
      else {
        // Fehlerausgabe
        ErrorDialog err=new ErrorDialog(this,"Adressangabe fehlerhaft","Error",300);
        err.show();
      }
    }
  }

  /**
   * Each key release in either field runs replaceChar on both fields, not only on the event
   * source.
   */
  public void keyReleased(KeyEvent ke) {
     replaceChar(" ","/",istAdressField);
     replaceChar(" ","/",sollAdressField);
  }
  public void keyPressed(KeyEvent ke) {}
  public void keyTyped(KeyEvent ke) {}

  // Initialisiert das ToolTipFenster...
  public void initiateToolTip(ToolTip tooltip) {
    Vector strings=new Vector();
    strings.add("Ist-Adresse: "+istAdresse);
    strings.add("Soll-Adresse: "+sollAdresse);
    tooltip.setTitle("Temperaturanzeige");
    tooltip.setTooltip(strings);  
  }
}
