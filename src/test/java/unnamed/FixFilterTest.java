/*
 * Unit tests that feed hand-built GGA fixes from a TestSource straight into LocationThrottle and
 * ThrottledListener and count what reaches a Recorder. A last test checks that GpsSource calls its
 * listeners in descending id order and stops calling a removed one. Each test builds its own
 * source and throttle, so no state is shared between tests. The timing tests rely on Thread.sleep
 * to pass, or to stay inside, the throttle's minimum interval.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Which fixes reach a listener: LocationThrottle and ThrottledListener, and the listener order. */
public class FixFilterTest {

    /** A source whose state the test sets: 1 has a fix, 3 is disconnected. */
    static final class TestSource extends GpsSource {
        /**
         * Starts at 1, so a test that never sets it sees a source with a fix.
         */
        int state = 1;

        public int getState() {
            return state;
        }

        public LocationFix getLastLocation() {
            return null;
        }

        public void start(int mode) {
        }

        public void stop() {
        }

        /**
         * Lets a test push a fix through the source's own listener dispatch, as the order test
         * does.
         */
        void send(LocationFix fix) {
            notifyLocationUpdated(fix);
        }
    }

    static final class Recorder implements FixListener {
        final Vector fixes = new Vector();
        final int id;

        Recorder(int id) {
            this.id = id;
        }

        public void onFixUpdated(GpsSource source, LocationFix info) {
            // A null fix is recorded as the string "null" and still counts toward the sizes the
            // tests check.
            fixes.addElement(info == null ? (Object) "null" : info);
        }

        public int getId() {
            return id;
        }
    }

    /** A GGA fix at the given latitude with the given satellite count and dilution. */
    static GgaSentence fix(String lat, int satellites, String hdop) {
        // GGA fields by NMEA position: 2 and 3 are latitude and hemisphere, 4 and 5 a fixed
        // longitude of 011°31.000' E, 6 fix quality 1, 7 satellites, 8 dilution.
        GgaSentence s = new GgaSentence();
        s.parseField(2, lat);
        s.parseField(3, "N");
        s.parseField(4, "01131.000");
        s.parseField(5, "E");
        s.parseField(6, "1");
        s.parseField(7, "" + satellites);
        s.parseField(8, hdop);
        return s;
    }

    @Test
    public void minimumTimeDropsFixesInBetween() throws Exception {
        Recorder out = new Recorder(2);
        LocationThrottle throttle = new LocationThrottle(out, 50);
        TestSource src = new TestSource();
        // The first fix passes, and the second arrives within the 50 ms interval and is dropped;
        // after the 80 ms pause the third passes.
        throttle.onFixUpdated(src, fix("4807.038", 8, "0.9"));
        throttle.onFixUpdated(src, fix("4807.040", 8, "0.9"));
        assertEquals(1, out.fixes.size());
        Thread.sleep(80);
        throttle.onFixUpdated(src, fix("4807.042", 8, "0.9"));
        assertEquals(2, out.fixes.size());
    }

    @Test
    public void withoutFixStateEverythingPasses() {
        Recorder out = new Recorder(2);
        // With state 3 all three calls pass: the null and the repeated fix too, despite a 100000
        // ms interval.
        LocationThrottle throttle = new LocationThrottle(out, 100000);
        TestSource src = new TestSource();
        src.state = 3;
        throttle.onFixUpdated(src, null);
        throttle.onFixUpdated(src, fix("4807.038", 8, "0.9"));
        throttle.onFixUpdated(src, fix("4807.038", 8, "0.9"));
        assertEquals(3, out.fixes.size());
        // No source: nothing at all.
        throttle.onFixUpdated(null, fix("4807.038", 8, "0.9"));
        assertEquals(3, out.fixes.size());
    }

    @Test
    public void accuracyBoundsDropFixes() throws Exception {
        Recorder out = new Recorder(2);
        // getAccuracy of a GGA fix is the dilution times 100.
        LocationThrottle throttle = new LocationThrottle(out, 1, 0, 50f, 500f);
        TestSource src = new TestSource();
        throttle.onFixUpdated(src, fix("4807.038", 8, "0.3")); // 30 < 50
        Thread.sleep(5);
        throttle.onFixUpdated(src, fix("4807.038", 8, "6.0")); // 600 > 500
        Thread.sleep(5);
        throttle.onFixUpdated(src, fix("4807.038", 8, "2.0")); // 200 passes
        // Only the 2.0 fix passes; the 5 ms pauses keep the 1 ms interval from dropping any of
        // them.
        assertEquals(1, out.fixes.size());
    }

    @Test
    public void fewSatellitesAreDroppedOnceAGoodFixWasSeen() throws Exception {
        Recorder out = new Recorder(2);
        LocationThrottle throttle = new LocationThrottle(out, 1);
        TestSource src = new TestSource();
        // A 2-satellite fix passes while no good fix has been seen. After the 8-satellite fix the
        // same poor fix is dropped, so the count stays at 2.
        throttle.onFixUpdated(src, fix("4807.038", 2, "0.9"));
        assertEquals(1, out.fixes.size());
        Thread.sleep(5);
        throttle.onFixUpdated(src, fix("4807.038", 8, "0.9"));
        Thread.sleep(5);
        throttle.onFixUpdated(src, fix("4807.038", 2, "0.9"));
        assertEquals(2, out.fixes.size());
    }

    @Test
    public void distanceLetsAFixThroughBeforeTheTime() throws Exception {
        Recorder out = new Recorder(1);
        // The second fix repeats the first and is dropped. The third comes only 1.1 s later, far
        // under the 100000 ms interval, and passes because it lies about 1850 m away, beyond the
        // 100 of the third argument.
        ThrottledListener throttle = new ThrottledListener(out, 100000, 100, -1);
        TestSource src = new TestSource();
        throttle.onFixUpdated(src, fix("4807.038", 8, "0.9"));
        throttle.onFixUpdated(src, fix("4807.038", 8, "0.9"));
        assertEquals(1, out.fixes.size());
        Thread.sleep(1100);
        // One minute of latitude is about 1850 m.
        throttle.onFixUpdated(src, fix("4808.038", 8, "0.9"));
        assertEquals(2, out.fixes.size());
        // The throttle reports the id of the Recorder it wraps.
        assertEquals(1, throttle.getId());
    }

    @Test
    public void listenersAreCalledInDescendingIdOrder() {
        TestSource src = new TestSource();
        // State 2 (connecting) keeps the fix alert of state 1 out of the test.
        src.state = 2;
        final Vector order = new Vector();
        FixListener[] ls = new FixListener[3];
        // The ids are registered as 0, 2, 1, so the call order 2, 1, 0 can only come from the ids,
        // not from the order of registration.
        final int[] ids = {0, 2, 1};
        for (int i = 0; i < 3; i++) {
            final int id = ids[i];
            ls[i] = new FixListener() {
                public void onFixUpdated(GpsSource source, LocationFix info) {
                    order.addElement(new Integer(id));
                }

                public int getId() {
                    return id;
                }
            };
            src.onRouteAdded(ls[i]);
        }
        src.send(fix("4807.038", 8, "0.9"));
        assertEquals(new Integer(2), order.elementAt(0));
        assertEquals(new Integer(1), order.elementAt(1));
        assertEquals(new Integer(0), order.elementAt(2));
        // ls[1] has id 2, so two listeners remain, and a null fix still reaches both.
        src.onRouteRemoved(ls[1]);
        order.removeAllElements();
        src.send(null);
        assertEquals(2, order.size());
    }
}
