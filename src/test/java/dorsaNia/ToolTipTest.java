package dorsaNia;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

import dorsaNia.objekte.objekt;
import tools.Testhilfe;

/**
 * The tooltip of an object shows after the mouse has rested on it for 1 s, and goes on the next
 * move.
 */
public class ToolTipTest {

  static boolean tooltipSichtbar(Flaeche zf) {
    BufferedImage bild = new BufferedImage(810, 610, BufferedImage.TYPE_INT_RGB);
    zf.paint(bild.getGraphics());
    // The tooltip box starts 10 px right of and below the mouse, 200 px wide.
    return bild.getRGB(120 + 10 + 190, 120 + 10 + 2) == new Color(230, 220, 220).getRGB();
  }

  @Test
  public void tooltipNachEinerSekunde() throws Exception {
    DorsaNia dn = new DorsaNia(Testhilfe.applet().getApplet(), 98, null, false);
    dn.zf.addSeite(1);
    dn.addObjekt(1);
    objekt o = dn.zf.seite[0].objekt[0];
    o.xpos = 100; o.ypos = 100; o.width = 40; o.height = 40;

    long start = System.currentTimeMillis();
    dn.zf.dispatchEvent(new MouseEvent(dn.zf, MouseEvent.MOUSE_MOVED, start, 0, 120, 120, 0, false));
    Thread.sleep(600);
    assertFalse(tooltipSichtbar(dn.zf));
    assertTrue(Testhilfe.warte(() -> tooltipSichtbar(dn.zf)));
    assertTrue(System.currentTimeMillis() - start >= 1000);

    dn.zf.dispatchEvent(new MouseEvent(dn.zf, MouseEvent.MOUSE_MOVED, start, 0, 121, 120, 0, false));
    assertFalse(tooltipSichtbar(dn.zf));
    dn.dispose();
  }
}
