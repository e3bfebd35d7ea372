/*
 * Sends one GET request to a fixed counter address and reads only the response code, never the
 * body. Any failure is swallowed, so the caller is not affected.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class PingTask implements Runnable {

	PingTask(final UpdateCommandListener owner) {
	}


	public final void run() {
		try {
			HttpConnection httpConnection = null;
			InputStream inputStream = null;
			try {
				httpConnection = (HttpConnection) Connector.open("http://counter.example/stats/ncount.jsp?count");
				httpConnection.setRequestMethod(HttpConnection.GET);
				inputStream = httpConnection.openInputStream();
				httpConnection.getResponseCode();
			} catch (final Exception e) {
				// the count request is best effort, failures are ignored
			} finally {
				// The stream is closed before the connection, and each close has its own catch, so
				// one failure does not skip the other.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (final Exception e) {
					}
				}
				if (httpConnection != null) {
					try {
						httpConnection.close();
					} catch (final Exception e) {
					}
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}
}
