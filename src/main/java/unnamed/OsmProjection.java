/*
 * Converts between geographic coordinates and global pixel positions of the OpenStreetMap tile
 * scheme at one fixed zoom, with 256 pixels per tile. toPixel and toGeoPoint do the Mercator math
 * themselves. They take the logarithm from a series and the exponential from whole powers of e
 * plus MathUtil.expSeries, rather than from Math.log or Math.exp.
 */
package unnamed;

public final class OsmProjection extends Projection {
    private int zoomLevel;

    public OsmProjection(String[] tokens, Grid[] grids) {
        super(grids);
        // tokens[1] holds the zoom level; a missing or non-numeric token throws during
        // construction.
        this.zoomLevel = Integer.valueOf(tokens[1]).intValue();
    }

    protected final double[] forward(double lat, double lon) {
        return null;
    }

    protected final double[] inverse(double x, double y) {
        return null;
    }

    public final int[] toPixel(Coordinate gPoint, int[] array) {
        double lat_deg = gPoint.getLatitude();
        double lon_deg = gPoint.getLongitude(); 
        
        int zoom = zoomLevel;
        double xtile, ytile;
        double lat_rad = lat_deg * Math.PI / 180;
        // n is 2^zoom tiles per axis for zoom of at least 1, e.g. zoom 3 gives 2 << 2 = 8;
        // longitude 0 then gives xtile 180 / 360 * 8 = 4, pixel 1024.
        double n = 2 << (zoom - 1);
        xtile = (lon_deg + 180) / 360 * n;

        double lat_log_tan = Math.tan(lat_rad / 2 + Math.PI / 4);
        /* Compute the bitsize of the integer part of the tangent */
        long big_num = (long) lat_log_tan;
        int bits = (big_num > 2000000000) ? 64 : 32;
        int shift = 1;
        // shift ends as floor(log2) of the integer part, so tan / 2^shift lies in [1, 2); for an
        // integer part of 0 or 1 it stays 0. E.g. tan 5.8 has integer part 5, so shift is 2 and
        // scaled is 1.45.
        for (int i = 0; i < bits; i++) {
            big_num = big_num >> 1;
            if (big_num == 0) {
                shift = i;
                break;
            }
        }

        /* ln(tan) = shift * ln(2) + ln(tan / 2^shift), the latter by the atanh series */
        double scaled = lat_log_tan / (1L << shift);
        // With t = (s - 1) / (s + 1), ln(s) = 2(t + t^3/3 + t^5/5 + ...); the loop adds eight
        // terms after the first, up to t^17, and for s in [1, 2) t stays below 1/3.
        double tan_value = (scaled - 1.0) / (scaled + 1.0);
        double tan_power = tan_value;
        double tan_sum = tan_value * 2.0;
        for (int tan_iteration = 0; tan_iteration < 8; tan_iteration++) {
            tan_power *= tan_value * tan_value;
            tan_sum += 2.0 / (2.0 * (tan_iteration + 1) + 1.0) * tan_power;
        }
        // 2 * 0.346573590279973 is ln 2, so this adds shift * ln 2 back; at latitude 0 the tangent
        // is 1, the log 0 and ytile n / 2.
        double log_tan = shift * 2 * 0.346573590279973 + tan_sum;

        ytile = (1.0 - log_tan / Math.PI) / 2.0 * n;
        
        if (array == null) {
            array = new int[2];
        }
        int res = 256;
        array[0] = (int) (xtile * res + .5);
        array[1] = (int) (ytile * res + .5);
        return array;
    }

    public final Coordinate toGeoPoint(int x, int y) {
        int precision = 10;
        int zoom = zoomLevel;
        double xtile = (double) x / 256.0;
        double ytile = (double) y / 256.0;
        double n = 2 << (zoom - 1);
        // This is the Mercator value pi * (1 - 2 * ytile / n), not yet a latitude. Its sign is
        // removed here and undone below by taking the reciprocal, since e^-v = 1 / e^v.
        double lat_rad = (1 - ytile * 2 / n) * Math.PI;
        boolean neg_arg = lat_rad < 0;
        if (neg_arg) {
            lat_rad *= -1.0;
        }
        
        if (lat_rad > 1000) {
            precision = 21;
        } else if (lat_rad > 100) {
            precision = 18;
        } else if (lat_rad > 10) {
            precision = 15;
        }
        
        double lat_display = 1.0;
        // e^v is e multiplied in once per whole unit, times the series for the fractional part,
        // e.g. v = 2.3 gives e * e * expSeries(0.3).
        int integer_part = (int) lat_rad;
        for (int i = 0; i < integer_part; i++) {
            lat_display *= 2.718281828459045;
        }
        lat_display *= MathUtil.expSeries(lat_rad - integer_part, precision);
        if (neg_arg) {
            lat_display = 1 / lat_display;
        }
        
        // 2 * atan(e^v) - pi / 2 turns the Mercator value into latitude; at y = 128 * n, v is 0,
        // e^0 is 1 and the latitude is 0.
        double s = 2 * MathUtil.atan(lat_display) - Math.PI / 2;
        s = s * 180.0 / Math.PI;
        double lat_deg = s;
        double lon_deg = xtile / n * 360 - 180;

        // Out-of-range results are logged and give null instead of a coordinate; an example is an
        // x beyond 256 * n, which yields a longitude above 180.
        if (lat_deg < -90 || lat_deg > 90) {
            Log.logError("toCoordinate: " + x + "," + y + " Invalid Latitude: " + lat_deg);
            return null;
        }
        
        if (lon_deg < -180 || lon_deg > 180) {
            Log.logError("toCoordinate: " + x + "," + y + " Invalid Longitude: " + lon_deg);
            return null;
        }
        
        return new Coordinate(lat_deg, lon_deg, 0);
    }
}
