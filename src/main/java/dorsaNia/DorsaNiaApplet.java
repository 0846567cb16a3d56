package dorsaNia;

import java.applet.Applet;

/**
 * Starts the Visualisierungs-Editor from the box's page: project number, surface name and IP
 * support come from the applet parameters "projekt", "flaeche" and "ip".
 */
public class DorsaNiaApplet extends Applet {

	public void init() {
		new DorsaNia(this, Integer.parseInt(getParameter("projekt")), getParameter("flaeche"), "true".equals(getParameter("ip"))).show();
	}
}
