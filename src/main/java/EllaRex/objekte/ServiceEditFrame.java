package EllaRex.objekte;

import BrabeNix.Connection;
import BrabeNix.IBMXConnection;

import zenverio.IBMXEdit;
import zenverio.objPaket;
import zenverio.objekte.juhr;
import zenverio.objekte.szene;
import zenverio.objekte.wuhr;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Socket;

import tools.MyTools;

/**
 * Die Klasse ServiceEditFrame stellt einen Dialog zur Konfiguration eines
 * Serviceelementes bereit. Sie nimmt dazu über die Methode showObjekt ein
 * Konfigurationsobjekt entgegen und baut dessen Oberfläche mit
 * buildInterface auf.
 * Je nach angezeiger Interface hat man dann die Möglichkeit seine Änderungen
 * über den Button Speichern übertragen zu können.
 */
public class ServiceEditFrame extends Frame implements ActionListener,
		IBMXConnection, IBMXEdit {
	/** Verbindung zum Server */
	Connection myConnection;
	Socket socket;

	/** Adresstyp */
	boolean adrTyp = false;

	static final int STD_BMX_PORT = 1735;
	
	private byte[] libID;

	// Panel / Frame
	zenverio.objekt objektAktuell;
	Panel oben = new Panel();
	Panel center = new Panel();
	Label element = new Label();
	Button speichern = new Button("Speichern");

	/**
	 * erzeugt ein ServiceEditFrame
	 */
	public ServiceEditFrame(Applet mainRef, String serviceName, String title, byte[] libID) {

		setTitle(title);
		setLayout(new BorderLayout());
		MyTools.closeByHandleEvent(this);

		add(oben, "North");
		add(center, "Center");

		oben.setLayout(new BorderLayout());
		oben.add(element, "West");
		oben.add(speichern, "East");

		speichern.addActionListener(this);

		// Socket erzeugen und Verbindung starten
		try {
			// The server host is taken from the applet's code base, and the port is always
			// STD_BMX_PORT.
			socket = new Socket(mainRef.getCodeBase().getHost(), STD_BMX_PORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		myConnection = new Connection(this, socket, false);
		// The connection is started before the index packet is sent.
		myConnection.start();

		
		// senden des Index-Pakets mit libID und Servicename
		myConnection.sendTBMXIndexPaket((byte) 102, libID, serviceName.getBytes());
	}

	/** Frame anzeigen */
	public void show() {
		super.show();
	}

	/** Fensterereignisse behandeln */
	public boolean handleEvent(Event e) {

		// A window close sends the disconnect before closing the socket. KEY_PRESS and window
		// close return false; every other event returns true.
		switch (e.id) {

		case Event.WINDOW_DESTROY:
			// Verbindung trennen
			try {
				myConnection.sendDisconnect();
				socket.close();
			} catch (Exception exx) {
				System.out.println("Socket konnte nicht geschlossen werden!");
			}
			dispose();
			break;

		case Event.KEY_PRESS:
			break;

		default:
			return true;
		}

		return false;
	}

	/**
	 * bekommt ein vorher empfangenes BMX-Objekt zur Aktualisierung
	 */
	public void showObjekt(objPaket paket, boolean noParent) {

		// libID bytes are signed, so "<= 0" also matches values 0x80 to 0xFF. Only three patterns
		// are handled: 0,1,3 for a weekly clock, 0,2,3 for a yearly clock and 0,4,2 for a light
		// scene. Any other packet leaves objektAktuell unchanged.
		if (paket.libID[0] == 0 && paket.libID[1] == 1 && paket.libID[2] == 3
				&& paket.libID[3] <= 0) {
			// LibID für Wochenuhr
			objektAktuell = new wuhr(this, paket, false, 1);
			objektAktuell.buildInterface(center);
			// Layout must be redone after buildInterface so the new components in center get
			// sizes.
			validate();
			element.setText("   Wochenuhr: "
					+ MyTools.byteArrayToString(paket.name, 0,
							paket.name.length));
			oben.validate();
		} else if (paket.libID[0] == 0 && paket.libID[1] == 2
				&& paket.libID[2] == 3 && paket.libID[3] <= 0) {
			// LibID für Jahresuhr
			objektAktuell = new juhr(this, paket, false, 1);
			objektAktuell.buildInterface(center);
			validate();
			element.setText("   Jahresuhr: "
					+ MyTools.byteArrayToString(paket.name, 0,
							paket.name.length));
			oben.validate();
		} else if (paket.libID[0] == 0 && paket.libID[1] == 4
				&& paket.libID[2] == 2 && paket.libID[3] <= 0) {
			// LibID für Lichtszene
			objektAktuell = new szene(this, paket, false, 1);
			objektAktuell.buildInterface(center);
			validate();
			element.setText("   Lichtszene: "
					+ MyTools.byteArrayToString(paket.name, 0,
							paket.name.length));
			oben.validate();
		}
	}

	/** implementiert IBMXEdit */
	public Frame getFrame() {
		return this;
	}

	public void addObjekt(byte[] newStat, String modul) {
	}

	public void getObjekte() {
	}

	public void elementIncoming(byte[] libID, String name) {
	}

	public void systemTimeIncoming(String date) {
	}

	public void providerIncoming(int index, String name) {
	}

	public void actionPerformed(ActionEvent ev) {

		// The match is on the action command, which is the button label "Speichern". Nothing is
		// saved until showObjekt has set an object.
		if (ev.getActionCommand().equals("Speichern") && objektAktuell != null) {
			objektAktuell.saveData(myConnection.getOutputStream());
		}
	}
}
