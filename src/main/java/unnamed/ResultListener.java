/*
 * Callback that receives a numeric result code and a property map.
 */
package unnamed;

public interface ResultListener
{
	public void onResult(int code, PropertyMap response);
}
