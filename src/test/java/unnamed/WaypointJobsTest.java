package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Waypoints of the WP page ("Wegpunkt hinzufügen") and
 * the distance to go along an open tour while the phone's own GPS walks it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WaypointJobsTest {

    /** The phone's own GPS walks the tour of TrackEditJobsTest.openWalk from its third point to its ninth. */
    static {
        try {
            File nmea = File.createTempFile("tour", ".nmea");
            nmea.deleteOnExit();
            MapJobsTest.write(nmea, walk(2, 8));
            System.setProperty("location.nmea", nmea.getAbsolutePath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String dm(double deg, int digits) {
        String d = String.valueOf((int) deg);
        while (d.length() < digits) {
            d = "0" + d;
        }
        return d + String.format(java.util.Locale.ROOT, "%07.4f", (deg - (int) deg) * 60);
    }

    /** One fix a second at the tour's points i0..i1. */
    static String walk(int i0, int i1) {
        StringBuffer b = new StringBuffer();
        for (int i = i0; i <= i1; i++) {
            String t = "1000" + (i < 10 ? "0" : "") + i + ".00";
            String lat = dm(47.26 + i * 0.001, 2) + ",N," + dm(11.38 + i * 0.002, 3) + ",E";
            b.append(TrackInfoJobsTest.sentence("GPRMC," + t + ",A," + lat + ",2.7,45.0,171226,,,A"));
            b.append(TrackInfoJobsTest.sentence("GPGGA," + t + "," + lat + ",1,08,0.9,580.0,M,47.0,M,,"));
        }
        return b.toString();
    }

    static String read(Phone phone) throws Exception {
        return TrackJobsTest.read(phone.file("c/navbr/pois/N4725E01125.trk"));
    }

    /** Fills in the "Punkt hinzufügen" form and checks the point at the view in the POI file. */
    static void addAtView(Phone phone, String name) throws Exception {
        Coordinate at = NavBrowser.instance.getRenderer().getLocation();
        phone.waitFor("Punkt hinzuf\u00fcgen");
        phone.enter("Beschreibung", name);
        phone.command("Ok");
        phone.waitFor(GameScreen.class);
        for (int i = 0; i < 100 && read(phone).indexOf(";" + name) < 0; i++) {
            Thread.sleep(50);
        }
        String text = read(phone);
        int end = text.indexOf(";" + name);
        assertTrue(text, end > 0);
        String[] point = text.substring(text.lastIndexOf('(', end) + 1, end).split(",");
        assertEquals(at.getLatitude(), Double.parseDouble(point[0]), 0.0001);
        assertEquals(at.getLongitude(), Double.parseDouble(point[1]), 0.0001);
    }

    @Test
    public void a_wegpunktHinzufuegenOnTheWpPageAndByKeyWritesThePointAtTheViewToThePoiFile() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        phone.choose("Wegpunkt hinzuf\u00fcgen");
        addAtView(phone, "Brunnen");
        // key command 11
        TrackInfoJobsTest.assign(phone, '5', 11);
        phone.key('5');
        addAtView(phone, "Quelle");
    }

    /** The statistic the panel shows as "Zieldistanz (km)", once it is shown. */
    static String distanceToGo() {
        Object[] shown = StatisticsManager.getInstance().getValues(1);
        for (int i = 0; shown != null && i < shown.length; i++) {
            if (shown[i] instanceof TargetDistanceStatistic) {
                return ((Statistic) shown[i]).getValueText();
            }
        }
        return null;
    }

    @Test
    public void c_alongAnOpenTourTheDistanceToGoFallsAsTheFixesArrive() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        Track tour = TrackEditJobsTest.openWalk(phone);
        assertEquals(1690, (int) tour.getLength());
        phone.choose("Gps");
        phone.waitFor("Gps Management");
        phone.select("Verbinden");
        phone.home();
        for (int i = 0; i < 200 && (GpsSource.current == null || GpsSource.current.getLastLocation() == null); i++) {
            Thread.sleep(50);
        }
        // follow the own position (a fix on the map is needed first), and record: the statistics run
        for (int i = 0; i < 10 && !NavBrowser.instance.getRenderer().isTracking(); i++) {
            phone.choose("Position");
            for (int j = 0; j < 20 && !NavBrowser.instance.getRenderer().isTracking(); j++) {
                Thread.sleep(50);
            }
        }
        assertTrue(NavBrowser.instance.getRenderer().isTracking());
        phone.choose("Start Track");
        phone.waitFor("Start Track");
        phone.enter("Name", "unterwegs");
        phone.command("Ok");
        phone.waitFor(GameScreen.class);
        // the fixes pass points 2..8 of the 9 segments of 187.8 m
        String expected = "1.31 1.12 0.93 0.75 0.56 0.37 0.18 ";
        StringBuffer seen = new StringBuffer();
        String last = null;
        for (int i = 0; i < 400 && seen.toString().indexOf(expected) < 0; i++) {
            String now = distanceToGo();
            if (now != null && !now.equals(last)) {
                seen.append(now).append(' ');
                last = now;
            }
            Thread.sleep(50);
        }
        assertTrue(seen.toString(), seen.toString().indexOf(expected) >= 0);
    }
}
