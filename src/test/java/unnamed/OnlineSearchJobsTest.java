package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The online place search and the tour search "Mit Netz", against standin.StandinServer in its own
 * process; the test JVM's HTTP proxy setting points the names the code uses at it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineSearchJobsTest {

    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerSocket free = new ServerSocket(0);
        String port = "" + free.getLocalPort();
        free.close();
        File state = File.createTempFile("standin", "");
        state.delete();
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "-Dstandin.http.port=" + port, "-Dstandin.https.port=0",
                "-Dstandin.state=" + state, "standin.StandinServer").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("StandinServer: http")) {
            // up once it names its ports
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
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
        for (int i = 0; i < 200 && phone.text().indexOf("Innsbruck") < 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("Ortsliste\nInnsbruck", phone.text());
        phone.select("Innsbruck");
        phone.waitFor(GameScreen.class);
        SearchJobsTest.assertAt(47.2692, 11.4041);
    }

    @Test
    public void b_theTourSearchWithNetListsTheServersTours() throws Exception {
        Phone phone = SearchJobsTest.phoneWithMap();
        phone.home();
        phone.choose("Tourensuche");
        phone.waitFor("Tourensuche");
        phone.command("Mit Netz");
        phone.waitFor(javax.microedition.lcdui.Form.class);
        phone.command("Suche");
        phone.waitFor("Suchergebnis (mit Netz)");
        for (int i = 0; i < 200 && phone.text().indexOf("Patscherkofel Runde") < 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(phone.text(), phone.text().indexOf("Patscherkofel Runde") >= 0);
    }
}
