package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules that showing a map rests on: a projection turns a coordinate into a pixel of the map
 * and a pixel back into a coordinate (UTM, Swiss grid CH1903, OSM tiles), with the reference
 * points of a map.mf RefSection.
 */
public class ProjectionTest {

    /** Reference section of a 1000 x 1000 pixel map: top left, top right, bottom right. */
    private static Grid section(double top, double left, double bottom, double right) {
        return new Grid("0,0," + top + "," + left
                + ",1000,0," + top + "," + right
                + ",1000,1000," + bottom + "," + right);
    }

    @Test
    public void utmOfViennaIsZone33() {
        double[] utm = GridConverter.toUtm(48.2082, 16.3738);
        assertEquals(602065.2, utm[0], 1.0);
        assertEquals(5340353.6, utm[1], 1.0);
        assertEquals(33, (int) utm[2]);
        double[] back = GridConverter.fromUtm(utm[0], utm[1], 33);
        assertEquals(48.2082, back[0], 1e-6);
        assertEquals(16.3738, back[1], 1e-6);
        assertEquals(33, GridConverter.zoneForLongitude(16.37));
        assertEquals("33U XP0206540353", GridConverter.formatMgrs(48.2082, 16.3738, true, ' '));
    }

    @Test
    public void mgrsOfSydneyReadsBackAndLondonIsParsed() {
        String sydney = GridConverter.formatMgrs(-33.8688, 151.2093, true, ' ');
        assertEquals("56H LH3436850949", sydney);
        double[] back = GridConverter.parseMgrs(sydney);
        assertEquals(-33.8688, back[0], 5e-5);
        assertEquals(151.2093, back[1], 5e-5);
        double[] london = GridConverter.parseMgrs("30U YC0127709417");
        assertEquals(51.5, london[0], 5e-5);
        assertEquals(-0.1, london[1], 5e-5);
    }

    @Test
    public void onlyTheUnsetPointIsUndefined() {
        assertTrue(new Coordinate(51.4779, -0.0015, 0f).isDefined());
        assertTrue(new Coordinate(0.05, 32.58, 0f).isDefined());
        assertFalse(new Coordinate("unset").isDefined());
    }

    @Test
    public void secondsWithMillisecondsKeepTheirDot() {
        assertEquals("12:30:45.123", Coordinate.formatCoordinate(12 + 30 / 60.0 + 45.123 / 3600, 4));
    }

    @Test
    public void swissGridHasItsOriginNearBern() {
        // The polynomials give E 600072.37 / N 200147.07 at 169028.66" N, 26782.5" E.
        double[] ch = SwissGridProjection.toSwiss(169028.66 / 3600, 26782.5 / 3600);
        assertEquals(600072.37, ch[0], 0.01);
        assertEquals(200147.07, ch[1], 0.01);
        double[] back = SwissGridProjection.fromSwiss(ch[0], ch[1]);
        assertEquals(169028.66 / 3600, back[0], 1e-4);
        assertEquals(26782.5 / 3600, back[1], 1e-4);
    }

    @Test
    public void utmMapTurnsCoordinateToPixelAndBack() throws Exception {
        Projection utm = Projection.create("UTM", new Grid[] {section(48.3, 16.2, 48.1, 16.5)});
        int[] pixel = utm.toPixel(new Coordinate(48.2, 16.35, 0f));
        assertEquals(500, pixel[0], 2);
        assertEquals(500, pixel[1], 2);
        Coordinate back = utm.toGeoPoint(pixel[0], pixel[1]);
        // One pixel is about 23 m across and 22 m down here.
        assertEquals(48.2, back.getLatitude(), 0.0003);
        assertEquals(16.35, back.getLongitude(), 0.0003);
        // The corners of the section are its pixels.
        pixel = utm.toPixel(new Coordinate(48.3, 16.2, 0f));
        assertEquals(0, pixel[0]);
        assertEquals(0, pixel[1]);
    }

    @Test
    public void swissMapTurnsCoordinateToPixelAndBack() throws Exception {
        Projection ch = Projection.create("CH1903", new Grid[] {section(47.0, 7.0, 46.9, 7.2)});
        int[] pixel = ch.toPixel(new Coordinate(46.95, 7.1, 0f));
        assertEquals(500, pixel[0], 2);
        assertEquals(500, pixel[1], 2);
        Coordinate back = ch.toGeoPoint(pixel[0], pixel[1]);
        assertEquals(46.95, back.getLatitude(), 0.0002);
        assertEquals(7.1, back.getLongitude(), 0.0002);
    }

    @Test
    public void osmTilesAt256PixelsPerTile() throws Exception {
        Projection osm = Projection.create("OSM,10", new Grid[] {section(48.3, 16.2, 48.1, 16.5)});
        // Zoom 10 has 1024 tiles across: longitude 16.3738 lies in tile 558.58, latitude 48.2082
        // in tile row 355.07.
        int[] pixel = osm.toPixel(new Coordinate(48.2082, 16.3738, 0f));
        assertEquals(142995, pixel[0]);
        assertEquals(90898, pixel[1]);
        Coordinate back = osm.toGeoPoint(pixel[0], pixel[1]);
        assertEquals(48.2082, back.getLatitude(), 0.0005);
        assertEquals(16.3738, back.getLongitude(), 0.0005);
        // Longitude -180 and latitude 0 are the left edge and the vertical middle.
        pixel = osm.toPixel(new Coordinate(0.0, -180.0, 0f));
        assertEquals(0, pixel[0]);
        assertEquals(131072, pixel[1]);
    }

    @Test
    public void unknownProjectionIsRefused() {
        try {
            Projection.create("MERCATOR", new Grid[] {section(48.3, 16.2, 48.1, 16.5)});
        } catch (Exception e) {
            assertEquals("Projection not found: MERCATOR", e.getMessage());
            return;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void sectionNeedsTwelveValues() {
        try {
            new Grid("0,0,48.3,16.2");
        } catch (Exception e) {
            assertEquals("Invalid ReferenceSection \"0,0,48.3,16.2\"", e.getMessage());
            return;
        }
        throw new AssertionError("no exception");
    }
}
