/*
 * A 32-pixel square canvas that draws one toolbar icon, frames it in grey while the mouse is over
 * it, and turns a click into a call on the editor.
 */
package zenverio;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * One toolbar button; a click opens the create dialog for row index of SUPPORTED_ELEMENTS, or,
 * past the last row, reads the provider list.
 */
class ToolBarItem extends Canvas implements MouseListener {

	int			index;
	/**
	 * True while the mouse is over the button; only then does paint draw the frame.
	 */
	boolean		in = false;
	Image		img;
	BMXEdit		mainRef;
	final int	sizeX = 30;
	final int	sizeY = 30;

	public ToolBarItem(int index, Image img, BMXEdit mainRef) {
		super();
		this.mainRef = mainRef;
		this.index = index;
		this.img = img;
		// The icon sits at 1,1, and drawRect spans pixels 1 to 31, so both fit inside 32 pixels.
		setSize(sizeX+2, sizeY+2);
		addMouseListener(this);
	}

	public void paint(Graphics gr) {
		gr.drawImage(img, 1, 1, sizeX, sizeY, this);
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
		// Any index past the element rows, that is the provider icon, goes to actionPerformed as
		// the menu command.
		if (index < BMXEdit.SUPPORTED_ELEMENT_COUNT)
			mainRef.neuerDienst(index, false);
		else
			mainRef.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Provider lesen"));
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
