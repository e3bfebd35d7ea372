package unnamed;

public class ObjectSerializer {

	ObjectSerializer(String[] parts) {
	}

	public ObjectSerializer() {
	}

	public static RecordStore2 deserialize(final String toDecode) {
		RecordStore2 result = null;
		String[] separated = null;
		
		if (toDecode == null) {
			throw new RuntimeException("MyObjectSerializer.doString2Object(null) No String passed!");
		}
		// The expected form is "className@path". Any other number of parts, including an extra '@'
		// in the path, is rejected.
		separated = PathUtil.splitOnce(toDecode, '@');
		
		if (separated.length != 2) {
			throw new RuntimeException("Invalid string representation, " + toDecode);
		}
		else {
			try {
				
				//get the class for the classname of the first element
				String className = separated[0];
				
				// This class name is mapped directly to BtGpsReader instead of being loaded by
				// reflection.
				if (className.equals("fendelor.bluetooth.BtReaderMe")) {
					result = new BtGpsReader();
				}
				else {
					// The class needs a public no-argument constructor and must be a RecordStore2.
					// Otherwise the failure surfaces as a RuntimeException.
					Class theClass = Class.forName(className);
					
					//create the new instance for the class
					result = (RecordStore2) theClass.newInstance();
				}
				
				//set the reference id as the 2nd element
				result.setPath(separated[1]);
			}
			catch (Exception e) {
				// Only the exception's text is kept; the original exception is not attached.
				throw new RuntimeException(e.toString());
			}
		}
		return result;
	}
}
