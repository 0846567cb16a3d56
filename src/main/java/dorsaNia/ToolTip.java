/*
 * Paints a tooltip box with a bold title, a divider line and one bulleted line per entry of a
 * Vector onto a Graphics supplied by the caller. The Frame is used only to obtain font metrics.
 * Callers set the title, the entries and the position first, then call drawToolTip.
 */
package dorsaNia;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class ToolTip extends Frame {

	private int						x;
	private int						y;
	private String					title = "";

	private Vector					tooltip;
	private Image					myImage;
	private DorsaNia				mainRef;
	
	public ToolTip(DorsaNia mainRef) {
		this.mainRef = mainRef;
	}
	
	public void drawToolTip(Graphics gr) {
		
		int							sizex;
		int							sizey;
		Font						myFont = new Font("Arial", Font.PLAIN, 12);
		Font						myTitleFont = new Font("Arial", Font.BOLD, 14);
		FontMetrics					fontmetrics = getFontMetrics(myFont);
		FontMetrics					titlefontmetrics = getFontMetrics(myTitleFont);
		
		// Height is the title line plus one body line per entry plus 7 pixels of padding. The
		// width is fixed at 200, so long entries are not wrapped.
		sizey = titlefontmetrics.getHeight() + tooltip.size() * fontmetrics.getHeight() + 7;
		sizex = 200;
		gr.setColor(new Color(230, 220, 220));
		gr.fillRect(x, y, sizex, sizey);
		gr.setColor(new Color(0, 0, 0));
		gr.drawRect(x, y, sizex, sizey);
		// The divider sits 4 pixels below the title baseline.
		gr.drawLine(x, y + titlefontmetrics.getAscent() + 4, x + sizex, y + titlefontmetrics.getAscent() + 4);
				
		gr.setFont(myTitleFont);
		gr.drawString(title, x + 2, y + titlefontmetrics.getAscent() + 2);
		
		gr.setFont(myFont);
		// Entry i sits (i+1) body ascents plus 2 pixels each below the divider. drawToolTip throws
		// if setTooltip was never called.
		for (int i = 0; i < tooltip.size(); i++)
			gr.drawString(" \u0095 " + tooltip.elementAt(i), x + 2, y + titlefontmetrics.getAscent() + 6 + (i + 1) * (fontmetrics.getAscent() + 2));
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String string) {
		title = string;
	}

	public int getX() {
		return x;
	}

	public void setX(int i) {
		// Stores the point plus 10, so the box appears below and right of it. For example,
		// setX(100) then getX() returns 110.
		x = i + 10;
	}
	
	public int getY() {
		return y;
	}

	public void setY(int i) {
		y = i + 10;
	}
	
	public Vector getTooltip() {
		return tooltip;
	}

	public void setTooltip(Vector tooltip) {
		this.tooltip = tooltip;
	}
}
