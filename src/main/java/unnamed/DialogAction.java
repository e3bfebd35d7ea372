/*
 * Base class for steps that a license dialog runs before it is shown or after it is confirmed. The
 * dialog sets dialog and properties and then calls run. run calls execute and turns any exception
 * into a RuntimeException that carries the 0165 code, the title and this action's message.
 */
package unnamed;

abstract class DialogAction extends StringSplitter implements Runnable {
	protected String title;
	protected String message = "";
	public LicenseDialog dialog;
	public PropertyMap properties;

	public final String getMessage(final String key) {
		return this.properties.getString(key);
	}

	public void run() {

		try {
			this.execute();
		} catch (Exception e) {
			throw new RuntimeException((new StringBuffer()).append("0165 ").append("Beim Ausführen von ").append(" \"").append(this.title).append("\"\n").append(this.message).append(e.getMessage() != null ? e.getMessage() : "").toString());
		}
	}

	public abstract void execute();


}
