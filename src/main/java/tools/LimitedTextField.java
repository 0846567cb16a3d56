/*
 * AWT text field that cuts its text to at most limit characters whenever a key is pressed or
 * released; a limit of zero or below turns the check off.
 */
package tools;

import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * textfield which limits the string to a max length
 *
 */

public class LimitedTextField extends TextField implements KeyListener{

	private int limit = 0;
	
	public LimitedTextField(String str, int amount_limit){
		 super(str);
		 limit = amount_limit;
		 super.addKeyListener(this);
	}
	
    public void keyReleased(KeyEvent evt) {
		shortenString();
    }
    
    public void keyTyped(KeyEvent evt) {
    }
    
    public void keyPressed(KeyEvent evt) {
		shortenString();
    }

    /**
     * cuts string if its length exceeds limit
     */
	public void shortenString(){
		// Example: limit 5 and text "abcdefg" become "abcde", with the caret placed at 5.
		if (limit > 0){
			if ( getText().length() > limit){
				setText(getText().substring(0,limit));
				setCaretPosition(limit);
			}
		}
	}
	
	public void setLimit(int amount){
		limit = amount;
	}
	
	public int getLimit(){
		return limit;
	}
}
