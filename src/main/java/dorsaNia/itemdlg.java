package dorsaNia;

import java.awt.Dialog;
import java.awt.Event;

import tools.MyTools;

class itemdlg extends Dialog {

	public itemdlg(DorsaNia myframe, String title) {
		super(myframe, title, true);
		MyTools.closeByHandleEvent(this);
	}
	
	/**
	 * Escape or closing the window hides the modal dialog. These and KEY_ACTION return
	 * false; every other event returns true.
	 */
	public boolean handleEvent(Event e) {
		switch(e.id) {
			case Event.KEY_PRESS		:	if (e.key == Event.ESCAPE) hide();
											break;
			case Event.WINDOW_DESTROY	: 	hide();
											break;
			case Event.KEY_ACTION		:	break;
			default						: 	return true;
		}
		return false;
	}
}
