package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs that go to the servers the code names (online place search, tour search "Mit Netz",
 * the licence request, a position posted over HTTP, the update prompt for newer content), against standin.StandinServer in its own process; the test JVM's proxy
 * settings point the names at it, and it trusts the server's TLS key.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineJobsTest {

    static Process server;
    static File state;

    @BeforeClass
    public static void startServer() throws Exception {
        // Each port comes from a socket bound to port 0 and closed again, so it is only likely to
        // be free when the server binds it.
        String http = Phone.freePort(), https = Phone.freePort();
        // Creating and then deleting a temp file leaves a unique name that is free for use as a
        // folder; trust.p12 and the logs are later read from that folder.
        state = File.createTempFile("standin", "");
        state.delete();
        // the server's content is of version 2
        File net = new File(state.getPath() + "-net");
        // The server's content is version 2, which is newer than the version 1 that test e writes
        // to the card.
        MapJobsTest.write(new File(net, "properties2.mf"), "version=2\n");
        server = Phone.java("-Dstandin.http.port=" + http, "-Dstandin.https.port=" + https, "-Dstandin.state=" + state,
                "-Dstandin.net.dir=" + net, "standin.StandinServer");
        // Blocks until the server prints its started line; if the output ends first, the wait also
        // ends without an error.
        Phone.lineOf(server, "StandinServer: http");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", http);
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The HTTPS proxy also points at the HTTP port, so TLS connections are tunnelled through
        // that same listener.
        System.setProperty("https.proxyPort", http);
        // The JVM reads these properties when it first builds its default SSL context, so they
        // must be set before any HTTPS call.
        System.setProperty("javax.net.ssl.trustStore", new File(state, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void a_anOnlinePlaceSearchListsTheServersPlaceAndShowsItOnTheMap() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        phone.home();
        phone.choose("Ortsuche");
        phone.waitFor("Ortsuche");
        phone.enter("Ortsname", "Innsb");
        phone.pick("Ortsverzeichnis", "/net");
        phone.command("Suche");
        phone.waitFor("Ortsliste");
        // The list screen appears before the server's answer fills it, so the row is polled for.
        for (int i = 0; i < 200 && phone.text().indexOf("Innsbruck") < 0; i++) {
            Thread.sleep(50);
        }
        // Exactly one row is expected: the title followed by the single place.
        assertEquals("Ortsliste\nInnsbruck", phone.text());
        phone.select("Innsbruck");
        phone.waitFor(GameScreen.class);
        SearchJobsTest.assertAt(47.2692, 11.4041);
    }

    @Test
    public void b_theTourSearchWithNetListsTheServersTours() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        searchToursWithNet(phone);
        phone.waitFor("Suchergebnis (mit Netz)");
        for (int i = 0; i < 200 && phone.text().indexOf("Patscherkofel Runde") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(phone.text(), phone.text().indexOf("Patscherkofel Runde") >= 0);
    }

    /** MENU → "Tourensuche" → "Mit Netz" → "Suche". */
    static void searchToursWithNet(Phone phone) throws Exception {
        phone.home();
        phone.choose("Tourensuche");
        phone.waitFor("Tourensuche");
        phone.command("Mit Netz");
        phone.waitFor(javax.microedition.lcdui.Form.class);
        phone.command("Suche");
    }

    @Test
    public void c_aLicenceKeyIsSentToTheLicenceServerWhichRefusesIt() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Lizenzen");
        phone.waitFor("Lizenzen");
        // The label keeps its trailing space, because enter matches labels with equals.
        phone.enter("Lizenzeingabe ", "1234567890123456");
        phone.command("Weiter");
        for (int i = 0; i < 200 && phone.text().indexOf("0136") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(phone.text(), phone.text().indexOf("0136 Keine Lizenz gefunden!") >= 0);
        // The server's licence log shows that the key really reached it, not only that a refusal
        // was shown.
        String asked = TrackJobsTest.read(new File(state, "license.log"));
        assertTrue(asked, asked.indexOf("1234567890123456") >= 0);
    }

    @Test
    public void d_aPositionSentAsHttpIsPostedToTheAddress() throws Exception {
        Phone phone = NmsJobsTest.onMapThen("Position versenden");
        phone.waitFor("Nav. Message");
        phone.pick("NMS Type", "HTTP");
        phone.enter("Nachricht:", "Treffpunkt");
        phone.enter("Adresse:", "nav.example/service/nms.jsp");
        phone.command("Senden");
        File log = new File(state, "nms.log");
        String posted = "";
        // The log is read again each round because the post arrives asynchronously, and the loop
        // ends once a location field appears.
        for (int i = 0; i < 200 && posted.indexOf("loc=") < 0; i++) {
            Thread.sleep(50);
            posted = TrackJobsTest.read(log);
        }
        // Only the leading digits of the longitude are checked.
        assertTrue(posted, posted.indexOf("msg=Treffpunkt") >= 0 && posted.indexOf("loc=47.2692,11.404") >= 0);
    }

    @Test
    public void e_aTourListOfNewerContentThanTheCardsAsksForTheUpdate() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        String open = MapListJobsTest.openMap();
        assertTrue(open != null);
        // Strips the URL prefix so the net path becomes a path under the phone's file system root.
        String net = ContentManager.getNetPath().substring("file:///".length());
        // Version 1 on the card is older than the server's version 2, which is what should trigger
        // the update question.
        MapJobsTest.write(phone.file(net + "/properties2.mf"), "version=1\n");
        // content of version 1 on the card, from a start before
        phone = phone.restart();
        phone.waitFor(GameScreen.class);
        // Waits for the map to reopen after the restart, so the question that follows comes from
        // the tour search and not from the start.
        MapListJobsTest.waitForOpen(open);
        searchToursWithNet(phone);
        phone.waitFor("Frage");
        assertTrue(phone.text(), phone.text().indexOf("Inhalte wurden am Server aktualisiert") >= 0);
        // "Ja" goes through the start again, which reopens the last map
        phone.command("Ja");
        phone.waitFor(GameScreen.class);
        assertEquals(open, MapListJobsTest.waitForOpen(open));
    }
}
