/*
 * Holds a library identifier byte array and a name, both set once in the constructor and only read
 * afterwards.
 */
package dorsaNia;

public class BMXServiceElement
{

	private byte[] libID;

	private String name;



	public BMXServiceElement(byte[] libID, String name)
	{
		this.libID = libID;
		this.name = name;
	}



	public byte[] getLibID()
	{
		return libID;
	}



	public String getName()
	{
		return name;
	}
}
