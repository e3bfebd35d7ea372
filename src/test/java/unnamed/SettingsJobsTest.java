/*
 * Drives the emulated phone from the map screen into Einstellungen and its Track page, then checks
 * the effects on the shared PropertyManager. The tests cover a stored edit, a refused out-of-range
 * value with its code, a profile saved and loaded again, the restart notice and the About text.
 * openTrackSettings holds the navigation each test starts from.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** "Einstellungen" from the map screen's MENU page. */
public class SettingsJobsTest {

    private Phone openTrackSettings() throws Exception {
        Phone phone = Phone.start();
        phone.home();
        phone.choose("Einstellungen");
        phone.waitFor("Einstellungen");
        phone.select("Track");
        phone.waitFor("Track");
        return phone;
    }

    @Test
    public void anEditedValueIsStoredAndOneOutOfRangeIsRefusedWithTheCodesMessage() throws Exception {
        Phone phone = openTrackSettings();
        phone.edit("Trackpunkt alle XX Meter", "40");
        // The edit is stored in the background, so the test sleeps before it reads the property.
        Thread.sleep(500);
        assertEquals("40", PropertyManager.getInstance().getProperty("record intervall meters"));

        // 5 is refused: an error screen quotes code 0047 and the property keeps the earlier 40.
        phone.edit("Trackpunkt alle XX Meter", "5");
        phone.waitFor("Fehler");
        assertTrue(phone.text(), phone.text().indexOf("0047 Edit Property \"record intervall meters\" failed!") >= 0);
        assertEquals("40", PropertyManager.getInstance().getProperty("record intervall meters"));
    }

    @Test
    public void profileSavedAndLoadedAgain() throws Exception {
        Phone phone = openTrackSettings();
        phone.edit("Trackpunkt alle XX Sekunden", "120");
        phone.command("Zurück");
        phone.waitFor("Einstellungen");
        phone.command("Profil speichern");
        File profile = phone.waitForFile("c/navbr/profile.txt");
        assertTrue(profile.isFile());
        phone.dismiss();
        phone.waitFor("Einstellungen");

        // Overwriting the seconds after the save means only a load from profile.txt can bring 120
        // back.
        PropertyManager.getInstance().setProperty("record intervall seconds", "900");
        phone.command("Profil laden");
        // The loop polls up to 100 times 50 ms, about five seconds, because the load ends in the
        // background.
        for (int i = 0; i < 100 && !"120".equals(PropertyManager.getInstance().getProperty("record intervall seconds")); i++) {
            Thread.sleep(50);
        }
        assertEquals("120", PropertyManager.getInstance().getProperty("record intervall seconds"));
    }

    @Test
    public void aChangeThatNeedsARestartSaysSoOnLeaving() throws Exception {
        Phone phone = openTrackSettings();
        phone.edit("Spurlänge (Punkten)", "60");
        Thread.sleep(500);
        phone.command("Zurück");
        phone.waitFor("Einstellungen");
        // The notice shows only on leaving the settings menu itself, so the second Zurück is
        // needed.
        phone.command("Zurück");
        phone.waitFor("neu gestartet wird");
        assertTrue(phone.text().indexOf("Diese Änderung erfordert einen Neustart!") >= 0);
    }

    @Test
    public void aboutShowsTheUnlicensedVersion() throws Exception {
        Phone phone = openTrackSettings();
        phone.command("Zurück");
        phone.waitFor("Einstellungen");
        phone.command("Über ape@map");
        phone.waitFor("Info");
        assertTrue(phone.text(), phone.text().indexOf("version: 1.3 (Standard Version)") >= 0);
    }
}
