/*
 * Modal dialog that hides itself on window close or Escape and keeps an open flag that only
 * callers set; nothing in this class changes it.
 */
package tools;

import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;

/**
 * Dialog which handles windows events
 */

public class MyDialog extends Dialog{

	private boolean isOpen = false;
	public MyDialog(Frame parent, String title){
		super(parent,title,true);
		MyTools.closeByHandleEvent(this);
	}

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
			 // Every other event returns true, marking it as handled.
			 return true;
	} 
	
	if (event.key == Event.ESCAPE) {
	    hide();
	}

	return false;
  }

  public boolean isOpen(){
  	return isOpen;	
  }
  
  public void setOpen(boolean status){
  	isOpen = status;	
  }
}
