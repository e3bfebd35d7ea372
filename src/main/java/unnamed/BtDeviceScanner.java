/*
 * Blocking Bluetooth device inquiry whose results are the vector itself. The constructor starts a
 * general inquiry with this object as listener and waits on its own monitor; deviceDiscovered
 * appends each RemoteDevice found, and inquiryCompleted sets the done flag and wakes the
 * constructor.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

public final class BtDeviceScanner extends Vector implements DiscoveryListener
{
	private boolean inquiryDone;
	private DiscoveryAgent discoveryAgent;
	private long timeoutMillis;

	public BtDeviceScanner(final long timeout1) throws Exception
	{
		// The wait limit is fixed at 40000 ms.
		timeoutMillis = 40000L;
		try
		{
			inquiryDone = false;
			LocalDevice localdevice = LocalDevice.getLocalDevice();
			localdevice.setDiscoverable(DiscoveryAgent.GIAC);
			discoveryAgent = localdevice.getDiscoveryAgent();
			discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
			synchronized (this)
			{
				// The flag is checked before waiting, so an inquiry that finished before this
				// block is not waited for; if the flag is still false after the wait, the timeout
				// is reported as a GpsException.
				if (!inquiryDone) wait(timeoutMillis);
				if (!inquiryDone)
				{
					throw new GpsException(
							"0013 Device search timeout, timeoutvalue: @", ""
									+ timeoutMillis);
				}
			}
		}
		catch (Throwable t1)
		{
			throw t1;
		}
	}

	public final void deviceDiscovered(final RemoteDevice remotedevice, final DeviceClass deviceclass)
	{
		try
		{
			Log.logInfo("BtDevice:" + remotedevice.getBluetoothAddress(), 10);
			addElement(remotedevice);
		}
		catch (final Exception e)
		{
			Log.logAndShowException("0014 Failed to get FriendlyName", e);
		}
	}

	public final void inquiryCompleted(final int i)
	{
		synchronized (this)
		{
			inquiryDone = true;
			notify();
		}
	}

	public final void serviceSearchCompleted(final int i, final int j)
	{}

	public final void servicesDiscovered(final int i, final ServiceRecord aservicerecord[])
	{}
}
