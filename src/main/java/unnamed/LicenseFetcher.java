/*
 * Runs the license request loop as a background task. setContentId or setGroupIdShort resets the
 * task and schedules it, begin shows a ticker, execute posts an XML request and keeps the raw
 * reply, and finish parses the reply and starts its dialogs. The fetcher is the listener for those
 * dialogs, and onResult schedules the next request, so transactionId and the last response's
 * properties carry across rounds.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Ticker;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LicenseFetcher extends BackgroundTask2 implements ResultListener {
	private String groupIdShort;
	private String contentId;
	private String transactionId;
	private LicenseDialogParser response;
	private String requestXml;
	private LicenseDialogParser nextStep;
	private LicenseClient encoder = new LicenseClient();
	public String magic = null;

	public final void setContentId(final String contentId) {

		// The two setters exclude each other: each clears the other identifier before scheduling.
		this.reset();
		this.contentId = contentId;
		this.groupIdShort = null;
		TaskExecutor.execute(this, 124);
	}

	public final void setGroupIdShort(final String groupIdShort) {

		this.reset();
		this.contentId = null;
		this.groupIdShort = groupIdShort;
		TaskExecutor.execute(this, 124);
	}

	public final void begin() {

		final ScreenManager screens = GuiMaster.getDisplayHolder();
		final String text = "Suche Lizenzen...";
		// A ticker is set only on a current screen that is not a Canvas.
		if (screens.currentScreen != null && !(screens.currentScreen instanceof Canvas)) {
			if (text != null) {
				screens.currentScreen.setTicker(new Ticker(text));
				return;
			}
			screens.currentScreen.setTicker(null);
		}
	}

	public final void execute() {

		final LicenseRequestXml request = new LicenseRequestXml("lic.create.step");
		if (this.magic != null) {
			request.setMagic(this.magic);
		}

		if (this.contentId != null) {
			request.setContentId(this.contentId);
		}

		if (this.groupIdShort != null) {
			request.setGroupIdShort(this.groupIdShort);
		}

		if (this.transactionId != null) {
			request.setTransactionId(this.transactionId);
		}

		// Properties of the previous response, including dialog field values stored as id.key, are
		// added to the request. They never overwrite keys already set above.
		if (this.response != null) {
			final PropertyMap source = this.response.properties;
			final PropertyMap target = request.getProperties();
			final Enumeration keys = source.keys();

			while (keys.hasMoreElements()) {
				final Object key = keys.nextElement();
				Object value = source.get(key);
				if (target.get(key) == null) {
					target.put(key, value);
				}
			}
		}

		final StringBuffer xml = new StringBuffer();
		request.appendXml(xml);
		this.requestXml = LicenseClient.postRequest(xml.toString());
	}

	protected final LicenseDialogParser parseResponse() throws IOException, ParserConfigurationException, SAXException {
		if (this.requestXml != null) {
			final ByteArrayInputStream in = new ByteArrayInputStream(this.requestXml.getBytes());
			final LicenseDialogParser parser = new LicenseDialogParser(in);
			return parser;
		} else {
			return null;
		}
	}

	public void finish() {
		try {
			GuiMaster.getDisplayHolder().setScreen(null);
			// A failure from execute, held in error, is rethrown here so the catch below logs and
			// shows it.
			if (this.error != null) {
				throw this.error;
			}
			final LicenseDialogParser parser = this.parseResponse();
			// The first response's transaction id is kept for all later requests.
			if (this.transactionId == null) {
				this.transactionId = parser.getTransactionId();
			}

			// A response with dialogs replaces the current one and cancels any dialog left waiting
			// after a result 2. A response without dialogs only passes its properties to that
			// waiting dialog.
			if (parser.getDialogCount() > 0) {
				this.response = parser;
				if (this.nextStep != null) {
					this.nextStep.cancel();
					this.nextStep = null;
				}

				this.response.processDialog(this, this.response.properties);
			} else if (this.nextStep != null) {
				this.nextStep.onProperties(parser.getProperties());
			}

		} catch (Throwable e) {
			Log.logAndShowException("0164 Fehler beim Lizenz beziehen!", e);
		}
	}

	public final void onResult(final int result, final PropertyMap values) {
		// When values are present, an error entry aborts the flow, and a finished dialog marked
		// last ends it, before the result is looked at.
		if (values != null) {
			if (values.get("error") != null) {
				Log.logErrorToConsole("Abgebrochen!");
				return;
			}
			if (this.response.isLast()) {
				return;
			}
		}

		// Result 0 requests the next step, and 1 ends the flow. Result 2 requests again but keeps
		// the current response as nextStep, so its dialog can receive the follow-up properties or
		// be cancelled.
		switch (result) {
		case 0:
			this.nextStep = null;
			this.reset();
			TaskExecutor.execute(this, 124);
			return;
		case 1:
			return;
		case 2:
			this.nextStep = this.response;
			this.reset();
			TaskExecutor.execute(this, 124);
			break;
		default:
		}
	}

}
