/*
 * Exercises the track chooser's file explorer and the key assignment on the emulated phone. mark
 * polls until a new List holds a wanted row, which each explorer step needs because every command
 * brings up another list. Copy, paste and delete are checked through the files on disk. Key 1
 * given command 5 is checked through PropertyManager and again after a restart.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

/** Tools: the file explorer of the track chooser and the key assignment. */
public class ToolsJobsTest {

    /** Waits for a list other than the one given that has a row with this text, and marks that row. */
    private static List mark(Phone phone, Displayable old, String text) throws InterruptedException {
        // 200 rounds of 50 ms give about ten seconds, and each round paints the display before it
        // sleeps.
        for (int n = 0; n < 200; n++) {
            // Comparing with old skips the list left from the previous step, which may still hold
            // the same row.
            if (phone.current() != old && phone.current() instanceof List) {
                List list = (List) phone.current();
                for (int i = 0; i < list.size(); i++) {
                    if (list.getString(i).equals(text)) {
                        // The row is only marked, not fired, so the next command acts on it.
                        list.setSelectedIndex(i, true);
                        return list;
                    }
                }
            }
            Phone.paint();
            Thread.sleep(50);
        }
        throw new AssertionError("no row \"" + text + "\" on " + Phone.describe(phone.current()));
    }

    @Test
    public void theTrackChoosersExplorerCopiesAFileIntoAFolderAndDeletesIt() throws Exception {
        Phone phone = Phone.start();
        File tracks = phone.file("c/navbr/tracks");
        new File(tracks, "sub").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(tracks, "a.trk"));
        out.write("a track".getBytes());
        out.close();
        phone.home();
        phone.choose("Track öffnen");

        // With null as old, whatever list shows first is accepted.
        List list = mark(phone, null, "a.trk");
        phone.command("Kopieren");
        list = mark(phone, list, "sub/");
        phone.select("sub/");
        // The .. row confirms the explorer is inside sub before pasting.
        list = mark(phone, list, "..");
        phone.command("Einfügen");
        phone.waitFor(javax.microedition.lcdui.Alert.class);
        phone.command("Ja");
        File copy = phone.waitForFile("c/navbr/tracks/sub/a.trk");
        assertTrue(copy.isFile());
        // The source still exists, so Einfügen after Kopieren copies rather than moves.
        assertTrue(new File(tracks, "a.trk").isFile());

        // The row marked here is the copy inside sub, which the wait on copy below relies on.
        mark(phone, list, "a.trk");
        phone.command("Löschen");
        phone.waitFor(javax.microedition.lcdui.Alert.class);
        phone.command("Ja");
        for (int i = 0; i < 200 && copy.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(copy.exists());
    }

    @Test
    public void aKeyGivenACommandRunsItOnTheMapScreenAlsoAfterARestart() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Tastenbelegung");
        phone.waitFor("Tastenbelegung");
        phone.edit("Taste 1", "5");
        // key.49 is key '1' by its char code, 49; the value is stored in the background.
        for (int i = 0; i < 100 && !"5".equals(PropertyManager.getInstance().getProperty("key.49")); i++) {
            Thread.sleep(50);
        }
        phone.home();
        phone.key('1');
        phone.waitFor("Ortsuche");

        // The restart shows the assignment was stored and not only held in memory.
        phone = phone.restart();
        phone.waitFor(GameScreen.class);
        phone.key('1');
        phone.waitFor("Ortsuche");
    }
}
