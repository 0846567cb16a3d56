/*
 * Sleeps one second, then calls startDimm on its switch unless interrupted first.
 */
package EllaRex.objekte;

class dimmThr extends Thread {
	dimmScha schalterRef;

	public dimmThr(dimmScha ref) {
		schalterRef = ref;
	}

	public void run() {
		try {
			sleep(1000);
			schalterRef.startDimm();
		}
		catch (InterruptedException e) {
			this.interrupt();
		}
	}
}
