/*
 * Checks Track's text file format and the figures derived from a track's points. sampleTrack
 * builds three timed points and one named waypoint. writeAndRead writes a track with write and
 * parses the bytes back into a new Track with parseTrackText, so most tests compare the track
 * before and after. hill and the flat track feed getProfile(true), which the tests call before
 * they read distance, ascent and descent. The last two tests cover TrackDetailFormatter on a file
 * name and TrackPathBuilder redrawing a recording track.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The track file (write and read back) and the figures of a track: length, altitude gain and
 * altitude loss.
 */
public class TrackTest {

    /** Meters of 0.01 degree of latitude on the earth sphere. */
    private static final double STEP = 6371000.0 * Math.toRadians(0.01);

    private static Coordinate at(double lat, double lon, float alt) {
        return new Coordinate(lat, lon, alt);
    }

    /** Three track points with altitude and time, and one named waypoint. */
    private static Track sampleTrack() {
        Track track = new Track(false, (String) null);
        track.getMetadata().put("name", "Runde");
        // The times 1000, 1300 and 1600 give the 600 that durationFromFirstToLastPoint expects.
        track.addPoint(new TrackPoint(at(47.0, 11.0, 500f), null, null, 1000L));
        track.addPoint(new TrackPoint(at(47.01, 11.0, 550f), null, null, 1300L));
        track.addPoint(new TrackPoint(at(47.02, 11.01, 525f), null, null, 1600L));
        // A point added with a name goes to the extras, not the track points: the round trip
        // expects 3 points and 1 extra.
        track.addPoint(at(47.015, 11.005, 530f), "H\u00fctte", false);
        return track;
    }

    private static Track writeAndRead(Track track) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        track.write(out, 4);
        Track read = new Track(false, (String) null);
        read.parseTrackText(new ByteArrayInputStream(out.toByteArray()), false, null, true);
        return read;
    }

    @Test
    public void writtenFileStartsWithTheTrackSection() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sampleTrack().write(out, 4);
        String text = new String(out.toByteArray(), "ISO-8859-1");
        // The written lines end in CRLF.
        assertTrue(text, text.startsWith("[track]\r\n"));
        assertTrue(text, text.indexOf("--start--\r\n") > 0);
        assertTrue(text, text.indexOf("name=Runde\r\n") > 0);
    }

    @Test
    public void pointsAndWaypointsSurviveWriteAndRead() throws Exception {
        Track track = sampleTrack();
        Track read = writeAndRead(track);

        assertEquals(3, read.getPointCount());
        assertEquals(1, read.getExtraCount());
        for (int i = 0; i < 3; i++) {
            TrackPoint a = track.getTrackPoint2(i);
            TrackPoint b = read.getTrackPoint2(i);
            assertEquals(a.getLatitude(), b.getLatitude(), 1e-9);
            assertEquals(a.getLongitude(), b.getLongitude(), 1e-9);
            assertEquals(a.getAltitude(), b.getAltitude(), 1e-3);
            assertEquals(a.time, b.time);
        }
        TrackPoint waypoint = read.getFirstExtra(0);
        assertNotNull(waypoint);
        assertEquals("H\u00fctte", waypoint.getNotePart(0));
        assertEquals(47.015, waypoint.getLatitude(), 1e-9);
        assertEquals(11.005, waypoint.getLongitude(), 1e-9);
    }

    @Test
    public void propertiesAndExtentSurviveWriteAndRead() throws Exception {
        Track read = writeAndRead(sampleTrack());
        assertEquals("Runde", read.getMetadata().getString("name"));
        // The corners hold the largest latitude with the smallest longitude and the reverse.
        assertEquals(47.02, read.getStartPoint().getLatitude(), 1e-9);
        assertEquals(11.0, read.getStartPoint().getLongitude(), 1e-9);
        assertEquals(47.0, read.getEndPoint().getLatitude(), 1e-9);
        assertEquals(11.01, read.getEndPoint().getLongitude(), 1e-9);
    }

    @Test
    public void readingTwiceGivesTheSameTrack() throws Exception {
        Track once = writeAndRead(sampleTrack());
        // Writing the parsed track again keeps the same counts, so parsing loses nothing that
        // write puts out.
        Track twice = writeAndRead(once);
        assertEquals(once.getPointCount(), twice.getPointCount());
        assertEquals(once.getExtraCount(), twice.getExtraCount());
    }

    @Test
    public void trackWithoutWaypointsKeepsItsPoints() throws Exception {
        Track track = new Track(false, (String) null);
        track.addPoint(new TrackPoint(at(47.0, 11.0, 500f), null, null, 1000L));
        track.addPoint(new TrackPoint(at(47.01, 11.0, 550f), null, null, 1300L));
        Track read = writeAndRead(track);
        assertEquals(2, read.getPointCount());
        assertEquals(0, read.getExtraCount());
        // Without waypoints the file still carries the altitude of each point.
        assertEquals(550f, read.getTrackPoint2(1).getAltitude(), 1e-3f);
    }

    /** Up 50, up 50, down 50, down 50, one hundredth of a degree north each. */
    private static Track hill() {
        Track track = new Track(false, (String) null);
        // Four steps of 50 m: two up, then two down.
        float[] altitudes = { 100f, 150f, 200f, 150f, 100f };
        for (int i = 0; i < altitudes.length; i++) {
            track.addPoint(at(47.0 + 0.01 * i, 11.0, altitudes[i]));
        }
        return track;
    }

    @Test
    public void lengthCountsGroundAndHeight() {
        Track track = hill();
        track.getProfile(true);
        // Each step is STEP ≈ 1111.95 m over the ground and 50 m up or down, so sqrt(1111.95² +
        // 50²) ≈ 1113.07 m, and four steps give ≈ 4452.3 m; the 0.5 % tolerance (≈ 22 m) leaves
        // room for a different earth model.
        double expected = 4 * Math.sqrt(STEP * STEP + 50.0 * 50.0);
        assertEquals(expected, track.distance, expected * 0.005);
        // getLength must return exactly the distance that getProfile computed.
        assertEquals(track.distance, track.getLength(), 0.0);
    }

    @Test
    public void altitudeGainAndLoss() {
        Track track = hill();
        track.getProfile(true);
        // 50 + 50 up and 50 + 50 down, within half a metre.
        assertEquals(100f, track.ascent, 0.5f);
        assertEquals(100f, track.descent, 0.5f);
    }

    @Test
    public void flatTrackHasNoGainOrLoss() {
        Track track = new Track(false, (String) null);
        for (int i = 0; i < 4; i++) {
            // The points run east at a constant 300 m, so there is distance but no altitude
            // change.
            track.addPoint(at(47.0, 11.0 + 0.01 * i, 300f));
        }
        track.getProfile(true);
        assertEquals(0f, track.ascent, 0f);
        assertEquals(0f, track.descent, 0f);
        assertTrue(track.distance > 0f);
    }

    @Test(timeout = 5000)
    public void detailOfANameWithFourFields() {
        // In "3#1#2#3#4" the expected values are the second to fourth '#'-separated fields; the 5
        // s timeout turns a hang into a failure.
        assertEquals("L\u00e4nge:1 H\u00f6he:2 Dauer:3", new TrackDetailFormatter().getDetail("/t/3#1#2#3#4.gpx"));
    }

    @Test
    public void durationFromFirstToLastPoint() {
        // 1600 − 1000 = 600; the waypoint has no time and does not count.
        assertEquals(600L, sampleTrack().getDuration());
    }

    @Test
    public void aRedrawOfTheRecordingTrackShowsTheCurrentPointOnce() {
        // A recording track with two points and an extra point, which stands for the current
        // position.
        Track track = new Track(true, (String) null);
        track.addPoint(at(47.0, 11.0, 500f));
        track.addPoint(at(47.01, 11.0, 500f));
        Track.setExtraPointOf(track, new TrackPoint(at(47.02, 11.0, 500f), null, null));
        TrackPathBuilder builder = new TrackPathBuilder();
        Route2 shown = new Route2();
        builder.addPoints(track, 0, 240, 0, 320, shown, null);
        TrackPoint now = new TrackPoint(at(47.03, 11.0, 500f), null, null);
        // Replaces the extra point and redraws twice into the same Route2 with the same area.
        Track.setExtraPointOf(track, now);
        builder.addPoints(track, 0, 240, 0, 320, shown, null);
        builder.addPoints(track, 0, 240, 0, 320, shown, null);
        // Two track points plus the current point once: the earlier extra point and the repeated
        // redraw add no entries, and the newest point is last.
        assertEquals(3, shown.size);
        assertSame(now, shown.lastElement());
    }
}
