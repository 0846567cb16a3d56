package zenverio;

import java.applet.Applet;

/**
 * Starts the Dienst-Editor from the box's page.
 */
public class BMXEditApplet extends Applet {

    public void init() {
        BMXEdit bmxEdit = new BMXEdit(this);
        bmxEdit.init();
        bmxEdit.show();
    }
}
