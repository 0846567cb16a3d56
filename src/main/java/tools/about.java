/*
 * Modal about dialog for one of four editors, identified by the codes declared here and shared
 * with Version and flaeche. The constructor titles the window, waits for the about image to load,
 * places a flaeche canvas that does all the drawing, and shows itself; paint only fixes the window
 * size.
 */
package tools;

import java.applet.Applet;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Dialog showing copyright information and some version information
 */
public class about extends Dialog {

	public Image img;
	Applet appletRef = null;

	int typ;
	flaeche area;
	public static final int VISU_EDIT = 1;
	public static final int ZENVERIO = 2;
	public static final int WAP_EDIT = 3;
    public static final int USER_EDIT = 4;

	public static final int SIZE_X = 283;
	public static final int SIZE_Y = 283;
	
	public about(Frame parent, int editor, Applet appRef ) {

		super(parent,"Über",true);
		this.setSize(300,310+20);

		this.setLocation(MyTools.getCenteredPosition(parent, this));

        typ = editor;
		appletRef=appRef;
		
		String txt = "";

		switch (editor) {

		 case VISU_EDIT:txt="Über Visualisierungs-Editor";break;
		 case ZENVERIO :txt="Über Dienst-Editor";break;
		 case WAP_EDIT :txt="Über WAP-Editor";break;
		 case USER_EDIT :txt="Über Benutzerverwaltung";break;
         default:break;
		}

		this.setResizable(false);
		this.setTitle(txt);

		MediaTracker tracker = new MediaTracker(this);
		Image img;

		img = appletRef.getImage(appletRef.getDocumentBase(), "gfx/about/about.gif");

		tracker.addImage(img,0);
		// Waiting here hands the canvas a fully loaded image; an interruption is only printed.
		try{tracker.waitForAll();}catch(Exception e) {e.printStackTrace();}

		area = new flaeche(appletRef,this,editor,img);
		add(area);

		validate();
		// The dialog is modal, so show blocks and the constructor returns only after the dialog is
		// hidden.
		show();

	}

	/**
	 * Adjust the size of the dialog based on the size of the component
	 */
	public void paint(Graphics g) {
		// Example: with insets of 4 on every side the window becomes 291 by 291, leaving exactly
		// 283 by 283 for the canvas.
		setSize(SIZE_X + getInsets().left + getInsets().right,
		SIZE_Y + getInsets().bottom + getInsets().top);
	}


	/**
	* behandlung der windowevents
	*/

  public boolean handleEvent(Event event) {
	   switch (event.id) {
		case Event.WINDOW_DESTROY:
			 hide();
			 break;
		case Event.KEY_PRESS:
			 break;
		case Event.KEY_ACTION:
			 return false;
		default:
			 return true;
	} 
	
	if (event.key == Event.ESCAPE) {
	    hide();
	}

	return false;
  }

}
