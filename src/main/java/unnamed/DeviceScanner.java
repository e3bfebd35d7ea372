package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * This class extends a vector to collect all found bluetooth devices
 * (RemoteDevice). The constructor waits until the inquiry has completed
 * or the timeout has passed.
 *
 * The number of devices can be calculated via size.
 */
final public class DeviceScanner extends Vector implements DiscoveryListener {

    // Feedback from the discovery
    private boolean inquiryDone;
    // Discovery agent of the local device
    private DiscoveryAgent agent;
    // The timeout period in milliseconds
    private long timeoutMillis;

    /**
     * Blocks the calling thread until the inquiry completes or timeoutMillis passes. A timeout
     * throws MessageException.
     */
    public DeviceScanner(long timeoutMillis) throws Exception {
        super();
        this.timeoutMillis=timeoutMillis;
        this.inquiryDone=false;

        LocalDevice localDevice;
        inquiryDone=false;
        // Get the localDevice to get access to the DiscoveryAgent
        localDevice = LocalDevice.getLocalDevice();
        // GIAC also makes this device discoverable by others.
        localDevice.setDiscoverable(DiscoveryAgent.GIAC);
        this.agent = localDevice.getDiscoveryAgent();
        // Start inquiry, results arrive via callbacks
        agent.startInquiry(DiscoveryAgent.GIAC, this);

        // Wait for the inquiry to complete
        synchronized(this) {
            // Callbacks run on another thread. inquiryCompleted sets the flag and notifies under
            // the same lock.
            long start = System.currentTimeMillis();
            while (!inquiryDone) {
                if (timeoutMillis == 0) {
                    this.wait();
                    continue;
                }
                long remaining = timeoutMillis - (System.currentTimeMillis() - start);
                if (remaining <= 0) {
                    break;
                }
                this.wait(remaining);
            }
            if (!inquiryDone) {
                agent.cancelInquiry(this);
                throw new MessageException("0013 Device search timeout," +
                        " timeoutvalue: @","" +this.timeoutMillis);
            }
        }
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        try {
            Log.logInfo("BtDevice:" + device.getBluetoothAddress(), 10);
            // Vector.addElement is synchronized, so callbacks may add devices while the
            // constructor waits.
            this.addElement(device);
        } catch(Exception e) {
            Log.logAndShowException("0014 Failed to get FriendlyName", e);
        }
    }

    /**
     * Discovery has finished (called via callback).
     *
     * @see DiscoveryListener#inquiryCompleted(int)
     * @param discType an int indicating the status of the completed discovery.
     */
    final public void inquiryCompleted(int discType) {

        synchronized (this) {
            // Any discType counts as done, including an error or a termination.
            inquiryDone = true;
            this.notify();
        }
    }

    /**
     * Only device inquiry is used, so service search callbacks are ignored.
     */
    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
    };

    public final void serviceSearchCompleted(int transID, int respCode) {
    };

}
