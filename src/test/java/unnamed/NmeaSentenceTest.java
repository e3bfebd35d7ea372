/*
 * Checks GPS sentence parsing with three fixed sentences, each handed to a fresh GpsReader (or the
 * older NmeaParser), comparing the fields with values worked out by hand from the sentence text.
 * Coordinates are degrees followed by minutes, so the value is degrees plus minutes over 60,
 * negated for S and W. A wrong checksum makes parsing give null and raises the reader's invalid
 * count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The NMEA rules the GPS jobs rest on: GGA and RMC fields, the checksum and the hemispheres. */
public class NmeaSentenceTest {

    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
    static final String RMC = "$GPRMC,092751.000,A,5321.6802,N,00630.3371,W,0.06,31.66,280511,,,A*45";
    static final String GGA_SOUTH = "$GPGGA,101010,3351.000,S,15112.000,E,2,05,1.5,20.0,M,,,,*3F";

    @Test
    public void ggaGivesPositionQualitySatellitesAndAltitude() {
        NmeaSentence s = new GpsReader().parseBatch(new String[] {GGA});
        assertNotNull(s);
        // 4807.038 splits into 48 degrees and 7.038 minutes, so 48 + 7.038 / 60 ≈ 48.1173.
        assertEquals(48 + 7.038 / 60, s.getPosition().getLatitude(), 1e-4);
        assertEquals(11 + 31.0 / 60, s.getPosition().getLongitude(), 1e-4);
        assertEquals(545.4f, s.getPosition().getAltitude(), 1e-3f);
        assertEquals(8, s.getSatelliteCount());
        assertEquals(90f, s.getAccuracy(), 1e-3f);
        assertEquals(4, s.getSatellites());
        assertTrue(s.hasFix());
    }

    @Test
    public void rmcGivesSpeedInMetresPerSecondCourseAndWestIsNegative() {
        NmeaSentence s = new GpsReader().parseBatch(new String[] {RMC});
        assertNotNull(s);
        assertEquals(53 + 21.6802 / 60, s.getPosition().getLatitude(), 1e-4);
        assertEquals(-(6 + 30.3371 / 60), s.getPosition().getLongitude(), 1e-4);
        // The RMC speed field is in knots; 0.06 knots times 0.5144 gives about 0.0309 m/s.
        assertEquals(0.06f * 0.5144f, s.getSpeed(), 1e-4f);
        assertEquals(31.66f, s.getHeading(), 1e-3f);
        assertTrue(s.hasFix2());
    }

    @Test
    public void southHemisphereNegatesLatitudeAndLowerCaseChecksumPasses() {
        // Only the case of the checksum's hex digits changes, so the sentence must still pass.
        NmeaSentence s = new GpsReader().parseBatch(new String[] {GGA_SOUTH.replace("*3F", "*3f")});
        assertNotNull(s);
        assertEquals(-(33 + 51.0 / 60), s.getPosition().getLatitude(), 1e-4);
        assertEquals(151 + 12.0 / 60, s.getPosition().getLongitude(), 1e-4);
        assertEquals(5, s.getSatelliteCount());
    }

    @Test
    public void wrongChecksumIsRejected() {
        GpsReader reader = new GpsReader();
        String bad = GGA.replace("*47", "*48");
        assertNull(reader.parseBatch(new String[] {bad}));
        // The counter lives on the reader, so the second bad sentence raises it from 1 to 2.
        assertEquals(1, reader.invalidSentencesCount);
        // A changed field under the old checksum is rejected too.
        assertNull(reader.parseBatch(new String[] {GGA.replace("4807.038", "4807.039")}));
        assertEquals(2, reader.invalidSentencesCount);
    }

    @Test
    public void laterSentenceKeepsWhatItDoesNotKnow() {
        GpsReader reader = new GpsReader();
        // The same reader is reused so the second batch starts from what the GGA sentence left.
        reader.parseBatch(new String[] {GGA});
        // RMC carries no satellites or altitude; the GGA values stay.
        NmeaSentence s = reader.parseBatch(new String[] {RMC});
        assertEquals(8, s.getSatelliteCount());
        assertEquals(545.4f, s.getPosition().getAltitude(), 1e-3f);
        assertEquals(-(6 + 30.3371 / 60), s.getPosition().getLongitude(), 1e-4);
    }

    @Test
    public void hemisphereLetters() {
        assertEquals(12.5f, NmeaSentence.applyDirection(12.5f, 'N'), 0f);
        assertEquals(12.5f, NmeaSentence.applyDirection(12.5f, 'E'), 0f);
        assertEquals(-12.5f, NmeaSentence.applyDirection(12.5f, 'S'), 0f);
        assertEquals(-12.5f, NmeaSentence.applyDirection(12.5f, 'W'), 0f);
        try {
            NmeaSentence.applyDirection(12.5f, 'X');
            fail("X is no hemisphere");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(-12.5f, Waypoint.applyHemisphere(12.5f, 'S'), 0f);
        // The second argument is the number of degree digits: two for "48", three for longitude's
        // "011".
        assertEquals(48 + 7.038f / 60, NmeaSentence.parseCoordinate("4807.038", 2), 1e-4f);
        assertEquals(11 + 31f / 60, NmeaSentence.parseCoordinate("01131.000", 3), 1e-4f);
    }

    @Test
    public void olderParserAgreesOnGga() {
        NmeaParser parser = new NmeaParser();
        Waypoint w = parser.parseAll(new String[] {GGA});
        assertNotNull(w);
        assertEquals(48 + 7.038 / 60, w.getPosition().getLatitude(), 1e-4);
        assertEquals(8, w.getLevel());
        assertEquals(2, w.getHeading());
        // Only the checksum differs from the GGA sentence parsed above, so the older parser must
        // reject it on the checksum alone.
        assertNull(new NmeaParser().parseAll(new String[] {GGA.replace("*47", "*00")}));
    }
}
