package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * PropertyMap which keeps the order in which keys were added.
 */
final public class OrderedPropertyMap extends PropertyMap{
	/**
	 * Entries are kept in this inner map rather than in the inherited table. Only clear, get, put
	 * and keys are routed through it.
	 */
	private PropertyMap values = new PropertyMap();
	private Vector keyOrder = new Vector();

	/* (non-Javadoc)
	 * @see java.util.Hashtable#clear()
	 */
	public final void clear() {
		values.clear();
		keyOrder.removeAllElements();
	}

	/* (non-Javadoc)
	 * @see java.util.Hashtable#get(java.lang.Object)
	 */
	public final Object get(final Object key) {
		return values.get(key);
	}

	/* (non-Javadoc)
	 * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
	 */
	public final Object put(final Object key, final Object value) {
		// A key is appended to the order only when it is first stored; replacing a value keeps the
		// key's original position.
		if (values.get(key) == null) {
			Object put = values.put(key, value);
			keyOrder.addElement(key);
			return put;
		}
		return values.put(key, value);
	}

	/* (non-Javadoc)
	 * @see java.util.Hashtable#keys()
	 */
	public final Enumeration keys() {
		// This enumerates keys in insertion order.
		return keyOrder.elements();
	}
}
