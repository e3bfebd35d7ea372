/*
 * A named data record with links to the next and previous records.
 */
package unnamed;

public final class LinkedRecord extends NamedData {

	public LinkedRecord next = null;
	LinkedRecord previous = null;
	
	public LinkedRecord(String name, byte[] data) {
		super(name, data);
	}
}
