package EllaRex.objekte;

/**
 * Holds a fixed array of five group addresses.
 */
public class adrObj {
	//Hier werden die Gruppenadressen gespeichert
	int[] adresse=new int[5];
	public adrObj() {
	}
}
