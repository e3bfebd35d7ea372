/*
 * Turns a known Bluetooth device into a GPS reader, and offers static helpers for device names and
 * free file-system space. getSource runs a service search and opens a BtGpsReader on the first
 * record's URL, with a fixed-channel URL as fallback.
 */
package unnamed;

import java.io.IOException;

import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class BtServiceLocator implements SentenceSource
{
	private RemoteDevice device;
	private String deviceName;
	
	public BtServiceLocator (String pDeviceName, RemoteDevice pDevice) 
	{
		deviceName = pDeviceName;
		device = pDevice;
	}
	
	public String readLine ()
	{
		return deviceName;
	}

	public RecordStore2 getSource () throws IOException
	{
		try
		{
			final BtServiceSearch search1 = new BtServiceSearch (device, 30000L);
			if (search1.size () > 0) 
			{
				final ServiceRecord record0 = (ServiceRecord)search1.elementAt (0);
				// Security 0 asks for no authentication or encryption, and false does not require
				// this side to be master.
				final String url0 = record0.getConnectionURL (0, false);
				return new BtGpsReader (url0);
			}
			else
			{
				throw new GpsException ("0015 createReader() - no service found!");
			}
		}
		catch (Exception e) 
		{
			// Any failure, including a search that found no service, lands here; the reader is
			// then opened on channel 1 of the device's address with the btspp scheme.
			Log.logException ("Creating BtGpsReader for service failed! Try alternative method!", e);
			String bdaddr = device.getBluetoothAddress ();
			String url0 = "btspp://" + bdaddr + ":1";
			return new BtGpsReader (url0);
		}
	}
	
	public BtServiceLocator () {}
	
	/**
	 * Returns the friendly name of a remote BT device. If it cannot be read, the
	 * BT address is returned; if neither can be retrieved, "Unkown" is returned.
	 */
	public static String getFriendlyName2 (RemoteDevice rd) 
	{
		if (rd == null) {return "No Device";}
		String result = null;
		try 
		{
			result = rd.getFriendlyName (false);
		}
		catch (Exception e) 
		{
			Log.logError ("BtDevice: getFriendlyName(false) failed!");
		}
		try 
		{
			if (result == null) result = rd.getFriendlyName (true);
		}
		catch (Exception e) 
		{
			Log.logError ("BtDevice: getFriendlyName(true) failed!");
		}
		try 
		{
			if (result == null) result = rd.getBluetoothAddress ();
		}
		catch (Exception e) 
		{
			Log.logError ("BtDevice: getBluetoothAddress() failed!");
		}
		if (result == null) result = "Unkown";
		return result;
	}

	public static long getAvailableSize(String url)
	{
		FileConnection fc=null;
		try
		{
			fc = (FileConnection)Connector.open(url,Connector.READ);			
			// Returns the free bytes of the opened file-system root; -1 means the URL could not be
			// opened or queried, and the connection is closed in either case.
			return fc.availableSize();
		}
		catch (final Exception e)
		{
		}
		finally
		{
			try
			{
				if(fc!=null) fc.close();
			}
			catch (final Exception e)
			{
			}
		}
		return -1;
	}
}
