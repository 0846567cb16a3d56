package zenverio;

import java.applet.Applet;

/**
 * Starts the Dienst-Editor from the box's page.
 */
public class BMXEditApplet extends Applet {

    public void init() {
        BMXEdit bmxEdit = new BMXEdit(this);
        bmxEdit.init();
        // After a failed connection the editor has been hidden and close.html asked for.
        if (bmxEdit.connected)
            bmxEdit.show();
    }
}
