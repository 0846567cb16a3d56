/*
 * Thread base whose subclasses must implement sending a telegram from an address, status bytes and
 * value bytes.
 */
package EllaRex;

public abstract class conClass extends Thread{
	public abstract void sendTelegramm(int gaddress,byte[] stat,byte[]wert);

}
