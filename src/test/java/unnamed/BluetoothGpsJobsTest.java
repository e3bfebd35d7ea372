package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The Bluetooth GPS as MENU → "Gps" reaches it: "Suche Geräte" finds the GPS device (standin's
 * BtGpsDevice in its own process, on the emulated air of the test JVM), connects it, and its fixes
 * move the map.
 */
public class BluetoothGpsJobsTest {

    @Test
    public void aGpsFoundBySearchIsConnectedAndItsFixesMoveTheMap() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        File nmea = phone.file("bt.nmea");
        MapJobsTest.write(nmea, "$GPRMC,100000.00,A,4716.5000,N,01124.0000,E,2.7,45.0,171226,,,A*6D\r\n"
                + "$GPGGA,100000.00,4716.5000,N,01124.0000,E,1,08,0.9,580.0,M,47.0,M,,*65\r\n");
        Process device = Phone.java("-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
                "-Dbluecove.emu.rmiRegistryPort=" + System.getProperty("bluecove.emu.rmiRegistryPort"),
                "-Dstandin.nmea.delay=200", "standin.BtGpsDevice", nmea.getPath());
        try {
            // the device is up once it names its address
            String line = Phone.lineOf(device, "GPS device");
            String address = line.substring(line.indexOf("GPS device") + 11, line.indexOf(" streaming"));
            phone = SearchJobsTest.restartWithGpsSource(phone, "1");
            phone.waitFor(GameScreen.class);
            phone.choose("Gps");
            phone.waitFor("Gps Management");
            phone.select("Suche Geräte");
            String reader = "";
            for (int i = 0; i < 600 && reader.indexOf(address) < 0; i++) {
                Thread.sleep(50);
                reader = PropertyManager.getInstance().getProperty("gpsreader");
            }
            assertTrue(reader, reader.startsWith("unnamed.BtGpsReader@btspp://" + address));
            SearchJobsTest.assertAt(47.275, 11.4);
        } finally {
            device.destroy();
        }
    }
}
