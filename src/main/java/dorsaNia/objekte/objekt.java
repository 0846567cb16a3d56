/*
 * Abstract Frame base of the objects in this package. It holds the position, the drawn width and
 * height and a size index shared by the subclasses, plus the size label and choice each subclass
 * puts into its dialog. Subclasses supply the saving, loading, dialog and tooltip code, and call
 * scaleImage to build the drawn icon from originalImage.
 */
package dorsaNia.objekte;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.TextField;

import tools.MyTools;

import dorsaNia.ToolTip;

public abstract class objekt extends Frame
{
	public int xpos;
	public int ypos;
	public int height;
	public int width;
	public int size = 1;

	Image imgAktuell;
	Image originalImage;

	Label iconSize = new Label("Grösse:");
	Choice iconSizeChoice = new Choice();

	public objekt()
	{
		iconSizeChoice.add("50%");
		iconSizeChoice.add("100%");
		iconSizeChoice.add("200%");
	}

	public void replaceChar(String oldChar, String newChar, TextField targetField)
	{
		String text = targetField.getText();
		int caretPosition = targetField.getCaretPosition();
		// Every occurrence of the first character of oldChar is replaced. setText moves the caret,
		// so the earlier caret position is restored afterwards.
		text = text.replace(oldChar.charAt(0), newChar.charAt(0));
		targetField.setText(text);
		targetField.setCaretPosition(caretPosition);
	}
	
	public Image scaleImage(Image image, int sizeID)
	{
		// Sets width and height to the scaled size as a side effect, and the subclasses rely on
		// this after loading data or saving from the dialog.
		double sizeFactor = MyTools.getSizeFactor(sizeID);

		width = (int) (image.getWidth(this) * sizeFactor);
		height = (int) (image.getHeight(this) * sizeFactor);

		// The scaled picture is made before it is handed out, so a repaint never starts a second
		// production of it.
		Image scaled = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(scaled, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {}
		return scaled;
	}
	
	public void newAdrTyp()
	{
		
	}
	
	public int getObjektTyp()
	{
		return 0;
	}

	public abstract void initiateToolTip(ToolTip tooltip);
	public abstract Image getImage();
	public abstract byte[] saveData(int position);
	public abstract void loadData(byte[] data);
	public abstract void buildObjektDialog(Dialog dlg);
}
