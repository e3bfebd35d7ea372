package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class StreamConnector implements NmeaStream {
	/**
	 * Adresse, die Art und Optionen der Verbindung beschreiben.
	 */
	private String url;

	/**
	 * Verbindung
	 */
	private StreamConnection connection;

	/**
	 * Eingabestream der Verbindung.
	 */
	private InputStream input = null;

	/**
	 * Ausgabestream; wird nicht geöffnet.
	 */
	private OutputStream output = null;

	/**
	 * Erzeugt ein StreamConnector-Objekt.
	 */
	public StreamConnector() {
	}

	/**
	 * Erzeugt ein StreamConnector-Objekt und öffnet die Verbindung zur angegebenen Adresse.
	 */
	public StreamConnector(final String conText) throws Exception {
		open(conText);
	}

	/**
	 * Öffnet die Verbindung.
	 */
	private void open(final String conText) throws Exception {
		// The address is stored first, so toString reports it even if opening fails.
		this.url = conText;
		this.connection = (StreamConnection) Connector.open(url);
		// If the input stream cannot be opened, the connection is closed before rethrowing, so
		// none stays half-open.
		try {
			this.input = this.connection.openInputStream();
		} catch (Exception e) {
			connection.close();
			throw e;
		}
	}

	/**
	 * Schließt die Verbindung wieder.
	 * */
	public final void close() {
		// Each close has its own try, so a failure on the input still lets the connection close.
		// Nulling the fields makes a second close harmless.
		try {
			if (this.input != null) {
				this.input.close();
			}
		} catch (Exception e) {
		}
		try {
			if (this.connection != null) {
				this.connection.close();
			}
		} catch (Exception e) {
		}
		// Member-Variablen auf null setzten
		this.output = null;
		this.input = null;
		this.connection = null;
		System.gc();
	}

	/**
	 * Liefert den Eingabestream der Verbindung.
	 */
	public final InputStream openStream() {
		return this.input;
	}

	/**
	 * Gibt die Adresse der Verbindung zurück.
	 */
	public final String toString() {
		return url;
	}

	/**
	 * Öffnet die Verbindung zur angegebenen Adresse.
	 */
	public final void writeLine(final String conText) throws Exception {
		// Despite its name, this opens a connection to the given address and writes nothing.
		close();
		open(conText);
	}
}
