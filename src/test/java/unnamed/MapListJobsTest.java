package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fendelor.apps.navBrowser.NavBrowser;

/** The map list's "Karte löschen" and "Karte schließen", key commands 4, 9 and 10 and the position info of the status bar. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapListJobsTest {

    /** The phone with the maps "la" and "lb" on the card, "la" open, and the map list shown after "Karten laden". */
    static Phone phoneWithMapList() throws Exception {
        Phone phone = Phone.start();
        File maps = phone.file("c/navbr/maps");
        if (!new File(maps, "la").isDirectory()) {
            MapJobsTest.map(maps, "la", 47.28, 11.37, 47.25, 11.415, 2);
            MapJobsTest.map(maps, "lb", 47.32, 11.30, 47.21, 11.47, 2);
        }
        phone.home();
        if (!"la".equals(openMap())) {
            MapJobsTest.openMap(phone, "la");
            waitForOpen("la");
        }
        phone.choose("Karten");
        phone.waitFor("Karten");
        phone.command("Karten laden");
        for (int i = 0; i < 200 && phone.text().indexOf("\nla") < 0; i++) {
            Thread.sleep(50);
        }
        return phone;
    }

    /** The name of the map the map screen shows, null without one. */
    static String openMap() {
        RouteScreenView view = NavBrowser.instance == null ? null : NavBrowser.getCurrentMapViewOf(NavBrowser.instance);
        return view != null && view.isVisible() && view.getWaypoints() != null ? view.getWaypoints().nickName : null;
    }

    /** Waits for the map view to show the map with this name (null: no map). */
    static String waitForOpen(String name) throws InterruptedException {
        String open = null;
        for (int i = 0; i < 200; i++) {
            open = openMap();
            if (name == null ? open == null : name.equals(open)) {
                break;
            }
            Phone.paint();
            Thread.sleep(50);
        }
        return open;
    }

    /** Marks the map list's row with this text, as the cursor does, and runs the command on it. */
    static void commandOn(Phone phone, String row, String command) throws Exception {
        List list = (List) phone.current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                list.setSelectedIndex(i, true);
                phone.command(command);
                return;
            }
        }
        throw new AssertionError("no row \"" + row + "\"\n" + phone.text());
    }

    @Test
    public void c_deletingAMapRemovesItsFolderAndRowButTheOpenMapIsRefused() throws Exception {
        Phone phone = phoneWithMapList();
        commandOn(phone, "la", "Karte löschen");
        phone.waitFor("Info");
        assertTrue(phone.text(), phone.text().indexOf("Die aktuell verwendete Karte kann nicht gelöscht werden!") >= 0);
        assertTrue(phone.file("c/navbr/maps/la/map.mf").isFile());

        phone.dismiss();
        phone.waitFor("Karten");
        commandOn(phone, "lb", "Karte löschen");
        phone.waitFor(GameScreen.class);
        File lb = phone.file("c/navbr/maps/lb");
        for (int i = 0; i < 200 && lb.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(lb.exists());
        phone.home();
        phone.choose("Karten");
        phone.waitFor("Karten");
        for (int i = 0; i < 200 && phone.text().indexOf("\nla") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(phone.text(), phone.text().indexOf("\nla") >= 0);
        assertTrue(phone.text(), phone.text().indexOf("\nlb") < 0);
        // the open map, whose key the reload changed, opens again at the next start
        phone = phone.restart();
        phone.waitFor(GameScreen.class);
        assertEquals("la", waitForOpen("la"));
    }

    /** Before the other tests' restart: the settings groups of a restart in one JVM aren't a phone's. */
    @Test
    public void a_closingTheMapLeavesTheScreenEmptyAndKeyCommand4TogglesItBack() throws Exception {
        Phone phone = phoneWithMapList();
        String last = PropertyManager.getInstance().getProperty("last map");
        phone.command("Karte schließen");
        phone.waitFor(GameScreen.class);
        assertEquals(null, waitForOpen(null));
        // the stored map stays until the program ends, for "Karte ein/aus" to open it again
        assertEquals(last, PropertyManager.getInstance().getProperty("last map"));

        TrackInfoJobsTest.assign(phone, '3', 4);
        phone.key('3');
        assertEquals("la", waitForOpen("la"));
        phone.key('3');
        assertEquals(null, waitForOpen(null));
    }

    /** Before the other tests' restart too, and without GPS: while the cross hair shows, the fixes set the orientation. */
    @Test
    public void a_keyCommands9And10ToggleTheCrossHairAndTurnTheMapAndBack() throws Exception {
        Phone phone = phoneWithMapList();
        TrackInfoJobsTest.assign(phone, '7', 9);
        TrackInfoJobsTest.assign(phone, '9', 10);
        ReticlePane reticle = (ReticlePane) ((MapLayer2D) phone.map().currentMap).navMode;
        boolean shown = reticle.isVisible();
        TrackInfoJobsTest.mapKey(phone, '7');
        assertEquals(!shown, reticle.isVisible());
        TrackInfoJobsTest.mapKey(phone, '7');
        assertEquals(shown, reticle.isVisible());
        TrackInfoJobsTest.mapKey(phone, '9');
        assertEquals(90, HeadingTracker.getOrientationOffset(HeadingTracker.getOrientation()));
        TrackInfoJobsTest.mapKey(phone, '9');
        assertEquals(0, HeadingTracker.getOrientation());
    }

    @Test
    public void b_aTapOnTheStatusIconShowsThePositionInfoOfTheMapCentre() throws Exception {
        Phone phone = Phone.start();
        if (!phone.file("c/navbr/maps/la").isDirectory()) {
            MapJobsTest.map(phone.file("c/navbr/maps"), "la", 47.28, 11.37, 47.25, 11.415, 2);
        }
        phone.home();
        if (!"la".equals(openMap())) {
            MapJobsTest.openMap(phone, "la");
            assertEquals("la", waitForOpen("la"));
        }
        // the status icon at the top left of the map screen, tapped once
        Phone.deliver(() -> {
            Phone.display().pointerPressed(5, 5);
            Phone.display().pointerReleased(5, 5);
        });
        phone.waitFor("Positionsinfos:");
        // without a GPS fix, the centre of the newly opened map (47.265, 11.3925)
        assertTrue(phone.text(), phone.text().indexOf("Länge 11:23:33\nBreite 47:15:54") >= 0);
    }
}
