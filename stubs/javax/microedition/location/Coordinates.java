/*
 * Stand-in for the phone's JSR-179 location API (not served by any registry):
 * javax.microedition.location.Coordinates, a WGS84 point (latitude and longitude in
 * degrees, altitude in metres, NaN when not known). distance and azimuthTo work on the
 * WGS84 ellipsoid (Vincenty's inverse formula, a sphere where it does not converge).
 */
package javax.microedition.location;

public class Coordinates {

    private double latitude;
    private double longitude;
    private float altitude;

    public Coordinates(double latitude, double longitude, float altitude) {
        setLatitude(latitude);
        setLongitude(longitude);
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    /** Accepts -90 to 90 degrees. */
    public void setLatitude(double latitude) {
        if (Double.isNaN(latitude) || latitude < -90.0 || latitude > 90.0) {
            throw new IllegalArgumentException("latitude out of range: " + latitude);
        }
        this.latitude = latitude;
    }

    /** Accepts -180 up to, but not including, 180 degrees. */
    public void setLongitude(double longitude) {
        if (Double.isNaN(longitude) || longitude < -180.0 || longitude >= 180.0) {
            throw new IllegalArgumentException("longitude out of range: " + longitude);
        }
        this.longitude = longitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    /** Geodesic distance to the other point in metres, altitude ignored. */
    public float distance(Coordinates to) {
        return (float) inverse(this, to)[0];
    }

    /** Initial bearing to the other point, degrees clockwise from true north, 0 to below 360. */
    public float azimuthTo(Coordinates to) {
        return (float) inverse(this, to)[1];
    }

    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double B = A * (1 - F);

    /** Returns {distance in metres, initial azimuth in degrees}. */
    private static double[] inverse(Coordinates from, Coordinates to) {
        if (to == null) {
            throw new NullPointerException();
        }
        double phi1 = Math.toRadians(from.latitude), phi2 = Math.toRadians(to.latitude);
        double lon = Math.toRadians(to.longitude - from.longitude);
        double u1 = Math.atan((1 - F) * Math.tan(phi1)), u2 = Math.atan((1 - F) * Math.tan(phi2));
        double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1), sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
        double lambda = lon, sinLambda, cosLambda, sinSigma, cosSigma, sigma, cosSqAlpha, cos2SigmaM;
        for (int i = 0; i < 200; i++) {
            sinLambda = Math.sin(lambda);
            cosLambda = Math.cos(lambda);
            double p = cosU2 * sinLambda, q = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            sinSigma = Math.sqrt(p * p + q * q);
            if (sinSigma == 0) {
                return new double[] {0, 0};
            }
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cosSqAlpha != 0 ? cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha : 0;
            double c = F / 16 * cosSqAlpha * (4 + F * (4 - 3 * cosSqAlpha));
            double previous = lambda;
            lambda = lon + (1 - c) * F * sinAlpha
                    * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
            if (Math.abs(lambda - previous) < 1e-12) {
                double uSq = cosSqAlpha * (A * A - B * B) / (B * B);
                double a = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
                double b = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
                double deltaSigma = b * sinSigma * (cos2SigmaM + b / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                        - b / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
                double azimuth = Math.toDegrees(Math.atan2(cosU2 * Math.sin(lambda),
                        cosU1 * sinU2 - sinU1 * cosU2 * Math.cos(lambda)));
                return new double[] {B * a * (sigma - deltaSigma), normalize(azimuth)};
            }
        }
        // Nearly antipodal points: great circle on the mean earth sphere.
        double dLat = phi2 - phi1;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(lon / 2) * Math.sin(lon / 2);
        double distance = 2 * 6371008.8 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        double azimuth = Math.toDegrees(Math.atan2(Math.sin(lon) * Math.cos(phi2),
                Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(lon)));
        return new double[] {distance, normalize(azimuth)};
    }

    private static double normalize(double degrees) {
        double d = degrees % 360.0;
        if (d < 0) {
            d += 360.0;
        }
        return d >= 360.0 ? 0 : d;
    }
}
