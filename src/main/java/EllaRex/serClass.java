/*
 * Applet base that holds the connection, address table and log area, and declares the telegram,
 * command, disconnect and value-lookup operations that subclasses implement.
 */
package EllaRex;

import java.applet.Applet;
import java.awt.TextArea;

abstract public class serClass extends Applet {
	
	public String host="";
	public String path="";

	public static serClass selfRef;
	public TextArea logArea;
	public conClass con;
	public adresse[] adressen;


	public abstract void sendTelegramm(int gaddress,byte[] stat,byte[] wert);
  	public abstract void sendBefehl(byte[] bef);
  	public abstract void sendDisconnect();
   	public abstract double  getZeit(int address);
	public abstract byte[] getWert(int address);
}
