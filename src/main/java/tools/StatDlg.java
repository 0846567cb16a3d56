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
 * Dialog for showing a message
 */
public class StatDlg extends Dialog implements ActionListener{

	Panel		oben,unten;
	Label 		label_error;
	Button ok;

	/**
	* konstruktor
	*/
	public StatDlg(Frame parent, String text, String title,  int length,boolean mod) {

		// mod selects modality. A modal dialog's show() blocks the caller until it is hidden.
		super(parent,title,mod);

		//werte vor setzen
		oben = new Panel();
		unten = new Panel();
		label_error = new Label();
		ok = new Button("Ok");

		setSize(length,120);
		setLocation(200,200);

		label_error.setText(text);


    	//listeners hinzufuegen
       	ok.addActionListener(this);

		//layout setzen
    	setLayout(new BorderLayout());
    	add(oben, BorderLayout.NORTH);
    	add(unten, BorderLayout.CENTER);

		//komponenten anfuegen
		oben.add(label_error);
		unten.add(ok);
	}

	/**
	* Eventhandler für den Ok-Button
	*/
  	public void actionPerformed(ActionEvent e) {

		// Relies on the default action command, which is the button label "Ok".
		if (e.getActionCommand().equals("Ok") ) {
			hide();
		}
	}

    /**
     * hides the dialog when the window is closed or escape is pressed
     */
	public boolean handleEvent(Event event) {
	   // Returning true marks an event as handled. Only close and key-press events reach the
	   // Escape check.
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
	
	if (event.key == Event.ESCAPE) {
	    hide();
	}

	return false;
  }
}
