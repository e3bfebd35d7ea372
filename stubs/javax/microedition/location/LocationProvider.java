/*
 * Stand-in for the phone's JSR-179 location API (not served by any registry):
 * javax.microedition.location.LocationProvider. The "GPS" of this phone is a file of NMEA
 * sentences named by the system property location.nmea (-Dlocation.nmea=FILE). Its GGA and
 * RMC sentences are grouped into fixes (sentences with the same UTC time make one fix) and
 * handed to the LocationListener on a thread of their own, one fix per requested interval;
 * at the end of the file it starts again from the top. Without the property the phone has
 * no location provider: getInstance returns null. A file that cannot be read, or holds no
 * GGA/RMC sentence, makes getInstance throw LocationException (provider out of service).
 * Horizontal accuracy is taken as HDOP x 5 m; vertical accuracy is not known (NaN).
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class LocationProvider {

    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    /** Metres of horizontal error taken per unit of HDOP. */
    private static final float METRES_PER_HDOP = 5.0f;

    private static Location lastKnown;

    private final Vector fixes;
    private int next;
    private int state;
    private LocationListener listener;
    private int interval;
    private Thread thread;

    private LocationProvider(Vector fixes) {
        this.fixes = fixes;
        this.state = ((Location) fixes.elementAt(0)).isValid() ? AVAILABLE : TEMPORARILY_UNAVAILABLE;
    }

    /**
     * A provider reading the NMEA file of -Dlocation.nmea; null when the property is not set.
     * The criteria are all met by the file (free, with speed, course and altitude).
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String path = System.getProperty("location.nmea");
        if (path == null || path.length() == 0) {
            return null;
        }
        Vector fixes;
        try {
            fixes = readFixes(path);
        } catch (IOException e) {
            throw new LocationException("cannot read " + path + ": " + e.getMessage());
        }
        if (fixes.isEmpty()) {
            throw new LocationException("no GGA or RMC sentence in " + path);
        }
        return new LocationProvider(fixes);
    }

    /** The last valid location any provider delivered, or null. */
    public static synchronized Location getLastKnownLocation() {
        return lastKnown;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Sets (or, with null, removes) the listener. interval in seconds: -1 means the default of
     * 1 s, 0 means state changes only. timeout and maxAge are accepted and not needed here.
     */
    public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
        if (listener != null && interval < -1) {
            throw new IllegalArgumentException("interval " + interval);
        }
        this.listener = listener;
        this.interval = interval == -1 ? 1 : interval;
        if (listener != null && thread == null) {
            thread = new Thread(new Runnable() {
                public void run() {
                    deliver();
                }
            }, "LocationProvider");
            thread.setDaemon(true);
            thread.start();
        }
        notifyAll();
    }

    /** Aborts pending synchronous requests; this stand-in has none, so nothing is to be done. */
    public void reset() {
    }

    /** Delivery thread: one fix per interval while a listener is set. */
    private void deliver() {
        while (true) {
            LocationListener target;
            int seconds;
            Location location;
            int newState;
            boolean stateChanged;
            synchronized (this) {
                while (listener != null && interval == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (listener == null) {
                    thread = null;
                    return;
                }
                target = listener;
                seconds = interval;
                location = copy((Location) fixes.elementAt(next));
                next = (next + 1) % fixes.size();
                newState = location.isValid() ? AVAILABLE : TEMPORARILY_UNAVAILABLE;
                stateChanged = newState != state;
                state = newState;
            }
            if (location.isValid()) {
                synchronized (LocationProvider.class) {
                    lastKnown = location;
                }
            }
            try {
                if (stateChanged) {
                    target.providerStateChanged(this, newState);
                }
                target.locationUpdated(this, location);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            synchronized (this) {
                if (listener == target && interval == seconds) {
                    try {
                        wait(seconds * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /** A fresh object per delivery, as the program may change the coordinates it is given. */
    private static Location copy(Location l) {
        QualifiedCoordinates c = l.getQualifiedCoordinates();
        if (c != null) {
            c = new QualifiedCoordinates(c.getLatitude(), c.getLongitude(), c.getAltitude(),
                    c.getHorizontalAccuracy(), c.getVerticalAccuracy());
        }
        return new Location(c, l.getSpeed(), l.getCourse(), l.getExtraInfo("application/X-jsr179-location-nmea"));
    }

    // ---- reading the NMEA file ----

    private static Vector readFixes(String path) throws IOException {
        Vector fixes = new Vector();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "ISO-8859-1"));
        try {
            Fix fix = new Fix();
            String line;
            while ((line = in.readLine()) != null) {
                int start = line.indexOf('$');
                if (start < 0) {
                    continue;
                }
                String sentence = line.substring(start).trim();
                String[] f = fields(sentence);
                if (f == null || f[0].length() != 5) {
                    continue;
                }
                String type = f[0].substring(2);
                boolean gga = type.equals("GGA");
                if (!gga && !type.equals("RMC")) {
                    continue;
                }
                // A new UTC time, or a second sentence of one type, starts the next fix.
                if (fix.nmea.length() > 0 && (!f[1].equals(fix.time) || (gga ? fix.gga : fix.rmc))) {
                    fixes.addElement(fix.toLocation());
                    fix = new Fix();
                }
                fix.time = f[1];
                fix.nmea.append(sentence);
                if (gga) {
                    fix.readGga(f);
                } else {
                    fix.readRmc(f);
                }
            }
            if (fix.nmea.length() > 0) {
                fixes.addElement(fix.toLocation());
            }
        } finally {
            in.close();
        }
        return fixes;
    }

    /** The comma-separated fields of a sentence after '$', without checksum; null if the checksum is wrong. */
    private static String[] fields(String sentence) {
        int star = sentence.indexOf('*');
        String body = sentence.substring(1, star < 0 ? sentence.length() : star);
        if (star >= 0) {
            int sum = 0;
            for (int i = 0; i < body.length(); i++) {
                sum ^= body.charAt(i);
            }
            try {
                if (Integer.parseInt(sentence.substring(star + 1, Math.min(star + 3, sentence.length())), 16) != sum) {
                    return null;
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        Vector v = new Vector();
        int from = 0;
        for (int comma; (comma = body.indexOf(',', from)) >= 0; from = comma + 1) {
            v.addElement(body.substring(from, comma));
        }
        v.addElement(body.substring(from));
        String[] f = new String[Math.max(v.size(), 13)];
        for (int i = 0; i < f.length; i++) {
            f[i] = i < v.size() ? (String) v.elementAt(i) : "";
        }
        return f;
    }

    /** The values of one fix while its sentences are read. */
    private static final class Fix {
        final StringBuffer nmea = new StringBuffer();
        String time;
        boolean gga, rmc, valid = true, hasPosition;
        double latitude, longitude;
        float altitude = Float.NaN, speed = Float.NaN, course = Float.NaN, accuracy = Float.NaN;

        // $GPGGA,time,lat,N,lon,E,quality,satellites,hdop,altitude,M,...
        void readGga(String[] f) {
            gga = true;
            readPosition(f[2], f[3], f[4], f[5]);
            valid &= number(f[6]) > 0;
            float hdop = number(f[8]);
            if (!Float.isNaN(hdop)) {
                accuracy = hdop * METRES_PER_HDOP;
            }
            altitude = number(f[9]);
        }

        // $GPRMC,time,status,lat,N,lon,E,knots,course,date,...
        void readRmc(String[] f) {
            rmc = true;
            readPosition(f[3], f[4], f[5], f[6]);
            valid &= f[2].equals("A");
            float knots = number(f[7]);
            if (!Float.isNaN(knots)) {
                speed = knots * 1852.0f / 3600.0f;
            }
            course = number(f[8]);
        }

        void readPosition(String lat, String ns, String lon, String ew) {
            double la = degrees(lat, 2, ns.equals("S")), lo = degrees(lon, 3, ew.equals("W"));
            if (!Double.isNaN(la) && !Double.isNaN(lo)) {
                latitude = la;
                longitude = lo;
                hasPosition = true;
            }
        }

        Location toLocation() {
            QualifiedCoordinates c = null;
            if (valid && hasPosition && latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude < 180) {
                c = new QualifiedCoordinates(latitude, longitude, altitude, accuracy, Float.NaN);
            }
            return new Location(c, speed, course, nmea.toString());
        }
    }

    /** ddmm.mmmm (latitude, 2 degree digits) or dddmm.mmmm (longitude, 3) in degrees; NaN if not a number. */
    private static double degrees(String value, int degreeDigits, boolean negative) {
        try {
            double d = Integer.parseInt(value.substring(0, degreeDigits))
                    + Double.parseDouble(value.substring(degreeDigits)) / 60.0;
            return negative ? -d : d;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static float number(String value) {
        try {
            return value.length() == 0 ? Float.NaN : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }
}
