package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * The live statistics as a walk delivers them, fix by fix, with no track loaded: distance,
 * altitude gain and loss with their 2 m hysteresis, highest and lowest altitude, and speed.
 */
public class LiveStatisticsTest {

    /** A GPS fix with six satellites. */
    static class Fix implements LocationFix {
        private final Coordinate position;
        private final float speed;

        Fix(double lat, double lon, float alt, float speed) {
            this.position = new Coordinate(lat, lon, alt);
            this.speed = speed;
        }

        public Coordinate getPosition() {
            return position;
        }

        public float getAccuracy() {
            return 5f;
        }

        public boolean hasFix() {
            return true;
        }

        public float getHeading() {
            return 0f;
        }

        public float getSpeed() {
            return speed;
        }

        public int getSatellites() {
            return 6;
        }

        public int getFixQuality() {
            return 1;
        }
    }

    /** Altitudes of the walk: up from 100 to 120, down to 100. */
    private static final float[] ALTITUDES = {100, 100, 104, 108, 112, 116, 120, 118, 114, 110, 106, 102, 100};

    /** Meters between two fixes: 0.0005 degree of latitude. */
    private static final double STEP = 6371000.0 * Math.toRadians(0.0005);

    private StatisticsManager manager;

    private static void forget(Class type, String field) throws Exception {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? (Object) Boolean.FALSE : null);
        } catch (NoSuchFieldException e) {
            // nothing to forget
        }
    }

    @Before
    public void freshStatistics() throws Exception {
        PhoneDisplay.install();
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MicroEmulator emulator = (MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getRecordStoreManager")) {
                            return stores;
                        }
                        return null;
                    }
                });
        stores.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
        forget(PropertyManager.class, "instance");
        forget(Settings.class, "instance");
        forget(Settings.class, "initialized");
        StatisticsManager.clearInstance();
        AppContext.setBrowser(new NavBrowser());
        manager = (StatisticsManager) StatisticsManager.getInstance();
    }

    private void walk() {
        for (int i = 0; i < ALTITUDES.length; i++) {
            manager.onLocation(new Fix(47.0 + 0.0005 * i, 11.0, ALTITUDES[i], 1.5f));
        }
    }

    private Statistic find(Class type) {
        for (int i = 0; manager.getStatistic(i) != null; i++) {
            if (type.isInstance(manager.getStatistic(i))) {
                return manager.getStatistic(i);
            }
        }
        return null;
    }

    @Test
    public void distanceAddsTheSteps() {
        walk();
        Statistic distance = find(DistanceStatistic.class);
        assertNotNull(distance);
        // Each step is cut to whole meters before it is added; the value is shown in km.
        assertEquals(12 * (int) STEP / 1000.0, distance.getFloatValue(), 0.012);
    }

    @Test
    public void altitudeGainAndLossFromTheSecondAltitudeOn() {
        walk();
        // The baseline is the second altitude the filter lets through (104); 116 and 120 are
        // outside the +-12 m band around the average and dropped: 104-108-112-118 gains 14.
        assertEquals(14, find(AltitudeGainStatistic.class).getIntValue());
        // 118-114-110-106-102 loses 16; the last 2 m to 100 are within the hysteresis.
        assertEquals(16, find(AltitudeLossStatistic.class).getIntValue());
    }

    @Test
    public void highestAndLowestAltitude() {
        walk();
        assertEquals(118, find(MaxHeightStatistic.class).getIntValue());
        assertEquals(100, find(MinHeightStatistic.class).getIntValue());
    }

    @Test
    public void speedInKilometersPerHour() {
        walk();
        // 1.5 m/s is 5.4 km/h, kept in hundredths.
        assertEquals(5.4, find(SpeedStatistic.class).getFloatValue(), 0.02);
    }

    @Test
    public void fixesWithTooFewSatellitesAreIgnored() {
        manager.onLocation(new Fix(47.0, 11.0, 100f, 1.5f) {
            public int getSatellites() {
                return 1;
            }
        });
        assertEquals(0f, find(DistanceStatistic.class).getFloatValue(), 0f);
        assertEquals(0f, find(SpeedStatistic.class).getFloatValue(), 0f);
    }
}
