package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** "Edit Track" on the TRACK page: edit mode with the "Speichern"/"Zurück" list in the bottom bar. */
public class TrackEditJobsTest {

    static Track openWalk(Phone phone) throws Exception {
        StringBuffer trk = new StringBuffer("[track]\n(47.27,11.38)\n(47.26,11.40)\n--start--\n");
        for (int i = 0; i < 10; i++) {
            trk.append("(").append(47.26 + i * 0.001).append(",").append(11.38 + i * 0.002).append(",").append(500 + i)
                    .append(",").append(1797503370 + i * 30).append(")\n");
        }
        String[] old = phone.file("c/navbr/tracks").list();
        for (int i = 0; old != null && i < old.length; i++) {
            if (old[i].startsWith("edit")) {
                new File(phone.file("c/navbr/tracks"), old[i]).delete();
            }
        }
        MapJobsTest.write(phone.file("c/navbr/tracks/edit.trk"), trk.toString());
        return TrackInfoJobsTest.open(phone, "edit.trk");
    }

    static boolean editing(Phone phone, boolean on) throws Exception {
        MapLayer2D layer = (MapLayer2D) phone.map().currentMap;
        for (int i = 0; i < 100 && layer.isSaving() != on; i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        return layer.isSaving();
    }

    @Test
    public void editTrackEntersEditModeZurueckLeavesAndSpeichernSaves() throws Exception {
        Phone phone = TrackJobsTest.phoneWithMap();
        Track track = openWalk(phone);
        assertEquals(10, track == null ? -1 : track.getPointCount());
        // opening shows the track without editing it
        assertFalse(editing(phone, false));

        phone.choose("Edit Track");
        assertTrue(editing(phone, true));
        // "Zurück" leaves the edit mode without saving
        phone.choose("Zur\u00fcck");
        assertFalse(editing(phone, false));
        assertFalse(savedWith(phone.file("c/navbr/tracks"), 10));

        phone.choose("Edit Track");
        assertTrue(editing(phone, true));
        phone.choose("Speichern");
        assertFalse(editing(phone, false));
        assertTrue(savedWith(phone.file("c/navbr/tracks"), track.getPointCount()));
    }

    /** A new route: "Track zeichnen" opens it with one point, "Edit Track" clears it for the first point, FIRE draws. */
    @Test
    public void drawingANewRouteStartsAtItsFirstPointAndSpeichernWritesIt() throws Exception {
        Phone phone = TrackJobsTest.phoneWithMap();
        TrackInfoJobsTest.closeTrack(phone);
        phone.choose("Track zeichnen");
        phone.waitFor("Start Track");
        phone.enter("Name", "route1");
        phone.command("Ok");
        Track track = null;
        for (int i = 0; i < 100 && ((track = phone.browser.getCurrentTrack()) == null || track.getPointCount() != 1); i++) {
            Thread.sleep(50);
        }
        // the view's update of the open (a task on the program's worker) ends before the next key, as a user's does
        final boolean[] shown = new boolean[1];
        Phone.settle();
        TaskExecutor.execute(() -> shown[0] = true);
        for (int i = 0; i < 100 && !shown[0]; i++) {
            Thread.sleep(50);
        }
        phone.choose("Edit Track");
        assertTrue(editing(phone, true));
        assertTrue(PositionJobsTest.waitForStatus(phone, "Ersten Punkt zeichnen", true).indexOf("Ersten Punkt zeichnen") >= 0);
        assertEquals(0, track.getPointCount());
        phone.fire();
        phone.key(-2); // DOWN scrolls on, FIRE draws the next point at the map centre
        phone.fire();
        for (int i = 0; i < 100 && track.getPointCount() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, track.getPointCount());
        phone.choose("Speichern");
        assertFalse(editing(phone, false));
        // written as route1.trk, then named with its distance and time ("route1#...trk")
        assertTrue(savedWith(phone.file("c/navbr/tracks"), "route1", 2));
    }

    static String points(Track track) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < track.getPointCount(); i++) {
            b.append(track.getTrackPoint2(i).gridX).append(',').append(track.getTrackPoint2(i).gridY).append(' ');
        }
        return b.toString();
    }

    static boolean changed(Track track, String before) throws InterruptedException {
        for (int i = 0; i < 100 && before.equals(points(track)); i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        return !before.equals(points(track));
    }

    /** Waits for a written (not the test's own) "edit..." track file with this many points. */
    static boolean savedWith(File tracks, int points) throws Exception {
        return savedWith(tracks, "edit", points);
    }

    /** The same for a track file whose name starts with this name. */
    static boolean savedWith(File tracks, String name, int points) throws Exception {
        for (int i = 0; i < 100; i++) {
            String[] names = tracks.list();
            for (int n = 0; n < names.length; n++) {
                String text = TrackJobsTest.read(new File(tracks, names[n]));
                int start = text.indexOf("--start--");
                if (names[n].startsWith(name) && start > 0 && text.indexOf("(47.26,11.38,500,") < 0
                        && text.substring(start).split("\n\\(").length - 1 == points) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Building on a route on the map: after scrolling, FIRE in edit mode draws at the map centre. */
    @Test
    public void drawingAfterScrollingChangesTheRouteAndSpeichernWritesIt() throws Exception {
        Phone phone = TrackJobsTest.phoneWithMap();
        Track track = openWalk(phone);
        phone.choose("Edit Track");
        assertTrue(editing(phone, true));
        Thread.sleep(1500);
        phone.key(-2); // DOWN scrolls the map away from the track
        phone.key(-2);
        String before = points(track);
        phone.fire();
        assertTrue(changed(track, before));
        phone.choose("Speichern");
        assertFalse(editing(phone, false));
        assertTrue(savedWith(phone.file("c/navbr/tracks"), track.getPointCount()));
    }
}
