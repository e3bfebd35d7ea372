/*
 * Runs the whole MIDlet through Phone: it restarts it, or pauses and resumes it through
 * MIDletBridge. It then checks what survives, using PropertyManager and the running NavBrowser.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

import fendelor.apps.navBrowser.NavBrowser;

/** Later starts, after "Exit" on the MENU page. */
public class RestartJobsTest {

    @Test
    public void theVersionIsCountedOnceAndLaterStartsReturnToTheMapScreen() throws Exception {
        // Two starts happen before the first check and a third before the second. "update" is "1"
        // after both, so the counter rises once for version "1.3" and not once per start.
        Phone phone = Phone.start().restart();
        phone.waitFor(GameScreen.class);
        assertEquals("1.3", PropertyManager.getInstance().getProperty("version"));
        assertEquals("1", PropertyManager.getInstance().getProperty("update"));

        phone = phone.restart();
        phone.waitFor(GameScreen.class);
        assertEquals("1", PropertyManager.getInstance().getProperty("update"));
    }

    @Test
    public void nmsSwitchedOffInTheCommunicationSettingsStaysOffAfterARestart() throws Exception {
        Phone phone = Phone.start();
        // nmsService exists on a normal start; it is then switched off in the menu. The
        // half-second sleep gives the choice time to take effect before the restart, after which
        // the setting reads "false" and no service is created.
        assertNotNull(Phone.field(NavBrowser.class, phone.browser, "nmsService"));
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Kommunikation");
        phone.waitFor("Kommunikation");
        phone.pick("NMS verwenden", "Aus");
        Thread.sleep(500);
        phone = phone.restart();
        phone.waitFor(GameScreen.class);
        assertEquals("false", PropertyManager.getInstance().getProperty("use NMS"));
        assertNull(Phone.field(NavBrowser.class, phone.browser, "nmsService"));
    }

    @Test
    public void pausedAndResumedTheUserIsWhereHeWas() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        // Pausing stores "gps connected" as "false". After startApp the settings page is shown
        // again, not the map.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals("false", PropertyManager.getInstance().getProperty("gps connected"));
        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(500);
        phone.waitFor("Einstellungen");
    }

    @Test
    public void aMapMovedAfterAPauseComesBackWhereItWasLeftAfterExit() throws Exception {
        Phone phone = Phone.start();
        // Builds a map folder "rs" and opens it after a pause and resume. Five RIGHT keys move the
        // view, and the position is read after 1.5 s. After the restart the view must stand at
        // that same point, within the bounds assertAt allows.
        MapJobsTest.map(phone.file("c/navbr/maps"), "rs", 47.28, 11.37, 47.25, 11.415, 3);
        phone.home();
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        MapJobsTest.openMap(phone, "rs");
        for (int i = 0; i < 5; i++) {
            phone.key(PositionJobsTest.RIGHT);
        }
        Thread.sleep(1500);
        Coordinate left = NavBrowser.instance.getRenderer().getLocation();
        phone = phone.restart();
        phone.waitFor(GameScreen.class);
        SearchJobsTest.assertAt(left.getLatitude(), left.getLongitude());
    }
}
