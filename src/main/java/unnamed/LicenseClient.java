/*
 * Sends a string as an HTTP POST body to a fixed license URL and returns the response body as a
 * string. A non-200 code, or a response without a positive length, becomes an IOException, which
 * is rethrown without a throws clause.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LicenseClient
{
	private static String licenseUrl = "https://license.example/service/GetLicense";

	public static String postRequest(final String input)
	{
		// Initialisieren der HTTP Objekte
		HttpConnection connection;
		OutputStream output;
		DataInputStream inputStream;

		connection 	= null;
		output		= null;
		inputStream	= null;

		String responseString = "";

		try
		{
			// Verbindungsparameter für den Server-Controller übergeben
			String serverUrl = licenseUrl;

			connection = (HttpConnection)Connector.open(serverUrl, Connector.READ_WRITE, true);
			connection.setRequestMethod(HttpConnection.POST);

			output	= connection.openOutputStream();
			// Both getBytes here and new String below use the platform default charset.
			output.write(input.getBytes());

			int serverResponse = connection.getResponseCode();

			if(serverResponse == HttpConnection.HTTP_OK)
			{
				// erhaltene Antwort vom Controller
				int length = (int)connection.getLength();

				// getLength is -1 when the server sends no Content-Length, so such a response
				// fails here.
				if(length > 0)
				{
					inputStream = connection.openDataInputStream();

					// Buffer fuer das Response allozieren
					byte response[] = new byte[length];

					// Response in einen String schreiben
					inputStream.readFully(response);
					responseString = new String(response);
				}
				else
					throw new IOException("Length not specified! " + length);
			}
			else
				throw new IOException("HTTP response code: " + serverResponse);
		}
		catch(IOException ex)
		{
			throw sneakyThrow(ex);
		}
		finally
		{
			// Alle Streams entladen
			try {output.close();} catch (Exception e) {}
			// A stream that was never opened is still null in these calls. The empty catch blocks
			// absorb that exception as well as any close failure.
			try {inputStream.close();} catch (Exception e) {}
			try {connection.close();} catch (Exception e) {}
		}

		return responseString;
	}

	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site and the cast is erased, so the
		// checked exception passes through unchanged; the method never returns.
		throw (T)thrown;
	}
}
