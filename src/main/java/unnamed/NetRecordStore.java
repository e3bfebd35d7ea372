/*
 * Runs a location search on a remote server and serves the results as a read-only RecordIterator.
 * fetchLocations sends the hex-encoded key in one GET request and reads the whole body into
 * memory. It then parses the body line by line: an OK or ERROR header, then semicolon-separated
 * rows whose first two hex fields become a Record's key and data. Iteration uses an index that
 * starts before the first result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 
 * provides a read only record store with records fetched from the location search server
 * 
 */
public final class NetRecordStore implements RecordIterator {
	private static String url = "http://maps.example/service/LocationSearch?key=";

	private Vector results;
	/**
	 * Starts at -1 so the first next() returns element 0.
	 */
	private int index = -1;

	public static RecordIterator fetchLocations(String key) {
		try {
			NetRecordStore rs = null;
			String urlstring = url + PathUtil.toHex(UmlautReader.encodeText(key));
			int rc = 0;
			HttpConnection conn = null;
			InputStream din = null;
			byte[] content = null;
			try {
				conn = (HttpConnection) Connector.open(urlstring, Connector.READ_WRITE,
						true);
				conn.setRequestMethod(HttpConnection.GET);
				rc = conn.getResponseCode();
				din = conn.openDataInputStream();
				// getLength is -1 when the server sends no length, which falls through to the
				// chunked read below; non-200 codes and bodies over 2,000,000 bytes are rejected.
				int l = (int) conn.getLength();
				int MAX_LENGTH = 2000000;
				if (rc != HttpConnection.HTTP_OK || l > MAX_LENGTH) {
					throw new IOException("HTTP response code: " + rc);
				}

				int length = l;
				if (length > 0) {
					content = new byte[length];
					((DataInputStream) din).readFully(content);
				}
				else {
					int chunk = 2048;
					byte[] buffer = new byte[chunk];
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk);
					while (true) {
						// A read of 0 bytes just loops again; only -1 ends the body.
						int bytesRead = din.read(buffer);
						if (bytesRead > 0) {
							bytes.write(buffer, 0, bytesRead);
						}
						else if (bytesRead == -1) {
							content = bytes.toByteArray();
							break;
						}

					}
				}

			} catch (IOException ioe) {
				
				throw ioe;
			} finally {
				if (din != null)
					try {
						din.close();
					} catch (IOException ioe) {
					}
				if (conn != null)
					try {
						conn.close();
					} catch (IOException ioe) {
					}
			}
			if (content == null) {
				throw new Exception("Fehler beim Herstellen der Netzwerk-Verbindung!");
			}
			ByteArrayInputStream bin = new ByteArrayInputStream(content);
			LineReader reader = new LineReader(new UmlautReader(bin));
			rs = new NetRecordStore();
			rs.results = new Vector();
			String line = reader.readLine();
			if ( null == line){
				throw new Exception("NetRecordStore Header missing!");
			}
			int errorLength = "ERROR".length();
			// An ERROR header logs the text after "ERROR " ("ERROR busy" logs busy) and returns an
			// empty store instead of throwing.
			if (line.startsWith("ERROR")) {
				Log.logError("Fehler" + " von Server: \""
						+ line.substring(Math.min(errorLength + 1, line.length())) + '"' + '!');
				return rs;
			}
			if (!line.equals("OK")) {
				throw new Exception("NetRecordStore unexpected header \"" + line
						+ '"');
			}
			while ((line = reader.readLine()) != null) {
				// Splits into at most 5 fields; a row with fewer than 2 fails the whole fetch.
				String[] parts = PathUtil.split(line, ';', 5);
				if ( 2 > parts.length){
					throw new Exception("NetFileRecord: Invalid Entry \"" + line + '"');
				}
				String bk = null;
				if ( 3 <= parts.length ){
					bk = new String(PathUtil.fromHex(parts[2]));
				}
				Record r = new Record(UmlautReader.decodeText(PathUtil.fromHex(parts[0])), PathUtil.fromHex(parts[1]),bk);
				rs.results.addElement(r);
			}
			return rs;
		} catch (Throwable t) {
			throw throwUnchecked(t);
		}
	}

	

	

	public final boolean hasNext() {
		// With 3 results this is true for index -1, 0 and 1.
		if ((results != null) && (results.size() != 0)) {
			if (index < results.size() - 1)
				return true;
			return false;

		}

		return false;
	}

	/**
	 * Relies on the caller checking hasNext; past the end, elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final Record next() {
		index++;
		return (Record) results.elementAt(index);
	}

	public final Record previous() {
		index--;
		return (Record) results.elementAt(index);
	}

	public final boolean hasPrevious() {
		// True only once index is above 0, so previous() can step back no further than element 0.
		if ((results != null) && (results.size() != 0)) {
			if (index > 0)
				return true;
			return false;
		}

		return false;
	}

	// rethrows any throwable without declaring checked exceptions
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
