/*
 * Blocking service search on one Bluetooth device whose found service records are the vector
 * itself. The private constructor starts the search with this object as listener and waits on its
 * monitor; servicesDiscovered appends records as they arrive, and serviceSearchCompleted sets the
 * flag and wakes the waiting constructor.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public final class BtServiceSearch extends Vector implements DiscoveryListener
{
	private boolean searchDone;
	private DiscoveryAgent discoveryAgent;
	private long timeoutMillis;
	private RemoteDevice device;
	private static final UUID defaultUuids[] =
	{
		new UUID(0x100L)
	};

	private BtServiceSearch(final RemoteDevice device,
			final long timeout1, final UUID uuids[]) throws Exception
	{
		try
		{
			this.timeoutMillis = timeout1;
			searchDone = false;
			this.device = device;
			searchDone = false;
			discoveryAgent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			// A null attribute set requests only the default attributes; the returned transaction
			// id is kept so a timed-out search can be cancelled.
			final int transId = discoveryAgent.searchServices(null, uuids, this.device, this);
			
			synchronized (this)
			{
				if (!searchDone)
				{
					wait(timeoutMillis);
				}
				if (!searchDone)
				{
					// On timeout the pending search is cancelled before throwing, so the agent is
					// not left with a running transaction.
					discoveryAgent.cancelServiceSearch(transId);
					throw new GpsException("0016 Service search timeout, timeoutvalue: @", "" + timeoutMillis);
				}
			}
		}
		catch (Throwable t1)
		{
			throw t1;
		}
	}

	public BtServiceSearch(final RemoteDevice device, final long timeout) throws Exception
	{
		// The public form always uses a 30000 ms wait and the default UUID list.
		this(device, 30000L, defaultUuids);
	}

	public final void serviceSearchCompleted(final int i, final int j)
	{
		Log.logInfo("serviceSearchCompleted-0", 30);
		synchronized (this)
		{
			Log.logInfo("serviceSearchCompleted-1", 30);
			searchDone = true;
			notify();
			Log.logInfo("serviceSearchCompleted-2", 30);
		}
	}

	public final void servicesDiscovered(final int transactionId, final ServiceRecord[] records )
	{
		if (records != null && records.length > 0)
		{
			for (int i1 = 0; i1 < records.length; i1++)
			{
				addElement(records[i1]);
			}
		}
		else
		{
			Log.logInfo(new StringBuffer().append("servicesDiscovered(No)").append(records.length).toString(), 10);
		}
	}

	public final void deviceDiscovered(final RemoteDevice remotedevice, final DeviceClass deviceclass)
	{}

	public final void inquiryCompleted(final int i)
	{}
}
