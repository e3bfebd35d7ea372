package unnamed;

import javax.microedition.lcdui.Form;

final class DownloadFinisher implements Runnable {


	/**
	 * @param owner The download form to finish
	 * @param form The form whose ticker is cleared
	 * @param ex Optional exception to be reported to user
	 */
	DownloadFinisher(DownloadForm owner, Form form, Exception ex) {
		this.owner = owner;
		this.form = form;
		this.ex = ex;
	}
	private final DownloadForm owner;
	private final Form form;
	private final Exception ex;


	/**
	 * Runs on the UI thread. The ticker is cleared and finish() is called before any error is
	 * shown.
	 */
	public final void run() {
		this.form.setTicker(null);
		this.owner.finish();

		if (this.ex != null) {
			Log.logAndShowError("Herunterladen der Daten abgebrochen.", this.ex, false);
		}
	}

}
