package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first start as a user goes through it, up to the map screen. */
public class StartJobsTest {

    @Test
    public void firstStartReachesTheMapScreenAndWritesTheAppFiles() throws Exception {
        Phone phone = Phone.start();
        assertTrue(phone.waitForFile("c/navbr/navbr.info").isFile());
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
    }
}
