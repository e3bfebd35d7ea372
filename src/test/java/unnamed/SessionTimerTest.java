/*
 * Checks the static licence gate in SessionTimer. addFlag grants flags, reset drops them and ends
 * the session, and isLicensed, isAllowed, checkFeature and hasFlag report what passes. This state
 * is shared by every test, so the @After reset keeps one test's flags out of the next.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The licence gate: features pass only with the flags that the licences give. */
public class SessionTimerTest {

    @After
    public void clear() {
        SessionTimer.reset();
    }

    @Test
    public void withoutLicenceFlagsNothingPasses() {
        SessionTimer.reset();
        SessionTimer.start();
        // The loop runs from -1 to 31, so a negative feature and every feature up to 31 are
        // refused while no flag is added, even after start.
        for (int feature = -1; feature <= 31; feature++) {
            assertFalse("feature " + feature, SessionTimer.isLicensed(feature));
            assertFalse("feature " + feature, SessionTimer.isAllowed(feature));
        }
        assertFalse(SessionTimer.checkFeature(3, false));
        assertFalse(SessionTimer.hasFlag(0));
    }

    @Test
    public void theFullVersionFlagsOpenFeaturesZeroToTwoOnly() {
        SessionTimer.addFlag(7);
        assertTrue(SessionTimer.isLicensed(0));
        assertTrue(SessionTimer.isLicensed(2));
        assertFalse(SessionTimer.isLicensed(3));
        assertFalse(SessionTimer.isLicensed(4));
        assertTrue(SessionTimer.checkFeature(5, false));
    }

    @Test
    public void theTourFlagOpensOnlyTheTourFeature() {
        SessionTimer.addFlag(16);
        assertTrue(SessionTimer.isLicensed(4));
        assertFalse(SessionTimer.isAllowed(0));
        assertFalse(SessionTimer.checkFeature(1, false));
    }

    @Test
    public void aResetDropsTheFlagsAndEndsTheSession() {
        SessionTimer.addFlag(8);
        SessionTimer.start();
        assertTrue(SessionTimer.isEnabled());
        // A reset alone undoes both addFlag and start, as the three checks after it show.
        SessionTimer.reset();
        assertFalse(SessionTimer.hasFlag(8));
        assertFalse(SessionTimer.isEnabled());
        assertFalse(SessionTimer.checkFeature(1, false));
    }
}
