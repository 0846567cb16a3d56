/*
 * Builds the strip of object buttons for the editor. The constructor asks the applet for sixteen
 * menu images relative to its document base, and blocks on a MediaTracker until they have loaded.
 * It then adds one ToolBarItem per image, so each button has its artwork before it is first
 * painted. Each item pairs an object type number with an image and the shared DorsaNia reference,
 * which receives the click.
 */
package dorsaNia;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;

class ToolBar extends Panel {

	DorsaNia	mainRef;
	Applet		appletRef;
	/**
	 * Filled by image number 0 to 15; the order here is the file order, not the button order.
	 */
	Image		img[] = new Image[16];
	
	public ToolBar(DorsaNia mainRef) {
		super();

		this.mainRef = mainRef;
		this.appletRef = this.mainRef.mainRef;
		
		// The tracker is bound to this panel only so it can watch loading; it is not kept after
		// the constructor.
		MediaTracker tracker = new MediaTracker(this);
		img[0] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/schalter.gif");
		img[1] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/lampe.gif");
		img[2] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/tempanz.gif");
		img[3] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/tempscha.gif");
		img[4] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/text.gif");
		img[5] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/text2.gif");
		img[6] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/anzeige.gif");
		img[7] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/kamera.gif");
		img[8] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/dimmer.gif");
		img[9] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/jalousie.gif");
		img[10] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/jumper.gif");
		img[11] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/dimmscha.gif");
		img[12] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/taster.gif");
		img[13] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/stoerung.gif");
		img[14] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/camalarm.gif");
		img[15] = appletRef.getImage(appletRef.getDocumentBase(), 	"gfx/menu/wuhr.gif");
		
		// Each image gets its own tracker ID equal to its index; waitForAll below waits on every
		// ID regardless.
		tracker.addImage(img[0], 0);
		tracker.addImage(img[1], 1);
		tracker.addImage(img[2], 2);
		tracker.addImage(img[3], 3);
		tracker.addImage(img[4], 4);
		tracker.addImage(img[5], 5);
		tracker.addImage(img[6], 6);
		tracker.addImage(img[7], 7);
		tracker.addImage(img[8], 8);
		tracker.addImage(img[9], 9);
		tracker.addImage(img[10], 10);
		tracker.addImage(img[11], 11);
		tracker.addImage(img[12], 12);
		tracker.addImage(img[13], 13);
		tracker.addImage(img[14], 14);
		tracker.addImage(img[15], 15);
		// If the wait is interrupted, the exception is swallowed and the buttons are built with
		// whatever has loaded so far.
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {}
		
		// first argument is the object type created on click
		add(new ToolBarItem(1, img[0], this.mainRef));
		// Button order and image order differ from type order. For example, the second button
		// creates type 13 with image 12, taster.gif. Types 1 to 16 each appear once, and images 0
		// to 15 each appear once.
		add(new ToolBarItem(13, img[12], this.mainRef));
		add(new ToolBarItem(2, img[1], this.mainRef));
		add(new ToolBarItem(3, img[8], this.mainRef));
		add(new ToolBarItem(5, img[11], this.mainRef));
		add(new ToolBarItem(4, img[9], this.mainRef));
		add(new ToolBarItem(6, img[6], this.mainRef));
		add(new ToolBarItem(7, img[2], this.mainRef));
		add(new ToolBarItem(8, img[3], this.mainRef));
		add(new ToolBarItem(9, img[4], this.mainRef));
		add(new ToolBarItem(10, img[5], this.mainRef));
		add(new ToolBarItem(11, img[7], this.mainRef));
		add(new ToolBarItem(12, img[10], this.mainRef));
		add(new ToolBarItem(14, img[13], this.mainRef));
		add(new ToolBarItem(15, img[14], this.mainRef));
		add(new ToolBarItem(16, img[15], this.mainRef));
	}
}
