// Stand-in for a Bluetooth GPS receiver (a serial port profile device, UUID 0x1101) on bluecove's
// emulated Bluetooth stack: it is discoverable, offers the SPP service "GPS", and streams the NMEA
// sentences of a file (standin.NmeaFeed) to each client that connects.
// Own process (shares the emulated air through bluecove-emu's RMI server):
//   java -cp <bluecove, bluecove-emu, stubs classes> -Dbluecove.stack=emulator
//        -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=8090
//        standin.BtGpsDevice FILE.nmea [--server]
// (--server first starts the RMI server on that port in this process, for the other JVMs to use.)
// In one JVM (tests): startInProcess(FILE), then run the client side inside
// com.intel.bluetooth.EmulatorTestsHelper.runNewEmulatorStack(...): bluecove then gives each
// thread its own stack, so this does not serve a MIDlet started in the same JVM.
package standin;

import java.io.IOException;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class BtGpsDevice implements Runnable {

    private final String nmeaFile;
    private StreamConnectionNotifier notifier;

    public BtGpsDevice(String nmeaFile) {
        this.nmeaFile = nmeaFile;
    }

    /** Makes the device discoverable and opens its service; returns the device address. */
    public String open() throws IOException {
        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        notifier = (StreamConnectionNotifier) MicroeditionConnector.open("btspp://localhost:"
                + new UUID(0x1101) + ";name=GPS;authenticate=false;encrypt=false");
        return local.getBluetoothAddress();
    }

    /** Accepts clients for ever, each served on its own thread. */
    public void run() {
        while (true) {
            final StreamConnection client;
            try {
                client = notifier.acceptAndOpen();
            } catch (IOException e) {
                System.err.println("BtGpsDevice: accept failed: " + e);
                return;
            }
            new Thread("gps-client") {
                public void run() {
                    serve(client);
                }
            }.start();
        }
    }

    private void serve(StreamConnection client) {
        NmeaFeed feed = null;
        OutputStream out = null;
        try {
            feed = new NmeaFeed(nmeaFile);
            out = client.openOutputStream();
            System.err.println("BtGpsDevice: client connected");
            byte[] buf = new byte[256];
            int n;
            while ((n = feed.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("BtGpsDevice: client gone: " + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                client.close();
            } catch (IOException e) {
                // already closed
            }
            if (feed != null) {
                feed.close();
            }
        }
    }

    /**
     * Starts bluecove-emu's air in this JVM and the device on its own emulated stack; returns its
     * address. Clients must run in EmulatorTestsHelper.runNewEmulatorStack.
     */
    public static String startInProcess(final String nmeaFile) throws Exception {
        System.setProperty("bluecove.stack", "emulator");
        com.intel.bluetooth.EmulatorTestsHelper.startInProcessServer();
        final String[] address = new String[1];
        final Exception[] failure = new Exception[1];
        final Object lock = new Object();
        com.intel.bluetooth.EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                BtGpsDevice device = new BtGpsDevice(nmeaFile);
                try {
                    String a = device.open();
                    synchronized (lock) {
                        address[0] = a;
                        lock.notifyAll();
                    }
                    device.run();
                } catch (Exception e) {
                    synchronized (lock) {
                        failure[0] = e;
                        lock.notifyAll();
                    }
                }
            }
        });
        synchronized (lock) {
            while (address[0] == null && failure[0] == null) {
                lock.wait();
            }
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return address[0];
    }

    /** FILE.nmea [--server]: the device in its own process. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: FILE.nmea [--server]");
            System.exit(2);
        }
        if (args.length > 1 && args[1].equals("--server")) {
            String port = System.getProperty("bluecove.emu.rmiRegistryPort", "8090");
            com.intel.bluetooth.rmi.Server.main(new String[] {"--port", port});
        }
        System.setProperty("bluecove.stack", "emulator");
        BtGpsDevice device = new BtGpsDevice(args[0]);
        System.err.println("BtGpsDevice: GPS device " + device.open() + " streaming " + args[0]);
        device.run();
    }
}
