/*
 * Modal dialog owned by the visualisation window that closes on window close or on the Escape key.
 */
package EllaRex;

import java.awt.Dialog;
import java.awt.Event;

import tools.MyTools;

// Dialog mit dem Sensoren und Aktoren Werte geändert werden können.
@SuppressWarnings("serial")
class itemdlg extends Dialog  {

	 public itemdlg(ellaRex bf,String titel) {
		super(bf,titel,true);
		MyTools.closeByHandleEvent(this);
	}


	/**
	 * Key actions return false at once, Escape is checked only after a key press or window close,
	 * and any other event returns true.
	 */
	public boolean handleEvent(Event e) {
		switch(e.id) {
		case Event.KEY_PRESS:
			break;
		case Event.KEY_ACTION:
			return false;
		case Event.WINDOW_DESTROY:
			this.dispose();
			break;
		default:
			return true;
		}
		if (e.key==Event.ESCAPE) dispose();
		return false;
	}

}
