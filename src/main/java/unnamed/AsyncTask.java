/*
 * Abstract task whose execute does nothing by default and whose outcome is stored in the public
 * result field.
 */
package unnamed;

public abstract class AsyncTask {
	public Object result;

	public void execute() {
	}
}
