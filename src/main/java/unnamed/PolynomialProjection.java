/*
 * Maps between geographic and pixel coordinates with four second-order polynomials read from the
 * projection string. Two give pixel x and y from latitude and longitude; two give the coordinate
 * from pixel x and y. It overrides toPixel and toGeoPoint, so the base class's grid interpolation
 * and computeBounds are not involved.
 */
package unnamed;

/**
 * Universal polynomial projection implementation.
 */
public final class PolynomialProjection extends Projection {
    private Polynomial lonPoly, latPoly, xPoly, yPoly;

    private static double[] parseCoefficients(String[] tokens, int start) {
        double[] coeffs = new double[9];
        // Each polynomial needs nine coefficients from start on; too few tokens throw
        // IllegalArgumentException, and a non-numeric token throws NumberFormatException.
        if (tokens.length < start + 9) {
            throw new IllegalArgumentException("Not enough parts!");
        }
        for (int i = start; i < start + 9; i++) {
            coeffs[i - start] = Double.parseDouble(tokens[i]);
        }
        
        return coeffs;
    }

    public PolynomialProjection(String[] tokens, Grid[] grids) throws Exception {
        super(grids);
        
        // 37 tokens: the projection name at index 0, then coefficient blocks starting at 1, 10, 19
        // and 28.
        if (tokens != null && tokens.length == 37) {
            lonPoly = new Polynomial(parseCoefficients(tokens, 1));
            latPoly = new Polynomial(parseCoefficients(tokens, 10));
            xPoly = new Polynomial(parseCoefficients(tokens, 10 + 9));
            yPoly = new Polynomial(parseCoefficients(tokens, 10 + 18));
        } else {
            throw new Exception("PolynomProjection requires 37 parameters, UTM and 4x9 polynomial coefficients!");
        } 
    }

    public final int[] toPixel(Coordinate geoPoint) {
        return new int[] {roundToInt(xPoly.evaluate(geoPoint.getLatitude(), geoPoint.getLongitude())),
                roundToInt(yPoly.evaluate(geoPoint.getLatitude(), geoPoint.getLongitude()))};
    }

    public final int[] toPixel(Coordinate geoPoint, int[] array) {
        // Unlike in the base class, array must not be null here.
        array[0] = roundToInt(xPoly.evaluate(geoPoint.getLatitude(), geoPoint.getLongitude()));
        array[1] = roundToInt(yPoly.evaluate(geoPoint.getLatitude(), geoPoint.getLongitude()));
        return array;
    }

    public final Coordinate toGeoPoint(int x, int y) {
        return new Coordinate(lonPoly.evaluate(x, y), latPoly.evaluate(x, y), 0);
    }

    protected final double[] forward(double lat, double lon) {
        return null;
    }

    protected final double[] inverse(double x, double y) {
        return null;
    }
}
