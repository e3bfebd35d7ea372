package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Found ServiceRecords are the elements of this Vector itself.
 */
public final class BluetoothServiceSearch extends Vector implements
		DiscoveryListener {

	private DiscoveryAgent agent;
	private RemoteDevice device;
	private long timeoutMs;
	private boolean searchDone;

	/**
	 * Searches for the services supported on the given device for the given
	 * UUID. The search is a synchronous operation. The method returns only when
	 * the search is completed. After the search is completed, the service
	 * records found can be accessed by reading the content of the search
	 * object in vector.
	 * 
	 * 
	 * @param dev
	 *            Bluetooth Device
	 * @param runtime
	 *            timeout in ms
	 * @param uuidFilter
	 *            UUIDs for searching
	 * @throws MessageException
	 *             when the search does not complete within the timeout
	 */
	private BluetoothServiceSearch(RemoteDevice dev, long runtime, UUID[] uuidFilter) {

		super();

		try {
			// Start the service search on remote device
			device = dev;
		    timeoutMs = runtime; 
		
			searchDone = false;
			this.agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
	      // A null attribute set requests only the default attributes.
	      agent.searchServices(null, uuidFilter, device, this);
			synchronized (this) {
				// Blocks the calling thread. A timeout of 0 waits until notified.
				if (!searchDone) {
					wait(timeoutMs);
				}
				if (!searchDone) {
					throw new MessageException("0016 Service search timeout, timeoutvalue: @","" + timeoutMs); 
				}
			}
		} catch (Throwable t) {
			// Any failure, including the timeout message and interruption, leaves unchecked
			// through sneakyThrow.
			throw sneakyThrow(t);
		}

	}
	
	/**
	 * @param dev
	 * @param runtime
	 */
	public BluetoothServiceSearch(RemoteDevice dev, long runtime) {
		this(dev, runtime, serviceDiscoveryUuids);
	}

	/**
	 * Adds any service records found to this vector.
	 */
	public void servicesDiscovered(int transId, ServiceRecord[] servRecord) {
		// May be called several times per search, and records accumulate.
		if (servRecord != null && servRecord.length > 0) {
			for (int i = 0; i < servRecord.length; i++) {
				addElement(servRecord[i]);
			}
	        Log.logInfo("servicesDiscovered "+servRecord.length+" "+servRecord[0].getConnectionURL(0, true), 10);
	  } else {
	        Log.logInfo("servicesDiscovered(No)"+servRecord.length, 10);
	  }
	}

	public void serviceSearchCompleted(int transId, int respCode) {
		Log.logInfo("serviceSearchCompleted-0",30);
		synchronized (this) {
			Log.logInfo("serviceSearchCompleted-1",30);
			// Any response code, errors included, counts as done, and the constructor returns with
			// whatever records were added.
			searchDone = true;
			notify();
			Log.logInfo("serviceSearchCompleted-2",30);
		
		}
	}

	private static final UUID serviceDiscoveryUuids[] = { new UUID(0x0100) };
	
	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
	}

	public void inquiryCompleted(int discType) {
	
	}

	/* throws a checked exception without declaring it */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
