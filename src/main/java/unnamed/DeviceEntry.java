/*
 * Pairs a Bluetooth RemoteDevice with its display name, and fills a RecordList with one entry per
 * device found by a blocking inquiry.
 */
package unnamed;

import javax.bluetooth.RemoteDevice;

public final class DeviceEntry {
    public String name = null;
    public RemoteDevice device = null;

    public DeviceEntry(String name, RemoteDevice device) {
        this.name = name;
        this.device = device;
    }

    public static void addDevicesTo(RecordList recordList) throws Exception {
        // Blocks for up to 60000 ms; on timeout the DeviceScanner constructor throws, so no
        // entries are added.
        DeviceScanner scan = new DeviceScanner(60000);
        for(int i=0; i < scan.size(); i++) {
            RemoteDevice dev = (RemoteDevice) scan.elementAt(i);
            DeviceEntry deviceEntry = new DeviceEntry(dev.getFriendlyName(false), dev);
            recordList.records.addElement(deviceEntry);
        }
    }
}
