package EllaRex.objekte;

import java.awt.Toolkit;

/**
 * Die Klasse Countdown gibt in einem eigenen Thread periodisch ein akustisches
 * Signal aus, solange keine Quittierung vorliegt.
 * Nach aufruf des Konstruktors wird die Run()-Methode über ein .start() manuell gestar-
 * tet.
 * Nach einer Quittierung wird die erste Periode neu gesetzt und ein
 * Quittierungstelegramm gesendet.
 */

class Countdown implements Runnable {
	
	private int ms;

	// Ist eine Quittierung empfangen worden ?
	private boolean quittierung = false;
	
	private stoerung sRef;

	//abgebrochen ? 
	private boolean cancelled = false;
	
	// Referenz auf das Toolkit, um einen Beep ausgeben zu können
	private Toolkit tk;

	/**
	 * Konstruktor von Countdown
	 */
	 Countdown(stoerung sRef) {	
		this.sRef = sRef;
		tk = Toolkit.getDefaultToolkit();
	}

	/**
	 * The loop checks for an interrupt or cancel once per period, so stopping can take up to one
	 * full period of ms.
	 */
	public synchronized void run() {

		// Schleife Endlos
		while (true) {

			// Wenn eine Interruption eintritt wird der Thread beendet...
			if (Thread.interrupted() || cancelled) {
				break;
			}

			// ansonsten wird ein Beep ausgegeben...
			if (quittierung != true) {
				// The beep sounds only while no acknowledgement is pending.
				tk.beep();
			}

			/*
			 * ...um dann die Periode (ms) schlafen zu können bzw. bei Interruption
			 * wird ebenfalls der Thread beendet...
			 */
			try {
				// ms stays 0 until setMs or an acknowledgement sets it. A negative value makes
				// Thread.sleep throw IllegalArgumentException.
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// An interrupt during sleep clears the thread's interrupt flag, so cancelled
				// carries the stop to the next loop check.
				cancelled = true;
			}

			//Wenn eine Quittierung über setQuittierung() eingetreten ist...
			if (quittierung) {
				//Boolean zurücksetzen....
				quittierung = false;
				// erneuter Start der ersten Periode...
				ms = sRef.getPeriode(0);		
				sRef.bmxSendQuittierung(0);
			}
		}
		
		// Resetting the flag lets the same object be started again.
		cancelled = false;
	}
	
	public int getMs() {
		return ms;
	}
	
	public synchronized void setMs(int ms) {
		this.ms = ms;
	}
	
	public boolean isQuittierung() {
		return quittierung;
	}
	
	public synchronized void setQuittierung(boolean quittierung) {
		this.quittierung = quittierung;
	}
}
