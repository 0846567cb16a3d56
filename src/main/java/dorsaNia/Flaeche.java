package dorsaNia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import dorsaNia.objekte.jumper;
import dorsaNia.objekte.objekt;

/**
 * Edit canvas for the current page. The page is an 800x600 area drawn 5 pixels in from the corner,
 * and objects on it can be dragged, edited through a popup menu, or given a tooltip.
 */
class Flaeche extends Canvas implements ActionListener, MouseListener, MouseMotionListener
{
	DorsaNia mainRef;
	//array holding up to 50 pages
	Seite[] seite = new Seite[DorsaNia.MAXSEITEN];
	//counts the actual pages in the array
	public int seitenAnzahl = 0;
	//index of the actual seite
	public int seiteAktuell = -1;
	//the default side after startup
	private int startseite = 0;
	//doublebuffering variables
	private Image dbImage;
	private Graphics dbGraphics;
	private objekt temp;
	boolean dragged = false;
	int draggedID;
	int plusX;
	int plusY;
	PopupMenu popup = new PopupMenu("Test");
	itemdlg dialog;

	private boolean showToolTip = false;
	
	private ToolTip toolTip;
	private MouseEvent mouseEvent;

	// timer with 1 second delay
	private CountDownTimer timer = new CountDownTimer(this, 1000);
	private Thread popUpThread;
  

	Flaeche(DorsaNia mainRef)
	{
		this.mainRef = mainRef;
		toolTip = new ToolTip(mainRef);
		// 810x610 is the 800x600 page plus a 5-pixel border on each side.
		setSize(810, 610);
		addMouseListener(this);
		addMouseMotionListener(this);
		//PopUp Menu
		add(popup);
		// actionPerformed matches these labels as action commands, so a renamed item must be
		// renamed there too.
		popup.add("Löschen");
		popup.add("Eigenschaften");
		//actionlistener for the onClick event
		popup.addActionListener(this);
		timer.start();
	}



	public void addSeite(int modus)
	{
		// Picks the lowest free "Seite n" name. Resetting s to -1 restarts the scan after every
		// bump, so with pages "Seite 2" and "Seite 1" the result is 3.
		int nummer = 1;
		//if the sidename already exists, increase suffix and loop through the indexes to check for a duplicate name
		for (int s = 0; s < seitenAnzahl; s++)
		{
			if (seite[s].name.equals("Seite " + nummer))
			{
				nummer++;
				s = -1;
			}
		}
		//is it the first side which is created due to initialization?
		if (seitenAnzahl == 0)
		{
			// The first page becomes both the current page and the start page.
			seite[seitenAnzahl] = new Seite(nummer, mainRef);
			//reset the first page entry of the different user configurations
			if (modus == 1 && mainRef.userData != null)
			{
				for (int u = 0; u < mainRef.userData.length; u++)
				{
					// Only modus 1 touches the per-user page entries.
					mainRef.userData[u].seite[0] = 0;
				}
			}
			//set the new index to the actual
			seiteAktuell = 0;
			startseite = 0;
		}
		else
		{
			//otherwise simply create a new page and shift the ones behind
			seite[seitenAnzahl] = new Seite(nummer, mainRef);
			// Shifts pages after the current one up by one slot, working back to front so none is
			// overwritten. With 4 pages and current 1, slot 4 takes 3, slot 3 takes 2, and the new
			// page lands in slot 2.
			for (int s = seitenAnzahl; s > seiteAktuell + 1; s--)
			{
				//again, check for multiple userconfigurations
				if (modus == 1 && mainRef.userData != null)
				{
					for (int u = 0; u < mainRef.userData.length; u++)
					{
						mainRef.userData[u].seite[s] = mainRef.userData[u].seite[s - 1];
					}
				}
				seite[s] = seite[s - 1];
			}
			if (modus == 1 && mainRef.userData != null)
			{
				for (int u = 0; u < mainRef.userData.length; u++)
				{
					// The inserted page gets user entry 0.
					mainRef.userData[u].seite[seiteAktuell + 1] = 0;
				}
			}
			//now insert it into the array behind the actual page
			seite[seiteAktuell + 1] = new Seite(nummer, mainRef);
			//if the default side was behind the actual, increase it, but do NOT!!! set it to the new created side
			if (startseite > seiteAktuell)
			{
				startseite++;
			}
			//move jumper targets behind the inserted page
			for (int s = 0; s <= seitenAnzahl; s++)
			{
				for (int o = 0; o < seite[s].objektAnzahl; o++)
				{
					// Here jumper pages are compared one-based. With current index 1, a jumper to
					// page 3 (index 2) becomes page 4.
					if (seite[s].objekt[o].getObjektTyp() == 12 && ((jumper) seite[s].objekt[o]).getPage() - 1 > seiteAktuell)
					{
						((jumper) seite[s].objekt[o]).setPage(((jumper) seite[s].objekt[o]).getPage() + 1);
					}
				}
			}
			// The inserted page becomes the current one.
			seiteAktuell++;
		}
		seitenAnzahl++;
		//rebuild the select panel and activate the del page menu. if 50 pages already exists, disable the new page menu
		mainRef.rebuildSeiten();
		mainRef.menu_seite.getItem(1).setEnabled(true);
		// 50 is the capacity of the seite array. Menu item 0 adds pages and item 1 deletes them.
		if (seitenAnzahl >= DorsaNia.MAXSEITEN)
		{
			mainRef.menu_seite.getItem(0).setEnabled(false);
		}
		//draw the actual
		mainRef.seitenWahl.select(seiteAktuell);
		repaint();
	}



	/**
	 * Requires at least one page and a valid seiteAktuell.
	 */
	public void delSeite()
	{
		//if the default page was behind the actual, decrease it
		if (startseite > seiteAktuell)
		{
			startseite--;
		}
		//if the default page was the deleted one, set it to the first page
		else if (startseite == seiteAktuell)
		{
			startseite = 0;
		}
		for (int s = 0; s < seitenAnzahl; s++)
		{
			for (int o = 0; o < seite[s].objektAnzahl; o++)
			{
				// A jumper pointing at the deleted index is reset to 0 before the greater-than
				// check. Since seiteAktuell is never negative here, that 0 is not decremented
				// again.
				if (seite[s].objekt[o].getObjektTyp() == 12)
				{
					if (((jumper) seite[s].objekt[o]).getPage() == seiteAktuell + 1)
					{
						((jumper) seite[s].objekt[o]).setPage(0);
					}
					if (((jumper) seite[s].objekt[o]).getPage() > seiteAktuell + 1)
					{
						((jumper) seite[s].objekt[o]).setPage(((jumper) seite[s].objekt[o]).getPage() - 1);
					}
				}
			}
		}
		//loop through all (visible) pages to replace the deleted one
		for (int von = seiteAktuell; von < seitenAnzahl - 1; von++)
		{
			//check for multiple user configurations
			if (mainRef.userData != null)
			{
				for (int u = 0; u < mainRef.userData.length; u++)
				{
					mainRef.userData[u].seite[von] = mainRef.userData[u].seite[von + 1];
				}
			}
			//and replace it
			seite[von] = seite[von + 1];
		}
		//clean last page from the memory and decrease the page counter
		seite[seitenAnzahl - 1] = null;
		seitenAnzahl--;
		//is the is the last page in the array (indexlimit = seitenAnzahl) ? decrease the actual
		if (seiteAktuell == seitenAnzahl)
		{
			seiteAktuell--;
		}
		//rebuild the sides panel, enable other options if necesasary
		mainRef.rebuildSeiten();
		mainRef.menu_seite.getItem(0).setEnabled(true);
		if (seitenAnzahl == 0)
		{
			//if this was the last page, disable the delete sites menu
			mainRef.menu_seite.getItem(1).setEnabled(false);
		}
		else
		{
			//the rebuilt choice shows the actual page again
			mainRef.seitenWahl.select(seiteAktuell);
		}
		repaint();
	}



	public void selectSeiteByString(String seitenName)
	{
		for (int i = 0; i < seitenAnzahl; i++)
		{
			// A name that matches no page leaves the selection unchanged; the canvas still
			// repaints.
			if (seite[i].name.equals(seitenName))
			{
				seiteAktuell = i;
				// The check avoids reselecting an entry that is already selected in the choice.
				if (mainRef.seitenWahl.getSelectedIndex() != seiteAktuell)
				{
					mainRef.seitenWahl.select(seiteAktuell);
				}
				break;
			}
		}
		repaint();
	}



	/**
	 * Leaves startseite and the menus untouched and does not repaint.
	 */
	public void removeAll()
	{
		for (int s = 0; s < seitenAnzahl; s++)
		{
			for (int o = 0; o < seite[s].objektAnzahl; o++)
			{
				seite[s].objekt[o] = null;
			}
			seite[s] = null;
		}
		seitenAnzahl = 0;
		seiteAktuell = -1;
	}



	public void setNewSeitenName(String name)
	{
		// Only the digit 1 is ever appended, and the scan restarts after each change: "Start"
		// becomes "Start1", and if that is taken, "Start11". Requires a valid seiteAktuell.
		int nummer = 1;
		for (int s = 0; s < seitenAnzahl; s++)
		{
			//exclude the actual side from the comparision
			if (s != seiteAktuell && seite[s].name.equals(name))
			{
				name = name + nummer;
				s = -1;
			}
		}
		seite[seiteAktuell].name = name;
		mainRef.rebuildSeiten();
	}
	
	/**
	 * Method to display the toolTip
	 */
	public void showToolTip()
	{
		int x = mouseEvent.getX();
		int y = mouseEvent.getY();
		if (seitenAnzahl > 0)
		{
			for (int o = seite[seiteAktuell].objektAnzahl - 1; o >= 0; o--)
			{
				temp = seite[seiteAktuell].objekt[o];
				// Objects are drawn 5 pixels in, so hit tests add the border offset; the bounds
				// are exclusive.
				if (x > temp.xpos + 5 && x < temp.xpos + 5 + temp.width &&
					y > temp.ypos + 5 && y < temp.ypos + 5 + temp.height)
				{
					toolTip.setX(x);
					toolTip.setY(y);
					temp.initiateToolTip(toolTip);
					showToolTip = true;
					repaint();
					o = -1;
				}
			}
		}
	}
	
	public void mouseMoved(MouseEvent e) 
	{
		// The tooltip shows once the mouse has rested for the timer's delay.
		mouseEvent = e;
		timer.restart();
		// Any mouse motion hides a visible tooltip.
		if(showToolTip)
		{
			showToolTip = false;
			repaint();
		}
	}
	
	
	public void mouseExited(MouseEvent e) 
	{
		// no actions
	}
	
	
	public void mouseEntered(MouseEvent e) 
	{
		// no actions
	}
	
	public void mouseDragged(MouseEvent e)
	{
		if (dragged)
		{
			if(showToolTip)
			{
				showToolTip = false;
			}
			temp = seite[seiteAktuell].objekt[draggedID];
			// plusX and plusY keep the grab offset from mousePressed, so the object does not jump
			// to the cursor.
			temp.xpos = e.getX() + plusX;
			if (temp.xpos < 0)
			{
				temp.xpos = 0;
			}
			// Clamped so the object stays inside the 800-pixel page; an object 50 wide can reach
			// xpos 750 at most.
			if (temp.xpos > 800 - temp.width)
			{
				temp.xpos = 800 - temp.width;
			}
			temp.ypos = e.getY() + plusY;
			if (temp.ypos < 0)
			{
				temp.ypos = 0;
			}
			if (temp.ypos > 600 - temp.height)
			{
				temp.ypos = 600 - temp.height;
			}
			
			repaint();
		}
	}



	public void mouseReleased(MouseEvent e)
	{
		dragged = false;
	}



	public void mousePressed(MouseEvent e)
	{
		if (seitenAnzahl > 0)
		{
			// Scans from the highest index because later objects are painted on top; the topmost
			// hit wins.
			for (int o = seite[seiteAktuell].objektAnzahl - 1; o >= 0; o--)
			{
				temp = seite[seiteAktuell].objekt[o];
				if (e.getX() > temp.xpos + 5 && e.getX() < temp.xpos + 5 + temp.width &&
					e.getY() > temp.ypos + 5 && e.getY() < temp.ypos + 5 + temp.height)
				{
					plusX = temp.xpos - e.getX();
					plusY = temp.ypos - e.getY();
					dragged = true;
					// draggedID survives mouseReleased and is the target of the popup actions.
					draggedID = o;
					// Setting o to -1 ends the scan after the first hit.
					o = -1;
				}
			}
		}
	}



	public void mouseClicked(MouseEvent evt)
	{
		// Reacts to a double click or a right-button click, and only opens the menu over an
		// object.
		if (seitenAnzahl > 0 && (evt.getClickCount() == 2 || (evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0))
		{
			for (int o = seite[seiteAktuell].objektAnzahl - 1; o >= 0; o--)
			{
				temp = seite[seiteAktuell].objekt[o];
				if (evt.getX() > temp.xpos + 5 && evt.getX() < temp.xpos + 5 + temp.width &&
					evt.getY() > temp.ypos + 5 && evt.getY() < temp.ypos + 5 + temp.height)
				{
					popup.show(this, evt.getX(), evt.getY());
					o = -1;
				}
			}
		}
	}



	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Löschen"))
		{
			// Removes the draggedID object by shifting later objects down one slot, keeping draw
			// order.
			for (int o = draggedID; o < seite[seiteAktuell].objektAnzahl - 1; o++)
			{
				seite[seiteAktuell].objekt[o] = seite[seiteAktuell].objekt[o + 1];
			}
			seite[seiteAktuell].objekt[seite[seiteAktuell].objektAnzahl - 1] = null;
			seite[seiteAktuell].objektAnzahl--;
			repaint();
		}
		else if (e.getActionCommand().equals("Eigenschaften"))
		{
			dialog = new itemdlg(mainRef, "Objekt Optionen");
			dialog.removeAll();
			seite[seiteAktuell].objekt[draggedID].buildObjektDialog(dialog);
			dialog.show();
			repaint();
		}
	}



	public void update(Graphics g)
	{
		if (dbImage == null)
		{
			// The offscreen buffer is created once at the size the canvas has at that moment.
			dbImage = createImage(this.getSize().width, this.getSize().height);
			dbGraphics = dbImage.getGraphics();
		}
		dbGraphics.setColor(new Color(255, 255, 255));
		dbGraphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
		// Overriding update skips AWT's default clear, and drawing into the buffer first avoids
		// flicker.
		paint(dbGraphics);
		g.drawImage(dbImage, 0, 0, this);
	}



	public void paint(Graphics g)
	{
		if (seitenAnzahl > 0)
		{
			g.setColor(new Color(seite[seiteAktuell].color));
			g.fillRect(5, 5, 800, 600);
			g.setColor(new Color(0, 0, 0));
			// The outline is drawn one pixel outside the 800x600 fill.
			g.drawRect(4, 4, 801, 601);
			if (seite[seiteAktuell].bgImage != null)
			{
				int imgWidth = seite[seiteAktuell].bgImage.getWidth(this);
				int imgHeight = seite[seiteAktuell].bgImage.getHeight(this);
				// Sizes are 0 or less until the image is loaded. The check also keeps the modulo
				// in the tiling case from dividing by zero.
				if (imgWidth > 0 && imgHeight > 0)
				{
					switch (seite[seiteAktuell].bgImageTyp)
					{
						case 0:
							//Oben links
							g.drawImage(seite[seiteAktuell].bgImage, 5, 5, this);
							break;
						case 1:
							//Zentriert
							g.drawImage(seite[seiteAktuell].bgImage, (800 - imgWidth) / 2 + 5, (600 - imgHeight) / 2 + 5, this);
							break;
						case 2:
							//Streckt
							g.drawImage(seite[seiteAktuell].bgImage, 5, 5, 805, 605, 0, 0, imgWidth, imgHeight, this);
							break;
						case 3:
							//Kacheln
							if (800 % imgWidth == 0 && 600 % imgHeight == 0)
							{
								//Also das BG genau reinpasst:
								for (int drawY = 5; drawY < 605; drawY += imgHeight)
								{
									for (int drawX = 5; drawX < 805; drawX += imgWidth)
									{
										g.drawImage(seite[seiteAktuell].bgImage, drawX, drawY, this);
									}
								}
							}
							else
							{
								//Ansonsten:
								for (int drawY = 5; drawY < 605; drawY += imgHeight)
								{
									for (int drawX = 5; drawX < 805; drawX += imgWidth)
									{
										int rightX = drawX + imgWidth;
										int lowerY = drawY + imgHeight;
										int imgPieceWidth = imgWidth;
										int imgPieceHeight = imgHeight;
										//Ist man bei ganz rechts?
										if (rightX > 805)
										{
											//Ein weniger Weit reinpainten:
											imgPieceWidth -= (rightX - 805);
											rightX = 805;
										}
										//Ist man bei ganz unten?
										if (lowerY > 605)
										{
											//Ein weniger Weit reinpainten:
											imgPieceHeight -= (lowerY - 605);
											lowerY = 605;
										}
										g.drawImage(
												seite[seiteAktuell].bgImage, drawX, drawY, rightX, lowerY, 0, 0,
												imgPieceWidth, imgPieceHeight, this);
									}
								}
							}
							break;
					}
				}
			}
			for (int o = 0; o < seite[seiteAktuell].objektAnzahl; o++)
			{
				temp = seite[seiteAktuell].objekt[o];
				// Objects are painted in index order, which matches the top-first order of the hit
				// tests.
				g.drawImage(temp.getImage(), temp.xpos + 5, temp.ypos + 5, this);
			}
			if(showToolTip)
			{
				// The tooltip is painted last so it covers the objects.
				toolTip.drawToolTip(g);
			}
		}
	}



	/**
	 *  Gets the startseite attribute of the Flaeche object
	 */
	public int getStartseite()
	{
		return startseite;
	}



	/**
	 *  Sets the startseite attribute of the Flaeche object
	 */
	public void setStartseite(int startseite)
	{
		this.startseite = startseite;
	}

}
