/*
 * Canvas that paints the about dialog: the about image scaled to 283 by 283, a title and version
 * block for editor codes 1 to 4, and a link line. Mouse releases are tested against two fixed
 * rectangles, one that hides the owning dialog and one that asks the applet context to open a web
 * page.
 */
package tools;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

/**
 * Helper Class for custom drawing of the About Dialog
 */
class flaeche
	extends Canvas implements MouseListener{

	Applet appletRef;
	about dialog;
	int typ;
	/**
	 * Image to display
	 */
    Image img;

    public flaeche(Applet ref,about window,int typ, Image bild) {
		this.appletRef = ref;
		this.dialog = window;
		this.typ = typ;
		this.img = bild;
        addMouseListener(this);
        repaint();
    }

	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e){}
	public void mouseReleased(MouseEvent e){
		// Releases inside x 91 to 187, y 243 to 271 hide the dialog; the second check below still
		// runs.
		if ((e.getX() > 91) && (e.getX() < 187) && (e.getY() > 243 ) && (e.getY() <  271)) {
			dialog.hide();
		}
		// This rectangle, x 179 to 283 and y 206 to 220, surrounds the link text drawn at x 180
		// with baseline 219.
		if (((e.getX() > 179) && (e.getX() < (179+104))) && (e.getY() > 206) && (e.getY() <  220)) {
			try {
				appletRef.getAppletContext().showDocument(new URL("http://www.vendor.example"), "vendor homepage");
			}catch (Exception ee) {
			}
		  }
		}

	public void mousePressed(MouseEvent e){}
	public void mouseClicked(MouseEvent e){}



    public void paint(Graphics g) {
		String strTitle = null;
		int startY = 76;
		// An unknown code leaves both flags false, so only the image and the link line are drawn.
		boolean doTitle = false,doContent = false;

		g.drawImage(img,0,0,about.SIZE_X,about.SIZE_Y,this);

	switch ( typ ) {

		case about.USER_EDIT: strTitle = new String("Benutzerverwaltung"); doTitle=true;doContent=true;break;

		case about.ZENVERIO: strTitle = new String ("Dienst-Editor");doTitle=true;doContent=true;break;

		case about.VISU_EDIT: strTitle = new String("Visualisierungs-Editor");doTitle=true;doContent=true;break;

		case about.WAP_EDIT: strTitle = new String("WAP-Editor");doTitle=true;doContent=true;break;

        default:break;
	}
	
	if (doTitle) {
	g.setColor(Color.black);
	g.setFont(new Font("Times New Roman",Font.BOLD,18));
	g.drawString(strTitle,11,startY);
	}

	if (doContent) {

	startY = startY + 38;
	int seperate = 24;


	g.setColor(Color.black);
	g.setFont(new Font("Times New Roman",Font.PLAIN,18));
	g.drawString("Copyright "+(new Character((char)169)).toString(),11,startY);
	g.drawString("Beispiel GmbH",11,startY + seperate);
	g.drawString("Version "+Version.getVersion(typ),11,startY + 2*seperate);

	g.setFont(new Font("Arial",Font.PLAIN,10));
	g.setColor(new Color(175,175,175));
	g.drawString("Build "+Version.getBuildNumber()+" (" + Version.getBuildDate() + ", "+Version.getBuildUser()+")",11,startY + 3*seperate);
	g.setFont(new Font("Arial",Font.PLAIN,9));
	g.drawString("["+Version.getIdInfo(typ)+"]",11,startY + 3*seperate + 10);
	}

	g.setColor(Color.blue);
	g.setFont(new Font("Arial",Font.PLAIN,14));
	g.drawString("www.vendor.example",180,219);	
}

}
