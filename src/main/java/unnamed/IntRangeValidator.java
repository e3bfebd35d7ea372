/*
 * Accepts a string only if it parses as an int within inclusive bounds; on rejection it stores a
 * message in name for the caller to show.
 */
package unnamed;

public final class IntRangeValidator extends Validator {
    private int minValue = 0;
    private int maxValue = 0;
    private boolean allowZero;

    public IntRangeValidator() {
    }

    public IntRangeValidator(int min, int max) {
        this.minValue = min;
        this.maxValue = max;
    }

    public IntRangeValidator(int min, int max, boolean allowZero) {
        this.minValue = min;
        this.maxValue = max;
        this.allowZero = allowZero;
    }

    public final boolean validate(String value) {
        try {
            int iValue = Integer.parseInt(value);
            // The parse above runs first, so text like "abc" fails even here; min >= max, as with
            // the no-arg constructor's 0 and 0, turns off the range check.
            if (this.minValue >= this.maxValue) {
                return true;
            } else if (this.allowZero && iValue == 0) {
                return true;
            } else {
                if (iValue < this.minValue) {
                    this.name = PathUtil.interleave("Ungültiger Wert \"@\"! musss größer gleich \"@\" sein.", new String[]{value, new StringBuffer().append("").append(this.minValue).toString()});
                    return false;
                } else if (iValue > this.maxValue) {
                    this.name = PathUtil.interleave("Ungültiger Wert \"@\"! muss kleiner al \"@\" sein.", new String[]{value, new StringBuffer().append("").append(this.maxValue).toString()});
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception ex) {
            this.name = PathUtil.interleave("Ungültiger Wert \"@\"! @", new String[]{value, ex.getMessage()});
            return false;
        }
    }
}
