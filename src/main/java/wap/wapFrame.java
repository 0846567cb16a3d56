/*
 * Edits a list of named pages, each holding named objects with addresses, and publishes them for
 * WAP phones. The constructor builds the menus and two dialogs and loads a binary file through
 * getData; init must then lay out the main window. Every button, menu item and list event goes to
 * actionPerformed, which edits the shared seite array, seitenAnzahl and seiteAktuell and redraws
 * the two lists with showSeiten and showObjekte. The neu flag is set where a dialog is opened and
 * tells that dialog's save handler whether to append or edit in place. saveData writes the same
 * binary layout that getData reads, builds a WML deck from the same data, and uploads both over
 * HTTP.
 */
package wap;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import tools.ErrorDialog;
import tools.MyDialog;
import tools.MyTools;
import tools.about;

/**
 * The frame is the listener for its own buttons, lists, menus and the address field, so
 * actionPerformed must tell events apart by command string or by source.
 */
public class wapFrame extends Frame
   implements ActionListener, ItemListener, KeyListener
{
   MenuBar           menuBar1          = new MenuBar();
   Menu              menu_objekt       = new Menu();
   Menu              menu_adresse      = new Menu();
   Menu              menu_hilfe        = new Menu();

   /**
    * The Speichern label is also the action command that actionPerformed matches first, so this
    * button saves the same way as the menu item. The two Löschen, UP and DOWN pairs share labels
    * and are told apart only by event source.
    */
   Button            speichern         = new Button("Speichern");
   Button            neuSeite          = new Button("Neue Seite");
   Button            delSeite          = new Button("Löschen");
   Button            upSeite           = new Button("UP");
   Button            downSeite         = new Button("DOWN");
   Button            neuObjekt         = new Button("Neues Objekt");
   Button            delObjekt         = new Button("Löschen");
   Button            upObjekt          = new Button("UP");
   Button            downObjekt        = new Button("DOWN");

   /**
    * List positions mirror array positions: entry i of seiten is seite[i], and entry j of objekte
    * is objekt[j] of the current page. Both lists are mostly rebuilt from the arrays rather than
    * edited in step, except where one new entry is appended.
    */
   List              seiten            = new List(15);
   List              objekte           = new List(15);

   Panel             seitenDlgOben     = new Panel();
   Panel             seitenDlgUnten    = new Panel();
   Label             seitenDlgNameLabel= new Label("Name");
   TextField         seitenDlgName     = new TextField(20);
   Button            seitenDlgSave     = new Button("Erstellen");
   Button            seitenDlgStop     = new Button("Abbrechen");

   Panel             objektDlgOben     = new Panel();
   Panel             objektDlgUnten    = new Panel();
   Label             objektDlgNameLabel= new Label("Name");
   Label             objektDlgAddrLabel= new Label("Adresse");
   TextField         objektDlgName     = new TextField(20);
   TextField         objektDlgAddr     = new TextField(20);
   Button            objektDlgSave     = new Button("Erstellen");
   Button            objektDlgStop     = new Button("Abbrechen");

   public static final String rcsid = "$Id: wapFrame.java,v 1.14 2004/09/06 09:17:27 dev Exp $";

   public static String getRcsid()
   {
      return rcsid;
   }

   /**
    * Shared by both dialogs: true after Neue Seite or Neues Objekt, false after a double-click on
    * a list entry, which opens the same dialog for editing.
    */
   boolean           neu               = false;
   MyDialog          seitenDialog;
   MyDialog          objektDialog;

   public boolean  adrTyp = false;      // false=2Ebenen, true=3Ebenen
   /**
    * Fixed capacity of 20 pages. Loading does not check this bound; Neue Seite opens nothing when
    * it is reached.
    */
   wapPage           seite[]           = new wapPage[20];
/** Momentane Anzahl an Seiten! */
   int               seitenAnzahl      = 0;
/** Momentane (zu editierende) Seite! */
   int               seiteAktuell      = 0;

   /**
    * Supplies the applet context for showing pages, and the applet that MyTools is given to load
    * and save files.
    */
   Applet            mainRef;

   // frame constructor
   public wapFrame(Applet _mainRef, String fName)
   {
      // Only this first load uses fName; Neu Laden and Speichern always use data.
      if (fName == null) fName = "data";
      menu_objekt.setLabel("Objekt");
      menu_adresse.setLabel("Adressen");
      menu_hilfe.setLabel("Hilfe");
      menuBar1.add(menu_objekt);
      menuBar1.add(menu_adresse);
      menuBar1.add(menu_hilfe);
      // The labels of all menu items are the command strings that actionPerformed compares, so
      // renaming one needs the same change there.
      menu_objekt.add(new MenuItem("Neu Laden"));
      menu_objekt.add(new MenuItem("Speichern"));
      menu_objekt.addSeparator();
      menu_objekt.add(new MenuItem("Schliessen"));
      menu_adresse.add("2 Ebenen");
      menu_adresse.add("3 Ebenen");
      menu_hilfe.add(new MenuItem("Hilfe"));
      menu_hilfe.add(new MenuItem("Über..."));
      menu_objekt.addActionListener(this);
      menu_adresse.addActionListener(this);
      menu_hilfe.addActionListener(this);
      setMenuBar(menuBar1);
      mainRef=_mainRef;
      neuSeite.addActionListener(this);
      delSeite.addActionListener(this);
      upSeite.addActionListener(this);
      downSeite.addActionListener(this);
      neuObjekt.addActionListener(this);
      delObjekt.addActionListener(this);
      upObjekt.addActionListener(this);
      downObjekt.addActionListener(this);
      speichern.addActionListener(this);
      seitenDlgSave.addActionListener(this);
      seitenDlgStop.addActionListener(this);
      objektDlgSave.addActionListener(this);
      objektDlgStop.addActionListener(this);
      // A single click on a page changes the current page through itemStateChanged; a
      // double-click, which AWT reports as an action event, opens the rename dialog. The object
      // list reacts only to double-clicks.
      seiten.addItemListener(this);
      seiten.addActionListener(this);
      objekte.addActionListener(this);
      objektDialog = new MyDialog(this, "WAP");
      objektDialog.setSize(270,150);
      objektDialog.setLocation(200,200);
      objektDialog.setLayout(new BorderLayout());
      objektDialog.add(objektDlgOben, BorderLayout.NORTH);
      objektDialog.add(objektDlgUnten, BorderLayout.CENTER);
      objektDlgOben.setLayout(new GridLayout(2,2));
      objektDlgOben.add(objektDlgNameLabel);
      objektDlgOben.add(objektDlgName);
      objektDlgOben.add(objektDlgAddrLabel);
      objektDlgOben.add(objektDlgAddr);
      objektDlgUnten.add(objektDlgSave);
      objektDlgUnten.add(objektDlgStop);
      // Lets keyReleased turn spaces typed into the address into slashes.
      objektDlgAddr.addKeyListener(this);
      seitenDialog = new MyDialog(this, "WAP");
      seitenDialog.setSize(270,120);
      seitenDialog.setLocation(200,200);
      seitenDialog.setLayout(new BorderLayout());
      seitenDialog.add(seitenDlgOben, BorderLayout.NORTH);
      seitenDialog.add(seitenDlgUnten, BorderLayout.CENTER);
      seitenDlgOben.setLayout(new GridLayout(1,2));
      seitenDlgOben.add(seitenDlgNameLabel);
      seitenDlgOben.add(seitenDlgName);
      seitenDlgUnten.add(seitenDlgSave);
      seitenDlgUnten.add(seitenDlgStop);
      // Loading comes last because it fills the lists and selects entries; the lists are placed in
      // the window later, by init.
      getData(fName);
   }

   /** Component init */
   public void init()
   {
      setSize(300,470);
      setTitle("evbeLor - WAP-Editor");
      // With no layout manager, every component needs the explicit bounds set below; the page
      // column sits at x 10 and the object column at x 160.
      setLayout(null);
      add(speichern);
      add(neuSeite);
      add(delSeite);
      add(upSeite);
      add(downSeite);
      add(seiten);
      add(neuObjekt);
      add(delObjekt);
      add(upObjekt);
      add(downObjekt);
      add(objekte);
      speichern.setBounds(90,395,130,22);
      neuSeite.setBounds(10,60,130,22);
      delSeite.setBounds(10,85,130,22);
      upSeite.setBounds(10,110,60,22);
      downSeite.setBounds(80,110,60,22);
      seiten.setBounds(10,135,130,250);
      neuObjekt.setBounds(160,60,130,22);
      delObjekt.setBounds(160,85,130,22);
      upObjekt.setBounds(160,110,60,22);
      downObjekt.setBounds(230,110,60,22);
      objekte.setBounds(160,135,130,250);
      setBackground(SystemColor.menu);
   }

   public void itemStateChanged(ItemEvent event)
   {
      if (event.getSource().equals(seiten))
      {
         // Keeps seiteAktuell in step with the page list; most handlers below rely on the two
         // being equal.
         seiteAktuell = seiten.getSelectedIndex();
         showObjekte();
      } 
   }

   public void actionPerformed(ActionEvent event)
   {
      // Menu and button commands are matched by string first; the remaining cases are matched by
      // event source.
      if (event.getActionCommand().equals("Speichern"))
      {
         saveData("data");
      } 
      else if (event.getActionCommand().equals("Neu Laden"))
      {
         // getData appends at seitenAnzahl, so the count and both lists must be cleared before
         // reloading, or pages would be duplicated. The first page becomes the current one.
         for (int i = 0; i < seitenAnzahl; i++)
            seite[i] = null;
      
         seitenAnzahl = 0;
         seiteAktuell = 0;
         seiten.removeAll();
         objekte.removeAll();
         getData("data");
      } 
      else if (event.getActionCommand().equals("Schliessen"))
      {
         // Hides the editor, then shows close.html in the target wapedit; handleEvent does the
         // same when the window is closed.
         hide();
         try
         {
            mainRef.getAppletContext().showDocument(new URL(mainRef.getCodeBase()+"close.html"),"wapedit");
         } catch (MalformedURLException e){e.printStackTrace();}
      } 
      else if (event.getActionCommand().equals("2 Ebenen"))
      {
         // Each stored address string is parsed to bytes and rebuilt in the newly chosen form. If
         // either step throws, the assignment is skipped and that address keeps its old text.
         adrTyp = false;
         for (int i=0;i<seitenAnzahl;i++)
            for (int j=0;j<seite[i].objektAnzahl;j++)
               try
               {seite[i].objekt[j].adresse=MyTools.getAdresse(MyTools.stringToByte(seite[i].objekt[j].adresse),adrTyp);}
               catch (Exception e){};
      } 
      else if (event.getActionCommand().equals("3 Ebenen"))
      {
         // Same conversion as for 2 Ebenen, with adrTyp true.
         adrTyp = true;
         for (int i=0;i<seitenAnzahl;i++)
            for (int j=0;j<seite[i].objektAnzahl;j++)
               try
               {seite[i].objekt[j].adresse=MyTools.getAdresse(MyTools.stringToByte(seite[i].objekt[j].adresse),adrTyp);}
               catch (Exception e){};
      } 
      else if (event.getActionCommand().equals("Hilfe"))
      {
         try
         {
            // Opens the help pages in the target hilfe, relative to the applet's code base.
            mainRef.getAppletContext().showDocument(new URL(mainRef.getCodeBase()+"hilfe/index.html"),"hilfe");
         } catch (MalformedURLException e){e.printStackTrace();}
      } 
      else if (event.getActionCommand().equals("Über..."))
      {
         new about(this, about.WAP_EDIT, mainRef);
      } 
      else if (event.getSource().equals(neuSeite))
      {
         // neu tells the dialog's save handler to append a new page rather than rename the
         // selected one. Nothing opens while all 20 pages are in use.
         if (seitenAnzahl<seite.length)
         {
            neu = true;
            seitenDlgName.setText("");
            seitenDialog.show();
         } 
      } 
      else if (event.getSource().equals(delSeite))
      {
         if (seitenAnzahl>0)
         {
            // Pages after the selected one move down one slot and the freed last slot is cleared,
            // keeping seite packed from index 0.
            int i=seiten.getSelectedIndex();
            for (;i<seitenAnzahl-1;i++)seite[i] = seite[i+1];
            seite[seitenAnzahl-1]=null;
            seitenAnzahl--;
            if(seitenAnzahl>0)
            {
               // The list still shows the old entries here, so its selection is on the deleted
               // position; it moves to the previous page, or stays at 0. Example with 3 pages,
               // deleting index 1: page 2 moves to slot 1, the count drops to 2, and selection and
               // seiteAktuell become 0; showSeiten then rebuilds the list and keeps that
               // selection.
               if (seiten.getSelectedIndex()==0)
               {
                  seiteAktuell=0;
                  seiten.select(0);
               } else
               {
                  seiten.select(seiten.getSelectedIndex()-1);
                  seiteAktuell--;
               }
               showSeiten();
               showObjekte();
            } else
            {
               // With no pages left, both lists are emptied.
               seiten.removeAll();
               objekte.removeAll();
            }
         }
      } 
      else if (event.getSource().equals(upSeite))
      {
         if (seiten.getSelectedIndex() != 0)
         {
            int i = seiten.getSelectedIndex();
            wapPage wp = seite[i];
            seite[i]=seite[i-1];
            seite[i-1]=wp;
            // showSeiten restores the old selected index, so the moved page is selected again
            // afterwards at i-1 and made current.
            showSeiten();
            seiten.select(i-1);
            seiteAktuell = i-1;
         } 
      } 
      else if (event.getSource().equals(downSeite))
      {
         // Moves only when a page other than the last is selected and there are at least two
         // pages.
         if ((seiten.getSelectedIndex() != seitenAnzahl-1)&&(seitenAnzahl != 1)&&(seitenAnzahl != 0))
         {
            int i = seiten.getSelectedIndex();
            wapPage wp = seite[i];
            seite[i]=seite[i+1];
            seite[i+1]=wp;
            showSeiten();
            seiten.select(i+1);
            seiteAktuell = i+1;
         } 
      } 
      else if (event.getSource().equals(neuObjekt))
      {
         // Objects need a page to belong to, so nothing opens while there are no pages, nor while
         // the current page holds its 50 objects.
         if ((seitenAnzahl>0)&&(seite[seiteAktuell].objektAnzahl<seite[seiteAktuell].objekt.length))
         {
            objektDlgName.setText("");
            objektDlgAddr.setText("");
            neu = true;
            objektDialog.show();
         } 
      } 
      else if (event.getSource().equals(delObjekt))
      {
         // The page comes from the list selection, which itemStateChanged keeps equal to
         // seiteAktuell.
         wapPage wp = seite[seiten.getSelectedIndex()];
         if ((wp.objektAnzahl>0)&&(objekte.getSelectedIndex()>=0))
         {
            int i=objekte.getSelectedIndex();
            // Objects after the selected one shift down and the last slot is cleared, as for
            // pages.
            for (int j=objekte.getSelectedIndex();j<wp.objektAnzahl-1;j++)wp.objekt[j] = wp.objekt[j+1];
            wp.objekt[wp.objektAnzahl-1]=null;
            wp.objektAnzahl--;
            showObjekte();
            // The selection stays at the same position, or moves to the new last object when the
            // last one was removed. Example: 3 objects, delete index 2, the count becomes 2 and
            // index 1 is selected.
            if (i>=wp.objektAnzahl)objekte.select(wp.objektAnzahl-1);
            else objekte.select(i);
         } 
      } 
      else if (event.getSource().equals(upObjekt))
      {
         wapPage wp = seite[seiten.getSelectedIndex()];
         // Swaps the selected object with the one above; both index 0 and no selection fail the
         // check.
         if (objekte.getSelectedIndex() > 0)
         {
            int i = objekte.getSelectedIndex();
            wapObj wo = wp.objekt[i];
            wp.objekt[i]=wp.objekt[i-1];
            wp.objekt[i-1]=wo;
            showObjekte();
            objekte.select(i-1);
         } 
      } 
      else if (event.getSource().equals(downObjekt))
      {
         wapPage wp = seite[seiten.getSelectedIndex()];
         // Same guard as for pages: not the last object, and at least two objects. One must be
         // selected.
         if ((objekte.getSelectedIndex() >= 0)&&(objekte.getSelectedIndex() != wp.objektAnzahl-1)&&(wp.objektAnzahl != 1)&&(wp.objektAnzahl != 0))
         {
            int i = objekte.getSelectedIndex();
            wapObj wo = wp.objekt[i];
            wp.objekt[i]=wp.objekt[i+1];
            wp.objekt[i+1]=wo;
            showObjekte();
            objekte.select(i+1);
         } 
      } 
      else if (event.getSource().equals(seitenDlgSave))
      {
         if (!seitenDlgName.getText().equals(""))
         {
            if (neu)
            {
               // The new page goes into the first free slot, seitenAnzahl, and becomes current
               // before showObjekte, so the object list is cleared for it. The count rises only
               // after the list entry is added and selected, because every index here uses the old
               // count.
               seite[seitenAnzahl]=new wapPage();
               seite[seitenAnzahl].name=seitenDlgName.getText();
               seiten.select(seitenAnzahl);
               seiteAktuell = seitenAnzahl;
               showObjekte();
               seiten.add(seitenDlgName.getText());
               seiten.select(seitenAnzahl);
               seitenAnzahl++;
            } else
            {
               // Renames the selected page and rebuilds the list so the new name shows.
               seite[seiten.getSelectedIndex()].name=seitenDlgName.getText();
               showSeiten();
            }
            seitenDialog.hide();
         } else
         {
            // The page dialog stays open so a name can still be entered.
            ErrorDialog errorDialog = new ErrorDialog(this, "Bitte geben Sie einen Seitennamen an", "Error", 270);
            errorDialog.show();
         } 
      } 
      else if (event.getSource().equals(seitenDlgStop))
      {
         seitenDialog.hide();
      }
      else if (event.getSource().equals(objektDlgSave))
      {
         // Needs a non-empty name and an address that MyTools.strToInt converts: it checks the
         // pattern as validStringAdresse does, and the ranges that saveData needs. The object goes
         // onto seite[seiteAktuell].
         if ((!objektDlgName.getText().equals(""))&&(MyTools.strToInt(objektDlgAddr.getText())!=null))
         {
            // New objects are appended at objektAnzahl of the current page, which neuObjekt
            // checked is below the length of its object array.
            wapPage wp = seite[seiteAktuell];
            if (neu)
            {
               wp.objekt[wp.objektAnzahl]=new wapObj();
               wp.objekt[wp.objektAnzahl].name=objektDlgName.getText();
               wp.objekt[wp.objektAnzahl].adresse=objektDlgAddr.getText();
               objekte.add(objektDlgName.getText());
               objekte.select(wp.objektAnzahl);
               wp.objektAnzahl++;
            } else
            {
               // Editing replaces the name and address of the selected object, then rebuilds the
               // object list.
               wp.objekt[objekte.getSelectedIndex()].name=objektDlgName.getText();
               wp.objekt[objekte.getSelectedIndex()].adresse=objektDlgAddr.getText();
               showObjekte();
            } 
            objektDialog.hide();
         } else
         {
            ErrorDialog errorDialog = new ErrorDialog(this, "Name fehlt oder Adresse fehlerhaft", "Error", 270);
            errorDialog.show();
         } 
      } 
      else if (event.getSource().equals(objektDlgStop))
      {
         objektDialog.hide();
      } 
      else if (event.getSource().equals(seiten))
      {
         // A double-click on a page opens its name for renaming; neu false makes the save handler
         // change it in place.
         neu = false;
         seitenDlgName.setText(seite[seiten.getSelectedIndex()].name);
         seitenDialog.show();
      } 
      else if (event.getSource().equals(objekte))
      {
         neu = false;
         // Prefills both fields from the double-clicked object of the selected page.
         objektDlgName.setText(seite[seiten.getSelectedIndex()].objekt[objekte.getSelectedIndex()].name);
         objektDlgAddr.setText(seite[seiten.getSelectedIndex()].objekt[objekte.getSelectedIndex()].adresse);
         objektDialog.show();
      }
   }

   /** Hides the editor and opens the close page when the window is closed */
   public boolean handleEvent(Event evt)
   {
      // Old-style event handling: closing the window hides it and shows close.html, like the
      // Schliessen menu item. Key press and key action events return false; every other event
      // returns true.
      switch (evt.id)
      {
         case Event.WINDOW_DESTROY:
            hide();
            try
            {
               mainRef.getAppletContext().showDocument(new URL(mainRef.getCodeBase()+"close.html"),"wapedit");
            } catch (MalformedURLException e){e.printStackTrace();}
         break;
         case Event.KEY_PRESS:
         break;
         case Event.KEY_ACTION:
            return false;
         default:
            return true;
      }
      return false;
   }

   public void keyPressed(KeyEvent event)
   {
   }

   public void keyReleased(KeyEvent event)
   {
      // Runs after each key on the address field, so a typed space becomes a slash at once.
      if (event.getSource().equals(objektDlgAddr))
         replaceChar(" ", "/", objektDlgAddr);
   }

   public void keyTyped(KeyEvent event)
   {
   }

   public void showSeiten()
   {
      // Rebuilds the page list from the array while keeping the selected position.
      int temp=seiten.getSelectedIndex();
      seiten.removeAll();
      for (int i=0;i<seitenAnzahl;i++)seiten.add(seite[i].name);
      seiten.select(temp);
   }

   public void showObjekte()
   {
      objekte.removeAll();
      // Pages are packed from index 0, so a null first slot means there are no pages and the list
      // stays empty.
      if (seite[0]!=null)
      {
         for (int i=0;i<seite[seiteAktuell].objektAnzahl;i++)objekte.add(seite[seiteAktuell].objekt[i].name);
      }
   }

   public void replaceChar(String x, String y, TextField t)
   {
      // Only the first character of x and y is used, and every occurrence is replaced. setText
      // moves the caret, so its old position is restored; the one-for-one replacement keeps the
      // text length and that position valid.
      String  s = t.getText();
      int c  = t.getCaretPosition();
      t.setText(s.replace(x.charAt(0), y.charAt(0)));
      t.setCaretPosition(c);
   }

   public void replaceChar(String x, String y, TextArea t)
   {
      // Same as the TextField version, for a TextArea.
      String  s = t.getText();
      int     c = t.getCaretPosition();
      t.setText(s.replace(x.charAt(0), y.charAt(0)));
      t.setCaretPosition(c);
   }

   public void getData(String fName)
   {
      // readpointer stays 0. Each record is consumed by shifting the rest of the buffer down with
      // arraycopy instead of advancing an index, with bytesLeft counting its bytes. A missing file
      // surfaces as a NullPointerException, which the catch below swallows silently; other
      // exceptions are printed.
      int readpointer=0;
      try
      {
         byte fileData[]=MyTools.getHttpFile(mainRef, "wap/"+fName+".bin");
         int bytesLeft=fileData.length;
         if ((fileData!=null)&&(bytesLeft>=2))
         {
            // File layout: a 2-byte version, low byte first; 16-byte page name records, ended by 2
            // bytes of which the first is 0; then 19-byte object records. saveData writes the same
            // layout.
            System.out.println("data file version: "+(fileData[0]|(fileData[1]<<8)));
            bytesLeft -= 2;
            System.arraycopy(fileData, 2, fileData, readpointer, bytesLeft);
            while(fileData[readpointer]!=0)
            {
               seite[seitenAnzahl] = new wapPage();
               seite[seitenAnzahl].name=MyTools.byteArrayToString(fileData, readpointer, 16);
               seitenAnzahl++;
               bytesLeft -= 16;
               System.arraycopy(fileData, 16, fileData, readpointer, bytesLeft);
            }
            // Skips the 2 zero bytes that end the page records.
            bytesLeft -= 2;
            System.arraycopy(fileData, 2, fileData, readpointer, bytesLeft);
            // Each object record: byte 0 is the page index, bytes 1 to 16 the name, bytes 17 and
            // 18 the address, which getAdresse formats for the current adrTyp. Example: 2 pages
            // and 3 objects make 2+32+2+57 = 93 bytes; bytesLeft goes 91, 75, 59, 57, 38, 19, 0,
            // ending the loop.
            while(bytesLeft>0)
            {
               wapPage wp = seite[fileData[readpointer]];
               wp.objekt[wp.objektAnzahl] = new wapObj();
               wp.objekt[wp.objektAnzahl].name=MyTools.byteArrayToString(fileData, readpointer+1, 16);
               wp.objekt[wp.objektAnzahl].adresse=MyTools.getAdresse(fileData, readpointer+17, 2,adrTyp);
               wp.objektAnzahl++;
               bytesLeft -= 19;
               System.arraycopy(fileData, 19, fileData, readpointer, bytesLeft);
            }
            // seiteAktuell is not changed here; after Neu Laden it is 0, matching the first page
            // selected below.
            showSeiten();
            showObjekte();
            seiten.select(0);
            objekte.select(0);
         }
      }catch(Exception e){if (!(e instanceof NullPointerException))e.printStackTrace();}
   }

   public StringBuffer toWml(String text)
   {
      // Escapes text for WML markup. & goes first so that the ampersands of the entities added
      // afterwards are not escaped again. Example: a-b becomes a&shy;b, and R&D becomes R&amp;D.
      StringBuffer s = new StringBuffer(text);
      s = MyTools.substr(s, "&", "&amp;");
      s = MyTools.substr(s, "'", "&apos;");
      s = MyTools.substr(s, ">", "&gt;");
      s = MyTools.substr(s, "<", "&lt;");
      s = MyTools.substr(s, " ", "&nbsp;");
      s = MyTools.substr(s, "\"", "&quot;");
      s = MyTools.substr(s, "-", "&shy;");
      return s;
   }

   public void saveData(String fileName)
   {
      // bos collects the binary file that getData reads and wml collects the deck, both in one
      // pass over the pages. objData is a scratch buffer the size of the largest record,
      // zero-filled before each record.
      ByteArrayOutputStream bos=new ByteArrayOutputStream();
      byte objData[] = new byte[19];
      objData[0] = 1;           // Versionsnummer mit speichern
      objData[1] = 0;
      bos.write(objData, 0, 2);
      StringBuffer wml = new StringBuffer(2048);
      wml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
      wml.append("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n");
      wml.append("<wml>\n");
      wml.append("<template>\n");
      wml.append("  <do type=\"options\" name=\"Prev\" label=\"Zurück\">\n");
      wml.append("    <prev/>\n");
      wml.append("  </do>\n");
      wml.append("</template>\n");
      wml.append("<card id=\"start\" title=\"Seiten\" newcontext=\"true\">\n");
      wml.append("  <do type=\"options\" name=\"Prev\">\n");
      wml.append("    <noop/>\n");
      wml.append("  </do>\n");
      wml.append("  <p>\n");
      if (seitenAnzahl<=0)
      {
         wml.append("    Es sind (noch) keine Seiten im evbeLor abgelegt!\n");
         wml.append("    Bitte verwenden Sie den WAP-Editor um diese Seiten zu erstellen.\n");
      } else
      {
         for (int i=0;i<seitenAnzahl;i++)
         {
            MyTools.fill(objData, (byte)0);
            // Names are cut to 15 characters, in memory as well, so the 16-byte field keeps at
            // least one zero byte after the name.
            if (seite[i].name.length()>15)seite[i].name=seite[i].name.substring(0,15);
            System.arraycopy(seite[i].name.getBytes(),0,objData,0,seite[i].name.length());
            bos.write(objData, 0, 16);
            // Anchor i links to the card frame i built in the loop below, so both loops must use
            // the same order.
            wml.append("    <anchor>"+toWml(seite[i].name)+"<go href=\"#frame"+i+"\"/></anchor><br/>\n");
         }
      }
      // These 2 zero bytes end the page records; getData's page loop stops at them.
      MyTools.fill(objData, (byte)0);
      bos.write(objData, 0, 2);
      wml.append("  </p>\n");
      wml.append("</card>\n");
      for (int i=0;i<seitenAnzahl;i++)
      {
         wml.append("<card id=\"frame"+i+"\" title=\""+toWml(seite[i].name)+"\">\n");
         wml.append("  <p>\n");
         if (seite[i].objektAnzahl<=0)
         {
            wml.append("    Auf dieser Seite sind keine Objekte abgelegt.\n");
            wml.append("    Bitte verwenden Sie den WAP-Editor um dies zu ändern.\n");
         } else
         {
            for (int j=0;j<seite[i].objektAnzahl;j++)
            {
               MyTools.fill(objData, (byte)0);
               // The page index lets getData put the object back on its page.
               objData[0] = (byte)i;
               if (seite[i].objekt[j].name.length()>15)seite[i].objekt[j].name=seite[i].objekt[j].name.substring(0,15);
               System.arraycopy(seite[i].objekt[j].name.getBytes(),0,objData,1,seite[i].objekt[j].name.length());
               // The address is stored low byte first. Example: a value of 0x1234 gives 0x34 in
               // byte 17 and 0x12 in byte 18.
               objData[17] = (byte)(MyTools.strToInt(seite[i].objekt[j].adresse)[0]&0xFF);
               objData[18] = (byte)((MyTools.strToInt(seite[i].objekt[j].adresse)[0]&0xFF00)>>8);
               bos.write(objData, 0, 19);
               // Each anchor stores the address in the WML variable adr and opens the eis1choice
               // card.
               wml.append("      <anchor>" +
                               toWml(seite[i].objekt[j].name)+"<go href=\"#eis1choice\">" +
                               "<setvar name=\"adr\" value=\""+seite[i].objekt[j].adresse+"\"/>" +
                               "</go></anchor><br/>\n");
            }
         }
         wml.append("  </p>\n");
         wml.append("</card>\n");
      }
      // Written whenever there are pages; its title shows adr, and each of its three anchors posts
      // adr with wert Ein, Aus or Abfrage to the same CGI path.
      if (seitenAnzahl>0)
      {
         wml.append("<card id=\"eis1choice\" title=\"$(adr)\">\n");
         wml.append("  <p>\n");
         wml.append("    <anchor>Ein<go href=\"/cgi-bin/eis1cgi_wml\"><postfield name=\"adr\" value=\"$(adr)\"/><postfield name=\"wert\" value=\"Ein\"/></go></anchor><br/>\n");
         wml.append("    <anchor>Aus<go href=\"/cgi-bin/eis1cgi_wml\"><postfield name=\"adr\" value=\"$(adr)\"/><postfield name=\"wert\" value=\"Aus\"/></go></anchor><br/>\n");
         wml.append("    <anchor>Abfrage<go href=\"/cgi-bin/eis1cgi_wml\"><postfield name=\"adr\" value=\"$(adr)\"/><postfield name=\"wert\" value=\"Abfrage\"/></go></anchor>\n");
         wml.append("  </p>\n");
         wml.append("</card>\n");
      }
      wml.append("</wml>\n");
      try
      {
         // Uploads the binary to wap/<fileName>.bin, then the deck to /index.wml, each stream
         // closed and its connection finalized before the next. An IOException in the first upload
         // skips the second.
         URLConnection urlConn = MyTools.createHttpOutputConnection(mainRef, "application/binary", "wap/"+fileName+".bin", bos.size());
         DataOutputStream dos = new DataOutputStream (urlConn.getOutputStream ());
         dos.write(bos.toByteArray());
         dos.flush();
         dos.close();
         MyTools.finalizeOutputConnection(urlConn);
         urlConn = MyTools.createHttpOutputConnection(mainRef, "text/plain", "/index.wml", wml.length());
         PrintStream out = new PrintStream(urlConn.getOutputStream());
         out.print(wml.toString());
         out.flush();
         out.close();
         MyTools.finalizeOutputConnection(urlConn);
      } catch (IOException e) {e.printStackTrace();}
   }

}
