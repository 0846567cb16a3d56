package wap;

import java.applet.Applet;

/**
 * Starts the WAP-Editor from the box's page.
 */
public class wapApplet extends Applet
{
   public void init()
   {
      wapFrame frame = new wapFrame(this, null);
      frame.init();
      frame.show();
   }
}
