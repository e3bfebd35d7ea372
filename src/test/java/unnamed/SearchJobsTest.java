/*
 * Builds fixtures on the phone's file system (a map, a place DB, and a POI whose document links to
 * a second one) and waits on the UI through polling helpers. Tests a_ to f_ run in name order
 * because of NAME_ASCENDING. phoneWithMap writes the fixture only when the map folder "ps" is
 * missing, and opens the map only when the view has no position. A phone whose files and state
 * persist therefore reuses them from test to test. The place tests drive the menu labels and
 * compare the view position with assertAt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Search (place search on the SUCHE page, its result list, coordinate entry, tour search), POI
 * documents, and the serial GPS with its NMEA log, as the map screen's menu reaches them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest {

    /** A place DB as the search reads it: X.bin properties, 0.bin index node, 0/1.bin one leaf. */
    static void placeDb(File dir) throws Exception {
        // The folder "0" is made first because FileOutputStream does not create parent directories
        // for "0/1.bin". The index holds one entry, keyed "ZZZZ", followed by two ints.
        new File(dir, "0").mkdirs();
        MapJobsTest.write(new File(dir, "X.bin"), "Mode=0\n");
        DataOutputStream index = new DataOutputStream(new FileOutputStream(new File(dir, "0.bin")));
        index.writeInt(-1);
        index.writeInt(1);
        index.writeUTF("ZZZZ");
        index.writeInt(1 << 21);
        index.writeInt(1 << 21);
        index.close();
        // Names are in sorted order. A search for "inns" finds exactly "Innsbruck" and "Innsbruck
        // Hbf", as test a_ shows.
        String[][] places = { { "Igls", "47.2306;11.4100" }, { "Innsbruck", "47.2692;11.4041" },
                { "Innsbruck Hbf", "47.2634;11.4008" }, { "Zirl", "47.2736;11.2403" } };
        DataOutputStream leaf = new DataOutputStream(new FileOutputStream(new File(dir, "0/1.bin")));
        leaf.writeInt(-1);
        leaf.writeInt(places.length);
        for (int i = 0; i < places.length; i++) {
            leaf.writeUTF(places[i][0]);
            // The length written is the string's char count, which equals its byte count only
            // because every char is ASCII.
            leaf.writeInt(places[i][1].length());
            leaf.write(places[i][1].getBytes("US-ASCII"));
        }
        leaf.writeInt(-1);
        leaf.close();
    }

    /** The phone with a plain map (not an atlas) open and a place DB in tracks/db. */
    static Phone phoneWithMap() throws Exception {
        Phone phone = Phone.start();
        File maps = phone.file("c/navbr/maps");
        // The map, place DB and POI files are written only once. If the folder exists, the files
        // from an earlier run or test are used as they are.
        if (!new File(maps, "ps").isDirectory()) {
            MapJobsTest.map(maps, "ps", 47.28, 11.37, 47.25, 11.415, 3);
            placeDb(phone.file("c/navbr/tracks/db/orte"));
            // a POI at Innsbruck Hbf with a document that links to a second one
            MapJobsTest.write(phone.file("c/navbr/pois/N4725E01125.trk"), "[track]\n(-89.0,179.0)\n(89.0,-179.0)\n"
                    + "--start--\n(47.2634,11.4008,0.0,0);doc=info.html;Bahnhof\n");
            // The POI line names info.html as its document, and info.html links to more.html. This
            // is the chain test e_ follows.
            MapJobsTest.write(phone.file("c/navbr/pois/info.html"),
                    "<head icon=wp title=Bahnhof><b>Bahnhof</b><br><a href=more.html>Mehr</a>\n");
            MapJobsTest.write(phone.file("c/navbr/pois/more.html"), "<head icon=wp title=Mehr>Zweite Seite\n");
        }
        phone.home();
        NavState view = NavBrowser.instance.getRenderer();
        // The map is opened only when no renderer or no position exists. The helper then waits up
        // to 200 × 50 ms = 10 s for a position.
        if (view == null || view.getPosition() == null) {
            MapJobsTest.openMap(phone, "ps");
            for (int i = 0; i < 200 && (NavBrowser.instance.getRenderer() == null
                    || NavBrowser.instance.getRenderer().getPosition() == null); i++) {
                Thread.sleep(50);
            }
        }
        return phone;
    }

    /** Waits until the map view stands at the point (within about 50 m). */
    static Coordinate viewAt(double lat, double lon) throws InterruptedException {
        // Polls up to 10 s, painting each round, until the view is within 0.0005° of latitude and
        // 0.0007° of longitude. At 47.27° N, 0.0005° of latitude is about 56 m and 0.0007° of
        // longitude is about 0.0007 × 111.3 km × cos 47.27° ≈ 53 m. It returns the last location
        // even if the target was not reached, so callers must check it.
        Coordinate at = null;
        for (int i = 0; i < 200; i++) {
            at = NavBrowser.instance.getRenderer().getLocation();
            if (at != null && Math.abs(at.getLatitude() - lat) < 0.0005 && Math.abs(at.getLongitude() - lon) < 0.0007) {
                break;
            }
            Phone.paint();
            Thread.sleep(50);
        }
        return at;
    }

    static void assertAt(double lat, double lon) throws InterruptedException {
        Coordinate at = viewAt(lat, lon);
        // Uses the same bounds as viewAt, so a timeout in viewAt fails here with the position
        // reached.
        assertTrue("view at " + at, at != null && Math.abs(at.getLatitude() - lat) < 0.0005
                && Math.abs(at.getLongitude() - lon) < 0.0007);
    }

    /** Sets "gps source" and starts again, which reads the source anew, as a phone loads the class anew. */
    static Phone restartWithGpsSource(Phone phone, String source) throws Exception {
        // Besides the new "gps source", "gpsreader" is cleared. The static fields initialized and
        // current of GpsSource are reset, so the next start picks its source again instead of
        // reusing the one already chosen.
        PropertyManager.getInstance().setProperty("gps source", source);
        PropertyManager.getInstance().setProperty("gpsreader", "");
        java.lang.reflect.Field initialized = GpsSource.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        java.lang.reflect.Field current = GpsSource.class.getDeclaredField("current");
        current.setAccessible(true);
        current.set(null, null);
        return phone.restart();
    }

    static void searchPlace(Phone phone, String name) throws Exception {
        phone.home();
        phone.choose("Ortsuche");
        phone.waitFor("Ortsuche");
        phone.enter("Ortsname", name);
        phone.command("Suche");
        phone.waitFor("Ortsliste");
        // Waits up to 10 s for "Innsbruck Hbf" to appear. With a name that does not find it, the
        // wait simply runs out.
        for (int i = 0; i < 200 && phone.text().indexOf("Innsbruck Hbf") < 0; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void a_aPlaceFoundInTheLocalDbIsShownOnTheOpenPlainMap() throws Exception {
        Phone phone = phoneWithMap();
        searchPlace(phone, "inns");
        // Only the two names starting with "inns" are listed, under the title, one per line.
        assertEquals("Ortsliste\nInnsbruck\nInnsbruck Hbf", phone.text());
        phone.select("Innsbruck Hbf");
        phone.waitFor(GameScreen.class);
        assertAt(47.2634, 11.4008);
    }

    @Test
    public void b_backFromTheResultsLeavesSuchergebnisOnTheMenuWhichReopensThem() throws Exception {
        Phone phone = phoneWithMap();
        searchPlace(phone, "inns");
        phone.command("Zurück");
        phone.waitFor("Ortsuche");
        phone.command("Zurück");
        phone.waitFor(GameScreen.class);
        // After leaving the results with two Zurück presses, the menu offers "Suchergebnis", which
        // shows the same list again.
        phone.choose("Suchergebnis");
        phone.waitFor("Ortsliste");
        assertTrue(phone.text(), phone.text().indexOf("Innsbruck Hbf") >= 0);
        phone.select("Innsbruck");
        phone.waitFor(GameScreen.class);
        assertAt(47.2692, 11.4041);
    }

    @Test
    public void c_anEmptyPlaceNameOpensCoordinateEntryWhichTakesUtm() throws Exception {
        Phone phone = phoneWithMap();
        phone.home();
        phone.choose("Ortsuche");
        phone.waitFor("Ortsuche");
        // An empty place name leads to the point entry form instead of a result list.
        phone.enter("Ortsname", "");
        phone.command("Suche");
        phone.waitFor("Punkt hinzufügen");
        phone.pick("Format", "UTM");
        phone.pick("Zone", "32");
        // 47.2653 N 11.3931 E
        phone.enter("N", "5237424");
        phone.enter("E", "681030");
        phone.command("Ok");
        phone.waitFor(GameScreen.class);
        assertAt(47.2653, 11.3931);
    }

    @Test
    public void d_theTourSearchWithoutNetListsLocalToursAndAnUnlicensedOneIsRefused() throws Exception {
        Phone phone = phoneWithMap();
        // An empty tour file; the offline list shows it under the title "Haller Altstadt".
        // Choosing it leads to the "Lizenzen" screen instead of the tour.
        MapJobsTest.write(phone.file("c/navbr/touren/Haller+bAltstadt_4_0_2500_20_0_60_471700113000.pk"), "");
        phone.home();
        phone.choose("Tourensuche");
        phone.waitFor("Tourensuche");
        phone.command("Ohne Netz");
        phone.waitFor(javax.microedition.lcdui.Form.class);
        phone.command("Suche");
        phone.waitFor("Suchergebnis (ohne Netz)");
        for (int i = 0; i < 100 && phone.text().indexOf("Haller Altstadt") < 0; i++) {
            Thread.sleep(50);
        }
        phone.select("Haller Altstadt");
        phone.waitFor("Lizenzen");
    }

    @Test
    public void e_theDocumentOfAPoiAtTheViewOpensOnFireAndItsLinkOpensTheNext() throws Exception {
        Phone phone = phoneWithMap();
        searchPlace(phone, "inns");
        phone.select("Innsbruck Hbf");
        phone.waitFor(GameScreen.class);
        assertAt(47.2634, 11.4008);
        DocViewer doc = null;
        // FIRE is pressed up to 100 times. After each press the screen is painted ten times at 50
        // ms intervals while the test watches the static DocViewer.current for a document.
        for (int i = 0; i < 100 && doc == null; i++) {
            phone.fire();
            for (int j = 0; j < 10 && doc == null; j++) {
                Phone.paint();
                Thread.sleep(50);
                doc = (DocViewer) Phone.field(DocViewer.class, null, "current");
            }
        }
        assertTrue("no document opened", doc != null);
        assertEquals("Bahnhof", pageTitle(doc));
        // a tap on the link: the page focuses it, and the viewer follows the focused element
        focusLink(doc);
        // The private navigate(FIRE, true) is called the way a tap would be, and it follows the
        // link focused just before.
        java.lang.reflect.Method tap = DocViewer.class.getDeclaredMethod("navigate", int.class, boolean.class);
        tap.setAccessible(true);
        tap.invoke(doc, new Integer(javax.microedition.lcdui.Canvas.FIRE), Boolean.TRUE);
        DocViewer next = doc;
        // Waits up to 10 s until current is a different viewer and its title has loaded.
        for (int i = 0; i < 200 && (next == doc || pageTitle(next) == null); i++) {
            Thread.sleep(50);
            next = (DocViewer) Phone.field(DocViewer.class, null, "current");
        }
        assertEquals("Mehr", pageTitle(next));
    }

    /** The title of the document's header, once it is loaded. */
    static String pageTitle(DocViewer doc) throws Exception {
        // Waits up to 10 s while the viewer has no navigator or is still loading. It returns null
        // when there is no viewer or the navigator never appears.
        for (int i = 0; i < 200 && doc != null && (Phone.field(DocViewer.class, doc, "navigator") == null
                || ((Boolean) Phone.field(DocViewer.class, doc, "loading")).booleanValue()); i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        Object bar = doc == null ? null : Phone.field(DocViewer.class, doc, "navigator");
        return bar == null ? null : (String) Phone.field(PageBar.class, bar, "title");
    }

    /** Focuses the first link of the document's first page. */
    static void focusLink(DocViewer doc) throws Exception {
        // Takes the first element on the first page that is a LabelItem with plain text and fails
        // if there is none.
        MarkupLayout page = (MarkupLayout) ((java.util.Vector) Phone.field(DocViewer.class, doc, "pages")).elementAt(0);
        for (int i = 0; i < page.size(); i++) {
            Object c = page.elementAt(i);
            if (c instanceof LabelItem && ((LabelItem) c).getPlainText() != null) {
                page.setFocus(i);
                return;
            }
        }
        throw new AssertionError("no link on the page");
    }

    @Test
    public void f_theSerialGpsGivesFixesLogsNmeaAndReconnectsAfterARestart() throws Exception {
        Phone phone = phoneWithMap();
        File nmea = phone.file("serial.nmea");
        // The file holds one RMC and one GGA sentence. The system properties give the serial
        // connection that file and a delay of "200".
        MapJobsTest.write(nmea, "$GPRMC,100000.00,A,4715.9240,N,01123.5620,E,2.7,45.0,171226,,,A*62\r\n"
                + "$GPGGA,100000.00,4715.9240,N,01123.5620,E,1,08,0.9,580.0,M,47.0,M,,*6A\r\n");
        System.setProperty("standin.comm.nmea", nmea.getAbsolutePath());
        System.setProperty("standin.nmea.delay", "200");
        // "Nmea Log" is set before the restart so the new start logs, and source "2" is chosen for
        // it.
        PropertyManager.getInstance().setProperty("Nmea Log", "true");
        phone = restartWithGpsSource(phone, "2");
        phone.waitFor(GameScreen.class);
        phone.choose("Gps");
        phone.waitFor("Gps Management");
        String gps = phone.text();
        // Connects only when the menu offers "Verbinden". The menu text is kept for the failure
        // message.
        if (phone.text().indexOf("Verbinden") >= 0) {
            phone.select("Verbinden");
        }
        File log = phone.waitForFile("c/navbr/nmea.txt");
        String text = "";
        // Polls the log up to 600 × 50 ms = 30 s until the GGA sentence shows up.
        for (int i = 0; i < 600 && text.indexOf("$GPGGA") < 0; i++) {
            Thread.sleep(50);
            text = TrackJobsTest.read(log);
        }
        assertTrue(gps + " / " + text, text.indexOf("$GPRMC,100000.00,A,4715.9240,N") >= 0);
        // the serial port stays the stored receiver, and the next start connects it again
        phone = phone.restart();
        phone.waitFor(GameScreen.class);
        // The log's length before the restart is the baseline. Growth within 30 s means the next
        // start reconnected the serial receiver without a menu step.
        long length = log.length();
        for (int i = 0; i < 600 && log.length() <= length; i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        assertTrue("no NMEA after the restart", log.length() > length);
    }
}
