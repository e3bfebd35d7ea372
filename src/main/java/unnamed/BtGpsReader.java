/*
 * Reads GPS data from a Bluetooth serial URL opened through Connector. open stores the URL and
 * opens the stream connection and its input stream, which openStream hands out; close releases
 * both and clears the fields so a later setPath can open a new URL.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class BtGpsReader implements RecordStore2, NmeaStream 
{
	private String url;
	private StreamConnection connection;
	private InputStream inputStream = null;
	@SuppressWarnings("unused")
	private OutputStream outputStream = null;

	public BtGpsReader() 
	{}

	public BtGpsReader(final String url) throws IOException
	{
		open(url);
	}

	private void open(final String url) throws IOException
	{
		connection = null;
		this.url = url;
		try 
		{
			connection = (StreamConnection) Connector.open(this.url);
		}
		catch (Exception e) 
		{
			Log.logException( new StringBuffer()
						.append("BtGpsReader- Connector.open failed! Url:\"")
						.append(this.url).append("\"").toString(),e);
			// The failure is logged with the URL and rethrown, leaving connection null.
			throw e;
		}
		try 
		{ 
			inputStream = connection.openInputStream();
		}
		catch (Exception e) 
		{
			Log.logException(  new StringBuffer()
							.append("BtGpsReader- openInputStream() failed! (")
							.append(url).append(")").toString(),e);
			// If the input stream cannot be opened, the connection that did open is closed before
			// the exception is rethrown.
			if (connection != null) 
			{
				connection.close();
			}
			throw e;
		}
	}

	public void close() 
	{
		// Each close has its own try, so a failing input stream close does not stop the connection
		// from being closed.
		try 
		{
			if (inputStream != null) 
			{
				inputStream.close ();
			}
		}
		catch(Exception e)
		{}
		try 
		{
			if (connection != null) 
			{
				connection.close ();
			}
		}
		catch(Exception e)
		{}
		inputStream = null;
		outputStream = null;
		connection = null;
		App.collectGarbage();
	}

	public String readText()
	{
		return null;
	}

	public InputStream openStream() 
	{
		return inputStream;
	}

	public void setPath(String path) throws IOException
	{
		open(path);
	}

	public String toString() 
	{
		return url;
	}

	public boolean exists() 
	{
		return false;
	}
}
