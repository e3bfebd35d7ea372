package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Following the own position (MENU → "Position"), the destination point of the WP page with its
 * distance in the status bar, and the phone's own GPS (JSR-179, the location.nmea stand-in) as
 * MENU → "Gps" connects it, with its data form.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PositionJobsTest {

    static final int LEFT = -3, RIGHT = -4;
    static final double LAT = 47.265, LON = 11.395;

    /** The status bar's second row, where the map names the nearest waypoint ("" when empty). */
    static String statusRow(Phone phone) throws Exception {
        String[][] rows = (String[][]) Phone.field(InfoPane.class, phone.map().messageBar, "textLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; rows[1] != null && i < rows[1].length; i++) {
            text.append(rows[1][i] == null ? "" : rows[1][i]);
        }
        return text.toString();
    }

    /** Waits up to ten seconds for the status row to hold (or, with false, to lack) the text. */
    static String waitForStatus(Phone phone, String text, boolean holds) throws Exception {
        String status = statusRow(phone);
        for (int i = 0; i < 200 && (status.indexOf(text) >= 0) != holds; i++) {
            Phone.paint();
            Thread.sleep(50);
            status = statusRow(phone);
        }
        return status;
    }

    @Test
    public void a_positionWithoutAnOpenMapIsRefused() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.choose("Position");
        phone.waitFor(Alert.class);
        assertTrue(phone.text(), phone.text().indexOf("Keine Karte für Position offen.") >= 0);
        phone.dismiss();
    }

    @Test
    public void b_theDestinationIsSetAtTheMapCentreItsDistanceShowsAndItIsCleared() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        Coordinate centre = NavBrowser.instance.getRenderer().getLocation();
        phone.choose("Zielpunkt setzen");
        // the status bar names the destination with its distance once the view moves off it
        phone.key(RIGHT);
        String status = waitForStatus(phone, "Zielpunkt (", true);
        double moved = NavBrowser.instance.getRenderer().getLocation().distanceTo(centre);
        assertTrue(status, status.matches("Zielpunkt \\(\\d+m\\)"));
        int shown = Integer.parseInt(status.substring(11, status.length() - 2));
        assertTrue(status + " after " + moved + " m", moved > 5 && Math.abs(shown - moved) <= 10);
        phone.choose("Zielpunkt löschen");
        assertEquals(null, NavBrowser.instance.getCurrentTrack());
        phone.key(LEFT);
        status = waitForStatus(phone, "Zielpunkt", false);
        assertTrue(status, status.indexOf("Zielpunkt") < 0);
    }

    @Test
    public void c_theInternalGpsConnectsAndTheMapFollowsItsFixes() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        File nmea = phone.file("gps.nmea");
        MapJobsTest.write(nmea, "$GPRMC,100000.00,A,4715.9000,N,01123.7000,E,0.0,0.0,171226,,,A*56\r\n"
                + "$GPGGA,100000.00,4715.9000,N,01123.7000,E,1,08,0.9,580.0,M,47.0,M,,*6A\r\n");
        System.setProperty("location.nmea", nmea.getAbsolutePath());
        phone = SearchJobsTest.restartWithGpsSource(phone, "0");
        phone.waitFor(GameScreen.class);
        phone.choose("Gps");
        phone.waitFor("Gps Management");
        phone.select("Verbinden");
        // a fix a second; after 16 of them on the map the view follows them
        for (int i = 0; i < 3; i++) {
            SearchJobsTest.viewAt(LAT, LON);
        }
        SearchJobsTest.assertAt(LAT, LON);
    }

    @Test
    public void d_theGpsDataFormShowsTheFix() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.choose("Gps");
        phone.waitFor("Gps Management");
        phone.select("Zeige GPS Daten");
        phone.waitFor("GPS Coordinates");
        for (int i = 0; i < 100 && phone.text().indexOf("Breite: 47") < 0; i++) {
            Thread.sleep(50);
        }
        // 47°15'54" 11°23'42" (to a float's precision), 580 m with the default height correction of -47 m
        String text = phone.text();
        assertTrue(text, text.matches("GPS Coordinates\nBreite: 47:15:5(4\\.|3\\.99\\d*)\n"
                + "Länge: 11:23:4(2\\.|2\\.00\\d*|1\\.99\\d*)\nHöhe: 533\\.0"));
        phone.command("Back");
        phone.waitFor("Gps Management");
    }

    @Test
    public void e_positionTogglesFollowingTheFixes() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        SearchJobsTest.assertAt(LAT, LON);
        phone.choose("Position");
        assertTrue(!phone.map().currentMap.isTracking());
        for (int i = 0; i < 5; i++) {
            phone.key(RIGHT);
        }
        Thread.sleep(1500);
        Coordinate off = NavBrowser.instance.getRenderer().getLocation();
        assertTrue("view at " + off, Math.abs(off.getLongitude() - LON) > 0.0007);
        phone.choose("Position");
        SearchJobsTest.assertAt(LAT, LON);
        assertTrue(phone.map().currentMap.isTracking());
    }
}
