/*
 * Reads a single in-memory map.mf text through MapDescriptor in two stages. The constructor parses
 * the bytes for the short part. open() then also loads the same bytes into a PropertyMap and
 * passes it to loadFromProperties for projection and tile data. The tests after the first use
 * open() and then check pixel mapping, containment, tile URLs and the rule that a reference
 * section is required.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Reading a map's map.mf: the short part kept in the GPS_MAPS record store (size and reference
 * sections) and the full part read when the map is opened (projection, tiles).
 */
public class MapFileTest {

    /**
     * Lines end in CRLF after a leading comment line. RefSection0 holds three points of pixel x,
     * y, latitude and longitude: 0,0 at 48.3/16.2, 1000,0 at 48.3/16.5 and 1000,1000 at 48.1/16.5,
     * spanning the 1000 x 1000 map.
     */
    private static final String MAP_MF = "# Wien\r\n"
            + "Version=4\r\n"
            + "MapNickName=Wien\r\n"
            + "MapIcon=map.png\r\n"
            + "MapWidth=1000\r\n"
            + "MapHeight=1000\r\n"
            + "RefSection0=0,0,48.3,16.2,1000,0,48.3,16.5,1000,1000,48.1,16.5\r\n"
            + "MapName=Wien Test\r\n"
            + "MapPrefix=wien\r\n"
            + "MapPath=tiles/\r\n"
            + "Projection=UTM\r\n"
            + "TiledColumns=4\r\n"
            + "TiledRows=4\r\n"
            + "TiledWidth=256\r\n"
            + "TiledHeight=256\r\n"
            + "TiledDelimiter=2\r\n";

    /**
     * The 7 is the record id that getRecordIdText gives back as text. The PropertyMap must be
     * filled from the bytes before loadFromProperties is called, or the full part has nothing to
     * read.
     */
    private static MapDescriptor open(String text) throws Exception {
        byte[] bytes = text.getBytes("ISO8859_1");
        MapDescriptor map = new MapDescriptor(bytes, 7);
        PropertyMap properties = new PropertyMap(20);
        properties.readFrom(new ByteArrayInputStream(bytes));
        map.loadFromProperties(true, properties, "map.mf");
        return map;
    }

    @Test
    public void shortPartGivesSizeAndReferenceSections() throws Exception {
        // Only the constructor runs here, so only short-part fields are checked; the map file name
        // joins MapPath with map.mf.
        MapDescriptor map = new MapDescriptor(MAP_MF.getBytes("ISO8859_1"), 7);
        assertEquals("Wien", map.getKey());
        assertEquals(4, map.version);
        assertEquals(1000, map.mapWidth);
        assertEquals(1000, map.mapHeight);
        assertEquals(1, map.refSections.length);
        assertEquals("tiles/map.mf", map.getMapFileName());
        assertEquals("7", map.getRecordIdText());
    }

    @Test
    public void fullPartGivesProjectionAndTiles() throws Exception {
        MapDescriptor map = open(MAP_MF);
        MapInfo info = map.getMapInfo();
        assertEquals("Wien Test", info.mapName);
        assertEquals("wien", info.mapPrefix);
        assertTrue(info.projection instanceof GridConverter);
        assertEquals(4, info.tiledColumns);
        assertEquals(256, info.tiledWidth);
        // 0.3 degrees of longitude at 48.3 N over 1000 pixels.
        assertEquals(21.84, info.resolution, 0.01);
        // 1000 pixels at 21.84 m each make 21.84 km, shown whole as 21; the 0.2 degrees of
        // latitude are about 22 km.
        assertEquals("21x22km", map.getSizeDescription());
        // Tiles in folders of 2 x 2 and 10 x 10 tiles.
        assertEquals("file:///e/maps/wien/0_0/1_3/map_3_7.npg", info.getTileUrl("file:///e/maps/wien/", 3, 7));
    }

    @Test
    public void coordinateLiesOnTheMapOrNot() throws Exception {
        MapDescriptor map = open(MAP_MF);
        // 48.2/16.35 is the midpoint of both spans, so it lands near pixel 500,500, with 2 pixels
        // allowed for rounding; 47.0 N lies south of the map and gets no pixel.
        int[] pixel = map.toXyPointInMap(new Coordinate(48.2, 16.35, 0f));
        assertEquals(500, pixel[0], 2);
        assertEquals(500, pixel[1], 2);
        assertNull(map.toXyPointInMap(new Coordinate(47.0, 16.35, 0f)));
        assertTrue(map.containsPoint(new Coordinate(48.25, 16.45, 0f)));
        assertFalse(map.containsPoint(new Coordinate(47.0, 16.35, 0f)));
    }

    @Test
    public void osmTileInfoNamesTheTileSource() throws Exception {
        // Switches to the OSM projection at zoom 10 and replaces TiledDelimiter with a TileInfo
        // template; the expected URL shows @Z, @X and @Y filled with the zoom and the tile
        // numbers.
        String text = MAP_MF.replace("Projection=UTM", "Projection=OSM,10")
                .replace("TiledDelimiter=2\r\n", "TileInfo=OSM,http://tile.example/@Z/@X/@Y.png,10\r\n");
        MapInfo info = open(text).getMapInfo();
        assertTrue(info.projection instanceof OsmProjection);
        assertEquals("http://tile.example/10/558/355.png", info.getTileUrl(558, 355));
        // Given a local base path, the tile is named zoom/x/y with .npg rather than through the
        // template.
        assertEquals("p/10/558/355.npg", info.getTileUrl("p/", 558, 355));
    }

    @Test
    public void fromVersion3OnAReferenceSectionIsRequired() throws Exception {
        try {
            // A version 3 text with a size but no RefSection line. fail() throws an
            // AssertionError, which is not an Exception and so escapes the catch.
            new MapDescriptor("Version=3\r\nMapNickName=X\r\nMapIcon=i\r\nMapWidth=10\r\nMapHeight=10\r\n"
                    .getBytes("ISO8859_1"), 1);
            fail("no exception");
        } catch (Exception e) {
            assertEquals("No Reference Section found!", e.getMessage());
        }
    }
}
