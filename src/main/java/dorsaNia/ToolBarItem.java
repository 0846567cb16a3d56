/*
 * A single toolbar button that draws its image, outlines itself while the mouse is over it, and on
 * click asks DorsaNia to add an object of its type number.
 */
package dorsaNia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ToolBarItem extends Canvas implements MouseListener {

	int			index;
	boolean		in = false;
	Image		img;
	DorsaNia	mainRef;
	final int	sizeX = 30;
	final int	sizeY = 30;
	
	public ToolBarItem(int index, Image img, DorsaNia mainRef) {
		super();
		this.mainRef = mainRef;
		this.index = index;
		this.img = img;
		// Two extra pixels leave a one-pixel margin on each side, so the 30 by 30 image drawn at
		// (1,1) fits.
		setSize(sizeX+2, sizeY+2);
		addMouseListener(this);
	}
	
	public void paint(Graphics gr) {
		gr.drawImage(img, 1, 1, sizeX, sizeY, this);
		// The hover flag set by mouseEntered and mouseExited decides whether the grey frame is
		// drawn.
		if (in) {
			gr.setColor(new Color(120, 120, 120));
			gr.drawRect(1, 1, sizeX, sizeY);
		}
	}
	
	public void mouseReleased(MouseEvent arg0) {	
	}

	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseClicked(MouseEvent arg0) {
		// Fires on a full click, not on press or release.
		mainRef.addObjekt(index);		
	}

	public void mouseExited(MouseEvent arg0) {
		in = false;
		repaint();
	}

	public void mouseEntered(MouseEvent arg0) {
		in = true;
		repaint();
	}
}
