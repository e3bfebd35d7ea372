package unnamed;

/** 
 * Contains the data (byte[]) of one node in the Linked List of this class.
 * 
 */
public final class RecordNode extends Record {
	
	RecordNode next, previous;

	

	public RecordNode(String key, byte[] data) {
		super(key, data);
		
	}

	
}
