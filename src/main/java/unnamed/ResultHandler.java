package unnamed;

/**
 * Callback for a window's outcome. Implementations decide what the returned boolean means.
 */
public interface ResultHandler
{
	/**
	 * Deliver result for window.
	 * @param ok successful result?
	 * @param data result object
	 * @param code numeric result code
	 */
	boolean handle(boolean ok, Object data, int code);
}
