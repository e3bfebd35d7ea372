/*
 * End-to-end job on the emulated phone: turns "Ganzer Display" off, checks the stored property,
 * restarts, and expects a map canvas shorter than the first start's, carrying two commands. The
 * first start's height is the full-screen baseline.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Fullscreen of the map screen: "Ganzer Display" under Einstellungen → Anzeige, read at the next start. */
public class FullscreenJobsTest {

    @Test
    public void ganzerDisplayOffGivesAMapScreenWithSoftKeysAfterARestart() throws Exception {
        Phone phone = Phone.start();
        int fullHeight = ((Canvas) phone.waitFor(GameScreen.class)).getHeight();
        assertTrue(GuiMaster.fullDisplay);
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Anzeige");
        phone.waitFor("Anzeige");
        phone.pick("Ganzer Display", "Aus");
        // Gives the choice time to be stored before the property is read.
        Thread.sleep(500);
        assertEquals("false", PropertyManager.getInstance().getProperty("FullDisplay"));
        phone = phone.restart();
        Canvas map = (Canvas) phone.waitFor(GameScreen.class);
        assertFalse(GuiMaster.fullDisplay);
        assertTrue(map.getHeight() + " of " + fullHeight, map.getHeight() < fullHeight);
        assertEquals(2, ((java.util.Vector) Phone.call(map, "getCommands")).size());
    }
}
