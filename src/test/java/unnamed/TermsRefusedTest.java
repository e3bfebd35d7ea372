/*
 * Boots the phone, confirms the map folder prompt with FIRE and refuses the terms. It then checks
 * that the browser is no longer the current MIDlet and that navbr.info was never written.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** "Ablehnen" on the terms of the first start. */
public class TermsRefusedTest {

    @Test
    public void refusingTheTermsExitsWithoutTheAppFile() throws Exception {
        Phone phone = Phone.boot();
        phone.waitFor("Karten Verzeichnis");
        phone.fire();
        phone.waitFor("Nutzungsbedingungen");
        phone.command("Ablehnen");
        // The loop polls for up to five seconds while the MIDlet leaves.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == phone.browser; i++) {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() == phone.browser);
        assertFalse(phone.file("c/navbr/navbr.info").exists());
    }
}
