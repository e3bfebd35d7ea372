package unnamed;

/**
 * Implementation of a polynomial evaluator, using up to second
 * order. The polynomial is given by:
 * 
 * f(x, y) = k[0] + k[1] * x + k[2] * y + k[3] * x^2 + k[4] * y^2
 *          + k[5] * x * y + k[6] * x^2 * y + k[7] * x * y^2 + k[8] * x^2 * y^2
 */
final class Polynomial {
    private double[] coefficients = null;

    /**
     * The array must hold at least 9 coefficients, because evaluate reads indices 0 to 8.
     */
    public Polynomial(double[] coeffs) {
        this.coefficients = coeffs;
    }
    
    public final double evaluate(double x, double y) {
        return coefficients[0] 
            + coefficients[1] * x
            + coefficients[2] * y
            + coefficients[3] * x * x
            + coefficients[4] * y * y
            + coefficients[5] * x * y
            + coefficients[6] * x * x * y
            + coefficients[7] * x * y * y
            + coefficients[8] * x * x * y * y;
    }
}
