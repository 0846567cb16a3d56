package EllaRex;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the BMX server's packets for serApplet: a telegram (4) updates the address table, then
 * reaches every object of the window; the value table (6) fills the address table, and a
 * header-only 6 ends it. Sends the telegrams of the objects as cmd 4.
 */
class conThread extends conClass {

	serApplet ser;
	DataInputStream in;
	boolean tabelleGeladen = false;

	conThread(serApplet ser, InputStream in) {
		this.ser = ser;
		this.in = new DataInputStream(in);
		setDaemon(true);
	}

	static int wort(byte[] b, int i) {
		return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
	}

	public void run() {
		try {
			while (true) {
				byte[] paket = new byte[in.readUnsignedByte() | (in.readUnsignedByte() << 8)];
				in.readFully(paket, 2, paket.length - 2);
				int befehl = wort(paket, 2);
				if (befehl == 4) {
					adresse a = eintrag(wort(paket, 4));
					a.zeit = System.currentTimeMillis() / 1000.0;
					a.status[0] = paket[6];
					a.status[1] = paket[7];
					a.wert = new byte[16];
					System.arraycopy(paket, 8, a.wert, 0, Math.min(16, paket.length - 8));
					teleItem t = new teleItem();
					t.adresse = wort(paket, 4);
					t.status = a.status;
					t.wert = a.wert;
					if (ser.visu != null) {
						ser.visu.forwardTelegramm(t);
						ser.visu.zfRepaint();
					}
				} else if (befehl == 6 && paket.length >= 28) {
					adresse a = eintrag(wort(paket, 4));
					a.status[0] = paket[6];
					a.status[1] = paket[7];
					a.zeit = wort(paket, 8) + 65536.0 * wort(paket, 10);
					System.arraycopy(paket, 12, a.wert, 0, 16);
				} else if (befehl == 6) {
					tabelleGeladen();
					if (ser.visu != null) {
						ser.visu.fireGetDataFromAdressTable();
						ser.visu.zfRepaint();
					}
				}
			}
		} catch (Exception e) {
			// Verbindung beendet
		}
		tabelleGeladen();
	}

	adresse eintrag(int adr) {
		if (ser.adressen[adr] == null) ser.adressen[adr] = new adresse();
		return ser.adressen[adr];
	}

	synchronized void tabelleGeladen() {
		tabelleGeladen = true;
		notifyAll();
	}

	/** Waits until the value table has ended or the connection is gone, at most 10 s. */
	synchronized void warteAufTabelle() throws InterruptedException {
		long ende = System.currentTimeMillis() + 10000;
		while (!tabelleGeladen && System.currentTimeMillis() < ende)
			wait(ende - System.currentTimeMillis());
	}

	public void sendTelegramm(int gaddress, byte[] stat, byte[] wert) {
		byte[] paket = new byte[8 + wert.length];
		paket[0] = (byte) paket.length;
		paket[2] = 4;
		paket[4] = (byte) gaddress;
		paket[5] = (byte) (gaddress >> 8);
		paket[6] = stat[0];
		paket[7] = stat[1];
		System.arraycopy(wert, 0, paket, 8, wert.length);
		ser.sendBefehl(paket);
	}
}
