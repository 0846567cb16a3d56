package tools;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal dialog showing an error message.
 */
public class ErrorDialog extends Dialog implements ActionListener{

	/** top panel */
	Panel oben;

	/** bottom panel */
	Panel unten;

	/** label showing message */
	Label label_error;

	/** ok-button */
	Button ok;

	/**
	* Create a new ErrorDialog.
	* @param parent		parent frame
	* @param text		message to show
	* @param title		title of dialog window
	* @param length	length of dialog (in pixel)
	*/
	public ErrorDialog(Frame parent, String text, String title, int length) {

		// Modal, so show() blocks the caller until the dialog is hidden.
		super(parent,title,true);

		//preset attributes
		oben			= new Panel();
		unten		= new Panel();
		label_error		= new Label();
		ok				= new Button("Ok");

		setSize(length,120);
		setLocation(200,200);

		label_error.setText(text);

    	//add listeners
       	ok.addActionListener(this);

		//set layout
    	setLayout(new BorderLayout());
    	add(oben, BorderLayout.NORTH);
    	add(unten, BorderLayout.CENTER);

		//add components
		oben.add(label_error);
		unten.add(ok);

	} /* konstruktor */

	/**
	* Eventhandler für den Ok-Button
	*/
  	public void actionPerformed(ActionEvent e) {

		// The action command defaults to the button label, so this matches only while the button
		// is labelled "Ok".
		if (e.getActionCommand().equals("Ok") ) {
			hide();
		}
	} /* actionPerformed */

    /**
     * hides the dialog when the window is closed or escape is pressed
     */
	public boolean handleEvent(Event event) {
	   // AWT 1.0 event model. Returning true marks an event as handled. Only window-close and
	   // key-press events go on to the Escape check below.
	   switch (event.id) {
		case Event.WINDOW_DESTROY:
			 hide();
			 break;
		case Event.KEY_PRESS:
			 break;
		case Event.KEY_ACTION:
			 return false;
		default:
			 return true;
	} 
	
	// After WINDOW_DESTROY the key is normally 0, so this does nothing more.
	if (event.key == Event.ESCAPE) {
	    hide();
	}

	return false;
	} /* handleEvent */
	
} /* ErrorDialog */
