/*
 * Pairs a name with a byte array, holding the array reference passed in rather than a copy.
 */
package unnamed;

public class NamedData {
    
	public byte data[];
	
    public String name;

    public NamedData(final String name, final byte data[]) {
        this.data = data;
        this.name = name;
    }
}
