/*
 * Callback receiving an object together with an int category.
 */
package unnamed;

public interface ValueCallback {

	public void onValue(Object o, int category);

}
