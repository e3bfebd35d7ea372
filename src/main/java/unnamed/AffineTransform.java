/*
 * Holds a 2D affine transform as a float matrix and maps packed x,y point arrays through it. Each
 * setter overwrites all six entries. Each setter also records in `type` a bitmask of which terms
 * are non-trivial (translate, scale, shear) and in `flags` a coarse classification. transform
 * switches on `type`, so each point pays only for the terms that are set. The default constructor
 * gives identity with type 0, which matches its matrix.
 */
package unnamed;

public final class AffineTransform {
    /**
     * Bits of `type`, OR-ed together; transform has one case for every combination of translate
     * with scale and/or shear, and 0 means identity.
     */
    private static final int APPLY_IDENTITY = 0;
    private static final int APPLY_TRANSLATE = 1;
    private static final int APPLY_SCALE = 2;
    private static final int APPLY_SHEAR = 4;

    /**
     * Values stored in `flags`; setRotation ORs TRANSLATION onto a rotation value when the anchor
     * yields a non-zero offset.
     */
    private static final int TYPE_UNKNOWN = -1;
    private static final int TYPE_IDENTITY = 0;
    private static final int TYPE_TRANSLATION = 1;
    private static final int TYPE_QUADRANT_ROTATION = 8;
    private static final int TYPE_GENERAL_ROTATION = 16;

    static {
        final int[] stateTable = {
            4, 5, 4, 5, 2, 3, 6, 7
        };
    }
    /**
     * Matrix entries as every branch of transform applies them: x' = m00*x + m01*y + tx, y' =
     * m10*x + m11*y + ty.
     */
    private float m00, m10, m01, m11;
    private float tx, ty;
    /**
     * `type` holds APPLY_* bits that select the transform branch, `flags` holds TYPE_* values;
     * both start at 0, matching the identity matrix the constructor sets.
     */
    private int type;
    private int flags;


    /** Constructs a newly allocated AffineTransform
     *  that represents the Identity transform. */
    public AffineTransform() {
        m00 = 1.0f;
        m11 = 1.0f;
    }


    public final void setTranslation(final float mx, final float my) {
        m00 = 1.0f;
        m10 = 0.0f;
        m01 = 0.0f;
        m11 = 1.0f;
        tx = mx;
        ty = my;
        // Exact float comparison: only a zero offset on both axes counts as identity.
        if (mx == 0.0f && my == 0.0f) {
            type = APPLY_IDENTITY;
            flags = TYPE_IDENTITY;
        } else {
            type = APPLY_TRANSLATE;
            flags = TYPE_TRANSLATION;
        }
    }

    public final void setRotation(float theta, final float anchorx, final float anchory) {
        float sin = (float) Math.sin(theta);
        float cos;
        // When sin comes out exactly ±1, cos is forced to 0. The matrix is then a pure quarter
        // turn, and transform can use the two-multiply shear branch instead of the full one.
        if (sin == 1.0f || sin == -1.0f) {
            cos = 0.0f;
            type = APPLY_SHEAR;
            flags = TYPE_QUADRANT_ROTATION;
        } else {
            cos = (float) Math.cos(theta);
            // Half and zero turns likewise snap sin to 0, leaving only diagonal terms: cos -1 goes
            // to the scale branch, cos +1 is identity.
            if (cos == -1.0f) {
                sin = 0.0f;
                type = APPLY_SCALE;
                flags = TYPE_QUADRANT_ROTATION;
            } else if (cos == 1.0f) {
                sin = 0.0f;
                type = APPLY_IDENTITY;
                flags = TYPE_IDENTITY;
            } else {
                type = APPLY_SHEAR | APPLY_SCALE;
                flags = TYPE_GENERAL_ROTATION;
            }
        }
        m00 = cos;
        m10 = sin;
        m01 = -sin;
        m11 = cos;
        tx = 0.0f;
        ty = 0.0f;
        // x holds sin and y holds 1 - cos; the offsets below keep the anchor fixed. Example with
        // sin 1, cos 0, anchor (2,3): tx = 2*1 + 3*1 = 5, ty = 3*1 - 2*1 = 1. The anchor then maps
        // to (0*2 - 1*3 + 5, 1*2 + 0*3 + 1) = (2,3).
        float x = this.m10;
        float y = 1.0f - this.m00;

        tx = anchorx * y + anchory * x;
        ty = anchory * y - anchorx * x;
        // A zero anchor, or any anchor when cos is 1, gives zero offsets, so no translate bit is
        // added and the cheaper branch is kept.
        if (tx != 0.0f || ty != 0.0f) {
            type |= APPLY_TRANSLATE;
            flags |= TYPE_TRANSLATION;
        }
    }

    public final void setScale(final float sx, final float sy) {


        m00 = sx;
        m10 = 0.0f;
        m01 = 0.0f;
        m11 = sy;
        tx = 0.0f;
        ty = 0.0f;
        // Exact comparison: only (1,1) counts as identity; any other factors, including zero or
        // negative ones, take the scale branch.
        if (sx == 1.0f && sy == 1.0f) {
            type = APPLY_IDENTITY;
            flags = TYPE_IDENTITY;
        } else {
            type = APPLY_SCALE;
            flags = TYPE_UNKNOWN;
        }



    }


    /**
     * Reads numPts points stored as x,y pairs from src at srcOff and writes them to dst at dstOff,
     * so 2*numPts floats on each side. src and dst may be the same array, and numPts of 0 writes
     * nothing.
     */
    public final void transform(
        final float[] src, int srcOff,
        final float[] dst, int dstOff,
        int numPts)
    {
        switch (type) {
            case APPLY_IDENTITY: {

                // System.arraycopy copies correctly even when the ranges overlap in one array; the
                // copy is skipped only when source and destination are the very same range.
                if (src != dst || srcOff != dstOff) {
                    System.arraycopy(src, srcOff, dst, dstOff, numPts << 1);
                }


                return;
            }
            case APPLY_TRANSLATE: {
                final float tx = this.tx;
                final float ty = this.ty;
                while (--numPts >= 0) {
                    dst[dstOff++] = src[srcOff++] + tx;
                    dst[dstOff++] = src[srcOff++] + ty;
                }
                return;
            }
            case APPLY_SCALE: {
                // Entries are read into locals once instead of through the fields for every point.
                float m00 = this.m00;
                float m11 = this.m11;
                while (--numPts >= 0) {
                    dst[dstOff++] = m00 * src[srcOff++];
                    dst[dstOff++] = m11 * src[srcOff++];
                }
                return;
            }
            case (APPLY_SCALE | APPLY_TRANSLATE): {
                float m00 = this.m00;
                float tx = this.tx;
                float m11 = this.m11;
                float ty = this.ty;
                while (--numPts >= 0) {
                    dst[dstOff++] = m00 * src[srcOff++] + tx;
                    dst[dstOff++] = m11 * src[srcOff++] + ty;
                }
                return;
            }
            case APPLY_SHEAR: {
                float m01 = this.m01;
                float m10 = this.m10;
                while (--numPts >= 0) {
                    // With a shear-only matrix x' depends on y and y' on x. x is saved first
                    // because, when dst is src at the same offset, the first write overwrites it.
                    final float x = src[srcOff++];
                    dst[dstOff++] = m01 * src[srcOff++];
                    dst[dstOff++] = m10 * x;
                }
                return;
            }
            case (APPLY_SHEAR | APPLY_TRANSLATE): {
                final float m01 = this.m01;
                final float tx = this.tx;

                final float m10 = this.m10;
                final float ty = this.ty;
                while (--numPts >= 0) {
                    final float x = src[srcOff++];
                    dst[dstOff++] = m01 * src[srcOff++] + tx;
                    dst[dstOff++] = m10 * x + ty;
                }
                return;
            }

            case (APPLY_SHEAR | APPLY_SCALE): {

                final float m00 = this.m00;
                final float m01 = this.m01;
                final float m10 = this.m10;
                final float m11 = this.m11;
                while (--numPts >= 0) {
                    // Both coordinates are read before either write, for the same in-place reason.
                    final float x = src[srcOff++];
                    final float y = src[srcOff++];
                    dst[dstOff++] = m00 * x + m01 * y;
                    dst[dstOff++] = m10 * x + m11 * y;
                }

                return;
            }
            case (APPLY_SHEAR |
                    APPLY_SCALE |
                    APPLY_TRANSLATE): {

                final float m00 = this.m00;
                final float m01 = this.m01;
                final float tx = this.tx;
                final float m10 = this.m10;
                final float m11 = this.m11;
                final float ty = this.ty;
                while (--numPts >= 0) {
                    final float x = src[srcOff++];
                    final float y = src[srcOff++];
                    dst[dstOff++] = m00 * x + m01 * y + tx;
                    dst[dstOff++] = m10 * x + m11 * y + ty;
                }
                break;
            }
            default:
                // Reached only if type holds a value above 7, which none of the setters produce.
                throw new Error("missing case in transform state switch");
        }
    }

    /**
     * Two transforms are equal when all six matrix entries match.
     */
    @Override
    public final boolean equals(final Object obj) {
        // instanceof is false for null, so a null argument returns false.
        if (!(obj instanceof AffineTransform)) {
            return false;
        }

        final AffineTransform a = (AffineTransform) obj;
        
        // type and flags are not compared. Float == treats 0.0f and -0.0f as equal and never
        // matches NaN, so a transform with a NaN entry is not equal to itself.
        return ((m00 == a.m00 && m01 == a.m01 && tx == a.tx &&
                m10 == a.m10 && m11 == a.m11 && ty == a.ty));


    }
}
