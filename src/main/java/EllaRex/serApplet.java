package EllaRex;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Starts the Visualisierung from the box's page: connects to the BMX server on port 1735 of the
 * code base host, loads its value table, then opens the project of the applet parameter
 * "projekt" ("ip" for the IP support). Every object reads and sends the bus through this class.
 */
public class serApplet extends serClass {

	static final int STD_BMX_PORT = 1735;

	Socket socket;
	BufferedOutputStream out;
	/** The window, once it exists; the connection hands it the telegrams. */
	ellaRex visu;

	public void init() {
		host = getCodeBase().getHost();
		// One entry per 16-bit group address.
		adressen = new adresse[0x10000];
		try {
			socket = new Socket(host, STD_BMX_PORT);
			out = new BufferedOutputStream(socket.getOutputStream());
			con = new conThread(this, socket.getInputStream());
			con.start();
			// Every object's loadData reads the value table, so it is loaded first.
			sendBefehl(new byte[] {4, 0, 6, 0});
			((conThread) con).warteAufTabelle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		visu = new ellaRex(this, Integer.parseInt(getParameter("projekt")),
			socket == null ? null : socket.getInetAddress(), "true".equals(getParameter("ip")));
		visu.show();
	}

	public void stop() {
		sendDisconnect();
	}

	public void sendTelegramm(int gaddress, byte[] stat, byte[] wert) {
		con.sendTelegramm(gaddress, stat, wert);
	}

	public synchronized void sendBefehl(byte[] bef) {
		try {
			out.write(bef);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendDisconnect() {
		sendBefehl(new byte[] {4, 0, 2, 0});
	}

	/** Seconds since 1970 of the last value of the address; 0 when none is known. */
	public double getZeit(int address) {
		return adressen[address] == null ? 0 : adressen[address].zeit;
	}

	/** The 16 value bytes last seen on the address; null when none is known. */
	public byte[] getWert(int address) {
		return adressen[address] == null ? null : adressen[address].wert;
	}
}
