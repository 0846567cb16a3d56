package zenverio;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;

/**
 * Toolbar of the service editor: one button per row of SUPPORTED_ELEMENTS, which opens the create
 * dialog for that type, and a last one that reads the provider list. Every icon is loaded before
 * any button is built, so the buttons can paint at once.
 */
class ToolBar extends Panel {

	BMXEdit		mainRef;
	Applet		appletRef;
	/**
	 * Index i is the icon of SUPPORTED_ELEMENTS row i; the last one is "Provider lesen".
	 */
	static final String	icon[] = { "logikgat", "wuhr", "juhr", "sms", "verz", "treppe", "szene",
		"hysterese", "usender", "schwellwert", "systr", "sysdr", "systs", "sysds", "provider" };
	Image		img[] = new Image[icon.length];

	public ToolBar(BMXEdit mainRef) {
		super();

		this.mainRef = mainRef;
		this.appletRef = this.mainRef.mainRef;

		MediaTracker tracker = new MediaTracker(this);
		for (int i = 0; i < icon.length; i++) {
			img[i] = appletRef.getImage(appletRef.getDocumentBase(), "gfx/menu/" + icon[i] + ".gif");
			tracker.addImage(img[i], i);
		}
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {}

		for (int i = 0; i < icon.length; i++)
			add(new ToolBarItem(i, img[i], this.mainRef));
	}
}
