/*
 * Drives the emulated phone through the track entries of the menu and checks the .trk files under
 * c/navbr/tracks and the browser's current track. phoneWithMap starts the phone, generates the
 * "zt" map when its directory is missing, and opens it unless a 2D map with a target is already
 * showing. read gives the file text as ISO-8859-1, so the tests can poll until the expected text
 * appears. The tests run in name order (a, c, d, e), and those that need no open track close one
 * first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Tracks as the TRACK page of the bottom bar and its "Track Verwaltung" list handle them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackJobsTest {

    /**
     * Returns "" both for a missing file and for one that is renamed between the isFile check and
     * the read, so polling loops never have to catch an exception.
     */
    static String read(File f) throws Exception {
        try {
            return f.isFile() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
        } catch (java.nio.file.NoSuchFileException renamed) {
            // a saved track is renamed with its statistics right after it is written
            return "";
        }
    }

    /** The phone with a plain map open, as "Karten" on the MENU page opens it. */
    static Phone phoneWithMap() throws Exception {
        Phone phone = Phone.start();
        File maps = phone.file("c/navbr/maps");
        // The map is generated only when its directory is absent, so later calls reuse it.
        if (!new File(maps, "zt").isDirectory()) {
            MapJobsTest.map(maps, "zt", 47.28, 11.37, 47.25, 11.415, 3);
        }
        phone.home();
        // An already open 2D map with a target is reused as it is.
        if (phone.map().currentMap instanceof MapLayer2D && ((MapLayer2D) phone.map().currentMap).currentTarget != null) {
            return phone;
        }
        MapJobsTest.openMap(phone, "zt");
        // Waits at most 200 × 50 ms = 10 s and does not fail on timeout; a missing map shows up in
        // the caller's asserts instead.
        for (int i = 0; i < 200 && !(phone.map().currentMap instanceof MapLayer2D
                && ((MapLayer2D) phone.map().currentMap).currentTarget != null); i++) {
            Thread.sleep(50);
        }
        return phone;
    }

    @Test
    public void e_trackManagementAddsAPointWithItsDescriptionToANewTrack() throws Exception {
        Phone phone = phoneWithMap();
        // a point is added only while no track is open (code 0121)
        if (phone.browser.getCurrentTrack() != null) {
            phone.choose("Schließe Track");
        }
        phone.choose("Track Verwaltung");
        phone.waitFor("Track Verwaltung");
        phone.select("Punkt hinzuf\u00fcgen");
        phone.waitFor("Neuer Track");
        phone.enter("Name (Wenn leer, wird der Punkt nicht gespeichert", "gipfel");
        phone.command("Ok");
        phone.waitFor("Punkt hinzuf\u00fcgen");
        phone.enter("Beschreibung", "Gipfelkreuz");
        phone.command("Ok");
        File track = phone.waitForFile("c/navbr/tracks/gipfel.trk");
        // The file can appear before the point's line with its description is written, so this
        // polls for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && read(track).indexOf(";Gipfelkreuz") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(read(track), read(track).indexOf(";Gipfelkreuz") >= 0);
    }

    @Test
    public void a_openingATrackFileShowsItOnTheMap() throws Exception {
        Phone phone = phoneWithMap();
        // Two coordinate lines come before "--start--", then ten points of latitude, longitude,
        // altitude and time; for example, i = 1 gives altitude 501 and time 1797503400.
        StringBuffer trk = new StringBuffer("[track]\n(47.27,11.38)\n(47.26,11.40)\n--start--\n");
        for (int i = 0; i < 10; i++) {
            trk.append("(").append(47.26 + i * 0.001).append(",").append(11.38 + i * 0.002).append(",").append(500 + i)
                    .append(",").append(1797503370 + i * 30).append(")\n");
        }
        MapJobsTest.write(phone.file("c/navbr/tracks/walk.trk"), trk.toString());
        phone.home();
        phone.choose("Track \u00f6ffnen");
        phone.waitFor("Track ausw\u00e4hlen");
        phone.select("walk.trk");
        Track open = null;
        // The track opens asynchronously, so this polls up to 10 s and calls Phone.paint in each
        // round.
        for (int i = 0; i < 200 && (open = phone.browser.getCurrentTrack()) == null; i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        // Yields -1 when no track opened, so the failure is a plain mismatch rather than a
        // NullPointerException.
        assertEquals(10, open == null ? -1 : open.getPointCount());
        // The map layer must show the very same Track instance that the browser holds.
        assertTrue(((MapLayer2D) phone.map().currentMap).getTrack() == open);
    }

    @Test
    public void c_startingATrackUnderATakenNameAsksWithThatName() throws Exception {
        Phone phone = phoneWithMap();
        // A file that already exists makes "taken" an occupied name for "Start Track".
        MapJobsTest.write(phone.file("c/navbr/tracks/taken.trk"), "[track]\n(47.27,11.38)\n(47.27,11.38)\n--start--\n");
        phone.home();
        if (phone.browser.getCurrentTrack() != null) {
            phone.choose("Schließe Track");
        }
        phone.choose("Start Track");
        phone.waitFor("Start Track");
        phone.enter("Name", "taken");
        phone.command("Ok");
        phone.waitFor("Frage");
        assertTrue(phone.text(), phone.text().indexOf("Track \"taken\" bereits vorhanden!") >= 0);
        // Declines the question so that the dialog is closed.
        phone.command("Nein");
    }

    /** The rule behind "Überschreiben? Ja" and "Track fortsetzen": first save replaces, later ones append. */
    @Test
    public void d_aRecordedTracksFirstSaveReplacesTheFileAndLaterSavesAppend() throws Exception {
        Phone phone = Phone.start();
        File f = phone.file("c/navbr/tracks/rec.trk");
        // The file starts with a point at (1.0,1.0); if it is gone after both saves, the first
        // save replaced the file.
        MapJobsTest.write(f, "[track]\n(1.0,1.0)\n(1.0,1.0)\n--start--\n(1.0,1.0,0.0,1797503370)\n");
        Track track = new Track(false, "file:///c/navbr/tracks/rec.trk");
        track.setAutoSave(true);
        track.addPoint(new Coordinate(47.26, 11.38, 500));
        track.addPoint(new Coordinate(47.27, 11.39, 510));
        track.saveAsync();
        // Waits until the first asynchronous save has written the second point.
        for (int i = 0; i < 100 && read(f).indexOf("47.27") < 0; i++) {
            Thread.sleep(50);
        }
        track.addPoint(new Coordinate(47.28, 11.40, 520));
        track.saveAsync();
        for (int i = 0; i < 100 && read(f).indexOf("47.28") < 0; i++) {
            Thread.sleep(50);
        }
        String text = read(f);
        assertTrue(text, text.indexOf("(1.0,1.0") < 0);
        // Exactly one "[track]" header means the second save appended only points and no new
        // header.
        assertEquals(text, text.indexOf("[track]"), text.lastIndexOf("[track]"));
        // Altitudes 500, then 510 before 520, show that the earlier points stayed and the new one
        // followed them.
        assertTrue(text, text.indexOf(",500.0,") > 0 && text.indexOf(",520.0,") > text.indexOf(",510.0,"));
    }
}
