package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * The TRACK page beyond start/stop/open/edit: "Track Info" with its height profile, the track
 * chooser's rename and delete, the trail, "Track fortsetzen", and the live statistics page.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackInfoJobsTest {

    /** A walk of ten points uphill, 30 s apart. */
    static void walk(Phone phone, String name) throws Exception {
        StringBuffer trk = new StringBuffer("[track]\n(47.27,11.38)\n(47.26,11.40)\n--start--\n");
        for (int i = 0; i < 10; i++) {
            trk.append("(").append(47.26 + i * 0.001).append(",").append(11.38 + i * 0.002).append(",").append(500 + i * 10)
                    .append(",").append(1797503370 + i * 30).append(")\n");
        }
        MapJobsTest.write(phone.file("c/navbr/tracks/" + name), trk.toString());
    }

    /** Back on the map screen with no track open. */
    static void closeTrack(Phone phone) throws Exception {
        phone.home();
        if (phone.browser.getCurrentTrack() != null) {
            phone.choose("Schlie\u00dfe Track");
        }
        for (int i = 0; i < 100 && phone.browser.getCurrentTrack() != null; i++) {
            Thread.sleep(50);
        }
    }

    static Track open(Phone phone, String name) throws Exception {
        closeTrack(phone);
        phone.choose("Track \u00f6ffnen");
        phone.waitFor("Track ausw\u00e4hlen");
        phone.select(name);
        Track open = null;
        for (int i = 0; i < 200 && (open = phone.browser.getCurrentTrack()) == null; i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        return open;
    }

    /** The layer of this class shown over the map screen, waiting up to ten seconds. */
    static Object layer(Phone phone, Class type) throws Exception {
        for (int i = 0; i < 200; i++) {
            Vector widgets = (Vector) Phone.field(GameScreen.class, phone.map().getCanvas(), "widgets");
            for (int w = 0; w < widgets.size(); w++) {
                if (type.isInstance(widgets.elementAt(w))) {
                    return widgets.elementAt(w);
                }
            }
            Phone.paint();
            Thread.sleep(50);
        }
        return null;
    }

    static String rows(TrackInfo info) {
        StringBuffer b = new StringBuffer(info.title);
        for (int i = 0; i < info.size(); i++) {
            b.append('\n').append(info.getLabel(i)).append(": ").append(info.getValue(i));
        }
        return b.toString();
    }

    @Test
    public void a_trackInfoShowsTheOpenTracksFiguresWithItsHeightProfile() throws Exception {
        Phone phone = TrackJobsTest.phoneWithMap();
        walk(phone, "info.trk");
        assertNotNull(open(phone, "info.trk"));
        phone.home();
        phone.choose("Track Info");
        TrackStatistic box = (TrackStatistic) layer(phone, TrackStatistic.class);
        assertNotNull("no Track Info box", box);
        String summary = rows(TrackStatistic2.instance.summaryForm);
        assertTrue(summary, summary.indexOf("Aufstieg: 90 m") >= 0);
        assertTrue(summary, summary.indexOf("Dauer: 0:04 h") >= 0);
        assertNotNull("no height profile", Phone.field(TrackStatistic.class, box, "graph"));
    }

    @Test
    public void b_theTrackChooserRenamesAndDeletesATrackFile() throws Exception {
        Phone phone = TrackJobsTest.phoneWithMap();
        walk(phone, "alt.trk");
        closeTrack(phone);
        phone.choose("Track \u00f6ffnen");
        phone.waitFor("Track ausw\u00e4hlen");
        phone.mark("alt.trk");
        phone.command("Umbenennen");
        phone.waitFor("Umbenennen");
        // the field holds the file's name with its extension
        assertEquals("Umbenennen\nNeuer Name: alt.trk", phone.text());
        phone.enter("Neuer Name", "neu.trk");
        phone.command("Ok");
        File renamed = phone.waitForFile("c/navbr/tracks/neu.trk");
        assertTrue(renamed.isFile());
        assertFalse(phone.file("c/navbr/tracks/alt.trk").exists());
        phone.waitFor("Track ausw\u00e4hlen");
        phone.mark("neu.trk");
        phone.command("L\u00f6schen");
        phone.waitFor("Frage");
        phone.command("Ja");
        for (int i = 0; i < 200 && renamed.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(renamed.exists());
    }

    /** An NMEA sentence with its checksum. */
    static String sentence(String body) {
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        String hex = Integer.toHexString(sum).toUpperCase();
        return "$" + body + "*" + (hex.length() < 2 ? "0" : "") + hex + "\r\n";
    }

    /**
     * A ride north from 47.2583 N 11.39 E uphill, a fix 1.5 m and 0.25 m higher on; played four
     * fixes a second (21 km/h, which the statistics' speed filter takes), the trail and a track
     * take a point every 30 m.
     */
    static String walkNmea(int fixes) {
        StringBuffer nmea = new StringBuffer();
        for (int i = 0; i < fixes; i++) {
            String time = "10" + two(i / 60) + two(i % 60) + ".00";
            double minutes = 15.5 + i * 0.0008;
            String lat = "47" + String.format(java.util.Locale.ROOT, "%.4f", minutes);
            nmea.append(sentence("GPRMC," + time + ",A," + lat + ",N,01123.4000,E,5.4,0.0,171226,,,A"));
            nmea.append(sentence("GPGGA," + time + "," + lat + ",N,01123.4000,E,1,08,0.9," + (600 + i * 0.25) + ",M,47.0,M,,"));
        }
        return nmea.toString();
    }

    static String two(int n) {
        return (n < 10 ? "0" : "") + n;
    }

    private static boolean gps;

    /**
     * The phone with the map open, the trail's keys assigned, and the serial GPS riding north
     * (started once).
     */
    static Phone phoneWithGps() throws Exception {
        Phone phone = TrackJobsTest.phoneWithMap();
        if (gps) {
            return phone;
        }
        // "Spur ein/aus" on key 1 and "Spur zur\u00fccksetzen" on key 3, set before the restart: when the
        // exit's reset is dropped, the next start lists "Tastenbelegung" twice, the first one empty
        assign(phone, '1', 6);
        assign(phone, '3', 7);
        File nmea = phone.file("walk.nmea");
        MapJobsTest.write(nmea, walkNmea(600));
        System.setProperty("standin.comm.nmea", nmea.getAbsolutePath());
        System.setProperty("standin.nmea.delay", "250");
        phone = SearchJobsTest.restartWithGpsSource(phone, "2");
        phone.waitFor(GameScreen.class);
        phone.choose("Gps");
        phone.waitFor("Gps Management");
        if (phone.text().indexOf("Verbinden") >= 0) {
            phone.select("Verbinden");
        }
        for (int i = 0; i < 200 && (GpsSource.current == null || GpsSource.current.getLastLocation() == null); i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        assertNotNull("no fix", GpsSource.current.getLastLocation());
        gps = true;
        phone = TrackJobsTest.phoneWithMap();
        return phone;
    }

    static Track trail(Phone phone, int points) throws Exception {
        Track trail = NavBrowser.getActiveTrack(phone.browser);
        for (int i = 0; i < 400 && (trail == null || trail.getPointCount() < points); i++) {
            Phone.paint();
            Thread.sleep(50);
            trail = NavBrowser.getActiveTrack(phone.browser);
        }
        return trail;
    }

    /** A key on the map screen once no scene (which takes the keys) runs, as a user waits for it. */
    static void mapKey(Phone phone, char key) throws Exception {
        for (int i = 0; i < 100 && ((Boolean) Phone.field(GameScreen.class, phone.map().getCanvas(), "inScene")).booleanValue(); i++) {
            Thread.sleep(50);
        }
        phone.key(key);
    }

    /** Whether the trail is drawn, waiting up to five seconds for the expected state. */
    static boolean drawn(NavigationView view, boolean expected) throws InterruptedException {
        for (int i = 0; i < 100 && view.isFocused() != expected; i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        return view.isFocused();
    }

    /** "Tastenbelegung" under Einstellungen gives the key this command id. */
    static void assign(Phone phone, char key, int command) throws Exception {
        phone.home();
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Tastenbelegung");
        phone.waitFor("Tastenbelegung");
        // the settings form is filled anew after it shows
        for (int i = 0; i < 200; i++) {
            try {
                phone.edit("Taste " + key, "" + command);
                break;
            } catch (AssertionError | ClassCastException e) {
                Thread.sleep(50);
            }
        }
        // the value is stored in the background
        for (int i = 0; i < 400 && !("" + command).equals(PropertyManager.getInstance().getProperty("key." + (int) key)); i++) {
            Thread.sleep(50);
        }
        phone.home();
    }

    @Test
    public void c_keysForSpurEinAusAndSpurZuruecksetzenHideAndClearTheGpsTrail() throws Exception {
        Phone phone = phoneWithGps();
        closeTrack(phone);
        Track before = trail(phone, 3);
        assertTrue("no trail", before != null && before.getPointCount() >= 3);
        NavigationView view = (NavigationView) Phone.field(MapLayer2D.class, phone.map().currentMap, "navigator");
        boolean shown = view.isFocused();
        mapKey(phone, '1');
        assertEquals(!shown, drawn(view, !shown));
        mapKey(phone, '1');
        assertEquals(shown, drawn(view, shown));
        mapKey(phone, '3');
        Track after = NavBrowser.getActiveTrack(phone.browser);
        assertTrue(after != before);
        assertTrue("" + after.getPointCount(), after.getPointCount() < before.getPointCount());
    }

    @Test
    public void d_trackFortsetzenAppendsNewFixesToTheStoredTrack() throws Exception {
        Phone phone = phoneWithGps();
        closeTrack(phone);
        File f = phone.file("c/navbr/tracks/fort.trk");
        MapJobsTest.write(f, "[track]\n(47.27,11.38)\n(47.25,11.40)\n--start--\n"
                + "(47.25,11.38,400.0,1797503370)\n(47.251,11.381,410.0,1797503400)\n");
        phone.choose("Track fortsetzen");
        phone.waitFor("Track ausw\u00e4hlen");
        phone.select("fort.trk");
        Track resumed = null;
        for (int i = 0; i < 200 && resumed == null; i++) {
            if (phone.current() instanceof javax.microedition.lcdui.Alert) {
                // asked as the trail has points: they stay out of the resumed track
                phone.command("Nein");
            }
            Phone.paint();
            Thread.sleep(50);
            resumed = phone.browser.getRouteTrack();
        }
        for (int i = 0; i < 400 && (resumed == null || resumed.getPointCount() < 5); i++) {
            Phone.paint();
            Thread.sleep(50);
            resumed = phone.browser.getRouteTrack();
        }
        // the count holds the position marker too
        assertTrue(resumed != null && resumed.getPointCount() >= 5);
        phone.choose("Stop Track");
        String text = "";
        for (int i = 0; i < 200 && text.indexOf("\n(47.2", text.indexOf("NewSegment")) < 0; i++) {
            Thread.sleep(50);
            text = TrackJobsTest.read(f);
        }
        // the stored points stay, the walk's fixes follow them in a new segment
        assertTrue(text, text.indexOf("(47.25,11.38,400") > 0 && text.indexOf("(47.251,11.381") < text.indexOf("NewSegment")
                && text.indexOf("\n(47.2", text.indexOf("NewSegment")) > 0);
    }

    /** A tap on the map screen at this point, as the touch screen gives it. */
    static void tap(int x, int y) throws Exception {
        Phone.deliver(() -> Phone.display().pointerPressed(x, y));
        Phone.deliver(() -> Phone.display().pointerReleased(x, y));
        Phone.paint();
        // a press within 250 ms of the last one is a double click
        Thread.sleep(400);
    }

    /** Opens the statistics page by its STATISTIK icon in the map screen's icon bar. */
    static StatisticsMenuHandler statisticsPage(Phone phone) throws Exception {
        phone.home();
        StatisticsMenuHandler page = (StatisticsMenuHandler) Phone.field(MapGuiLayer.class, phone.map(), "statsPanel");
        if (page.isOpen()) {
            return page;
        }
        Phone.paint();
        Rect2 icon = MapGuiLayer.statisticIcon.bounds;
        int x = (icon.left + icon.right) / 2;
        int y = (icon.top + icon.bottom) / 2;
        // the first tap opens the icon bar, the second one takes the icon
        tap(x, y);
        tap(x, y);
        assertTrue("statistics page not open", page.isOpen());
        return page;
    }

    /** A tap on the left (2, start/stop) or right (1, settings) button of the statistics page. */
    static void button(Phone phone, StatisticsMenuHandler page, int which) throws Exception {
        NavBar bar = (NavBar) Phone.field(PageView.class, page, "navBar");
        // the buttons' areas overlap in the middle, where the left one wins
        int x = which == 2 ? bar.leftRect.left + 2 : bar.rightRect.right - 2;
        int y = (bar.leftRect.top + bar.leftRect.bottom) / 2;
        // while the icon bar is open, a tap elsewhere first closes it
        if (((ControlPanel) Phone.field(MapGuiLayer.class, phone.map(), "contextMenu")).isOpen()) {
            tap(x, y);
        }
        tap(x, y);
    }

    static Statistic shown(Class type) {
        Object[] shown = StatisticsManager.getInstance().getValues(1);
        for (int i = 0; i < shown.length; i++) {
            if (type.isInstance(shown[i])) {
                return (Statistic) shown[i];
            }
        }
        return null;
    }

    @Test
    public void e_theStatisticsPageStartedByItsButtonCountsTheWalk() throws Exception {
        Phone phone = phoneWithGps();
        // without a track the distance is the walk's own
        closeTrack(phone);
        StatisticsMenuHandler page = statisticsPage(phone);
        StatisticsService statistics = page.getProvider();
        if (statistics.isRunning()) {
            button(phone, page, 2);
        }
        assertFalse(statistics.isRunning());
        button(phone, page, 2);
        assertTrue("not started", statistics.isRunning());
        Statistic distance = shown(DistanceStatistic.class);
        Statistic gain = shown(AltitudeGainStatistic.class);
        Statistic speed = shown(SpeedStatistic.class);
        for (int i = 0; i < 600 && (distance.getFloatValue() < 0.05f || gain.getIntValue() < 5); i++) {
            Phone.paint();
            Thread.sleep(50);
        }
        assertTrue(distance.getValueText(), distance.getFloatValue() >= 0.05f);
        assertTrue(gain.getValueText(), gain.getIntValue() >= 5);
        // 5.4 knots are 10 km/h
        assertEquals(10.0, speed.getFloatValue(), 0.1);
        assertTrue(((ElapsedTimeStatistic) shown(ElapsedTimeStatistic.class)).getElapsed() > 0);
        button(phone, page, 2);
        assertFalse(statistics.isRunning());
    }

    @Test
    public void f_theStatisticsSettingsChangeTheActivityTheShownValuesAndTheUsersData() throws Exception {
        Phone phone = phoneWithGps();
        StatisticsMenuHandler page = statisticsPage(phone);
        button(phone, page, 1);
        phone.waitFor("Statistik");
        phone.pick("Aktivit\u00e4t", "Biken");
        final javax.microedition.lcdui.ChoiceGroup fields = (javax.microedition.lcdui.ChoiceGroup) ((javax.microedition.lcdui.Form) phone.current()).get(1);
        // the shown "Höhengewinn" is taken off
        int row = -1;
        for (int i = 0; i < fields.size(); i++) {
            if (fields.getString(i).startsWith("H\u00f6hengewinn")) {
                row = i;
            }
        }
        assertTrue(phone.text(), row >= 0 && fields.isSelected(row) && shown(AltitudeGainStatistic.class) != null);
        // the loading task shows each value after its name
        for (int i = 0; i < 60 && fields.getString(row).indexOf(": ") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(fields.getString(row), fields.getString(row).startsWith("H\u00f6hengewinn (m): "));
        final int off = row;
        Phone.deliver(() -> fields.setSelectedIndex(off, false));
        phone.command("Zur\u00fcck");
        phone.waitFor(GameScreen.class);
        assertEquals(1, Settings.getInstance().activityLevel);
        assertTrue(shown(AltitudeGainStatistic.class) == null);
        // the form shows the choice again, and leaving it keeps it
        button(phone, page, 1);
        phone.waitFor("Statistik");
        javax.microedition.lcdui.ChoiceGroup again = (javax.microedition.lcdui.ChoiceGroup) ((javax.microedition.lcdui.Form) phone.current()).get(1);
        assertTrue(phone.text(), phone.text().indexOf("Aktivit\u00e4t: Biken") >= 0);
        assertFalse(again.isSelected(row));
        phone.command("Zur\u00fcck");
        phone.waitFor(GameScreen.class);
        assertTrue(shown(AltitudeGainStatistic.class) == null);
        assertEquals("false", PropertyManager.getInstance().getProperty("H\u00f6hengewinn (m)"));

        // the user's data, which the calories are reckoned from, is the "Statistik" settings group
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Statistik");
        phone.waitFor("Statistik");
        phone.edit("K\u00f6rpergewicht ( kg )", "80");
        for (int i = 0; i < 100 && Settings.getInstance().weightKg != 80; i++) {
            Thread.sleep(50);
        }
        assertEquals(80, Settings.getInstance().weightKg);
    }
}
