/*
 * A 2D affine transform held in doubles, with conversion to and from Android's float Matrix, point
 * mapping, and pre-multiplication by scale and translation. Six fields hold the top two rows of a
 * 3x3 matrix whose last row is fixed at 0 0 1. A transient flag records whether the transform is
 * known to be the identity or a pure translation. Mutating methods rewrite all six elements
 * through set, setValues, setScale or setTranslate; preScale and translate build a temporary
 * matrix and pre-concatenate it through multiply.
 */
package app.matrix;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AffineMatrix implements Cloneable, Serializable {

    private static final long serialVersionUID = 1330973210523860834L;

    /*
     * Elements of the 3x3 matrix are indexed like this:
     *
     *         [ m00 m01 m02 ]
     *         [ m10 m11 m12 ]
     *         [  0   0   1  ]
     *
     * The first index is the matrix row, the second index is
     * the matrix column.
     *
     */
    double scaleX; /* m00 */
    double skewY; /* m10 */
    double skewX; /* m01 */
    double scaleY; /* m11 */
    double transX; /* m02 */
    double transY; /* m12 */


    /**
     * State of the transform: 0 for identity, 1 for translation only, -1 for unknown.
     */
    transient int state;

    public AffineMatrix() {
        this.state = 0;
        this.scaleY = this.scaleX = 1.0f;
        this.transY = this.transX = this.skewX = this.skewY = 0.0f;
    }

    /**
     * Android's Matrix.getValues fills nine floats in row order, so indices 0 to 5 are the two
     * affine rows and the perspective row at 6 to 8 is dropped.
     */
    public AffineMatrix(Matrix gdiMatrix) {
        float[] elements = new float[9];
        gdiMatrix.getValues(elements);
        scaleX = elements[0];
        skewX = elements[1];
        transX = elements[2];
        skewY = elements[3];
        scaleY = elements[4];
        transY = elements[5];
    }

    /**
     * Arguments are taken column by column (m00, m10, m01, m11, ...), not in the row order
     * Android's Matrix uses; state is -1 because the values are not inspected.
     */
    public AffineMatrix(float m00, float m10, float m01, float m11, float m02,
                        float m12) {
        this.state = -1;
        this.scaleX = m00;
        this.skewY = m10;
        this.skewX = m01;
        this.scaleY = m11;
        this.transX = m02;
        this.transY = m12;
    }

    public AffineMatrix(AffineMatrix other) {
        this.state = other.state;
        this.scaleX = other.scaleX;
        this.skewY = other.skewY;
        this.skewX = other.skewX;
        this.scaleY = other.scaleY;
        this.transX = other.transX;
        this.transY = other.transY;
    }

    public AffineMatrix(double m00, double m10, double m01, double m11, double m02,
                        double m12) {
        this.state = -1;
        this.scaleX = m00;
        this.skewY = m10;
        this.skewX = m01;
        this.scaleY = m11;
        this.transX = m02;
        this.transY = m12;
    }

    public static AffineMatrix ofScale(double sx, double sy) {
        AffineMatrix transform = new AffineMatrix();
        transform.setScale(sx, sy);
        return (transform);
    }

    public static AffineMatrix ofTranslate(double tx, double ty) {
        AffineMatrix transform = new AffineMatrix();
        transform.setTranslate(tx, ty);
        return (transform);
    }

    /**
     * Because state is transient it would come back as 0, the identity marker, so it is reset to
     * -1 after the six elements are read.
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        this.state = -1; /* state unknown after loading */
    }

    private void writeObject(ObjectOutputStream s)
            throws IOException {
        /* state is transient and is not written */
        s.defaultWriteObject();
    }

    /**
     * multiply(t1, this) yields this × t1, so t1 is applied to points first and this afterwards.
     * Example: this = translate(10, 0) and t1 = scale(2, 2) give scaleX 2 and transX 10, mapping
     * (1, 1) to (12, 2).
     */
    public void preConcat(AffineMatrix t1) {
        AffineMatrix result;
        result = multiply(t1, this);
        this.set(result);
    }

    /**
     * Writes elements column by column, matching the constructor argument order: four entries for
     * the linear part, plus translation at 4 and 5 when the array is longer than 4, so the array
     * needs at least 4 slots, and 6 once it has more than 4.
     */
    public void getValues(double[] m) {
        m[0] = scaleX;
        m[1] = skewY;
        m[2] = skewX;
        m[3] = scaleY;
        if (m.length > 4) {
            m[4] = transX;
            m[5] = transY;
        }
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    /**
     * Compares only the six elements, ignoring state, with double ==, so 0.0 equals -0.0 and a NaN
     * element never compares equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AffineMatrix) {
            AffineMatrix a1 = (AffineMatrix) obj;
            return (scaleX == a1.scaleX &&
                    skewX == a1.skewX &&
                    transX == a1.transX &&
                    skewY == a1.skewY &&
                    scaleY == a1.scaleY &&
                    transY == a1.transY);
        }
        return false;
    }

    /**
     * Consistent with equals: 0.0 and -0.0 hash alike because equals treats them as equal.
     */
    public int hashCode() {
        long bits = elementBits(scaleX);
        bits = bits * 31 + elementBits(skewX);
        bits = bits * 31 + elementBits(transX);
        bits = bits * 31 + elementBits(skewY);
        bits = bits * 31 + elementBits(scaleY);
        bits = bits * 31 + elementBits(transY);
        return (int) (bits ^ (bits >>> 32));
    }

    private static long elementBits(double value) {
        return value == 0.0 ? 0L : Double.doubleToLongBits(value);
    }

    public double getSkewX() {
        return skewX;
    }

    public double getSkewY() {
        return skewY;
    }

    public double getTransX() {
        return transX;
    }

    public double getTransY() {
        return transY;
    }

    /**
     * Returns t2 × t1 as a new matrix: a point goes through t1 first, then t2. For instance m02 =
     * t2.scaleX·t1.transX + t2.skewX·t1.transY + t2.transX, which is t1's offset carried through
     * t2 plus t2's own offset.
     */
    AffineMatrix multiply(AffineMatrix t1, AffineMatrix t2) {
        return new AffineMatrix((t1.scaleX * t2.scaleX + t1.skewY * t2.skewX), /* m00 */
                (t1.scaleX * t2.skewY + t1.skewY * t2.scaleY), /* m10 */
                (t1.skewX * t2.scaleX + t1.scaleY * t2.skewX), /* m01 */
                (t1.skewX * t2.skewY + t1.scaleY * t2.scaleY), /* m11 */
                (t2.scaleX * t1.transX + t2.skewX * t1.transY + t2.transX), /* m02 */
                (t1.transX * t2.skewY + t1.transY * t2.scaleY + t2.transY)); /* m12 */
    }

    /**
     * The scale is applied before the existing transform, so an existing translation is left
     * unscaled.
     */
    public void preScale(double sx, double sy) {
        preConcat(ofScale(sx, sy));
    }

    public void setScale(double sx, double sy) {
        this.scaleX = sx;
        this.scaleY = sy;
        this.transY = this.transX = this.skewX = this.skewY = (double) 0.0f;
        if (sx == 1.0f && sy == 1.0f) {
            this.state = 0;
        } else {
            this.state = -1;
        }
    }

    public void setTranslate(double tx, double ty) {
        scaleY = scaleX = 1.0f;
        skewY = skewX = 0.0f;
        transX = tx;
        transY = ty;
        if (tx == 0.0f && ty == 0.0f) {
            state = 0;
        } else {
            state = 1;
        }
    }

    public void setValues(double m00, double m10, double m01, double m11,
                          double m02, double m12) {
        state = -1;
        this.scaleX = m00;
        this.skewY = m10;
        this.skewX = m01;
        this.scaleY = m11;
        this.transX = m02;
        this.transY = m12;
    }

    public void set(AffineMatrix t1) {
        this.state = t1.state;

        setValues(t1.scaleX, t1.skewY, t1.skewX, t1.scaleY, t1.transX, t1.transY);
    }

    public String toString() {
        return (AffineMatrix.class.getName() + "[["
                + scaleX + ", " + skewX + ", " + transX + "], ["
                + skewY + ", " + scaleY + ", " + transY + "]]");
    }

    /**
     * Matrix.setValues expects nine floats in row order, so the column-wise fields are reordered
     * and narrowed to float, which can round them; the perspective row is set to 0 0 1.
     */
    public Matrix toMatrix() {
        final Matrix matrix = new Matrix();
        final float[] values = new float[]{
                (float) scaleX,  /** {@link Matrix#MSCALE_X scaleX} */
                (float) skewX,  /** {@link Matrix#MSKEW_X skewX} */
                (float) transX,  /** {@link Matrix#MTRANS_X transX} */
                (float) skewY,  /** {@link Matrix#MSKEW_Y skewY} */
                (float) scaleY,  /** {@link Matrix#MSCALE_Y scaleY} */
                (float) transY,  /** {@link Matrix#MTRANS_Y transY} */
                (float) 0.0,  /** {@link Matrix#MPERSP_0 v0} */
                (float) 0.0,  /** {@link Matrix#MPERSP_1 v1} */
                (float) 1.0,  /** {@link Matrix#MPERSP_2 v2} */
        }; // 3x3 matrix represented as an array.
        matrix.setValues(values);
        return matrix;
    }

    /**
     * Both coordinates are computed before dst.set, so src and dst may be the same PointF.
     * Example: scaleX 2, scaleY 1 and transX 10 map (1, 1) to (12, 1).
     */
    public PointF mapPoint(PointF src, PointF dst) {
        dst.set((float) (src.x * scaleX + src.y * skewX + transX),
                (float) (src.x * skewY + src.y * scaleY + transY));
        return dst;
    }

    public void mapPoints(float[] src, int srcOff, float[] dst, int dstOff,
                          int count) {
        int step = 2;
        // When both arrays are the same and the destination starts ahead of the source inside its
        // range, a forward pass would overwrite pairs not yet read, so the loop runs backward.
        // Example: srcOff 0, dstOff 2, count 3 start at srcOff 4 and dstOff 6 with step -2.
        if (src == dst && srcOff < dstOff && dstOff < srcOff + count * 2) {
            srcOff = srcOff + count * 2 - 2;
            dstOff = dstOff + count * 2 - 2;
            step = -2;
        }
        while (--count >= 0) {
            // x and y are read before either is written, so a pair mapped onto itself with equal
            // offsets stays correct.
            float x1 = src[srcOff + 0];
            float y1 = src[srcOff + 1];
            dst[dstOff + 0] = (float) (x1 * scaleX + y1 * skewX + transX);
            dst[dstOff + 1] = (float) (x1 * skewY + y1 * scaleY + transY);
            srcOff += step;
            dstOff += step;
        }
    }

    /**
     * Like preScale, the offset is pre-concatenated and so is expressed in the space before the
     * existing transform: after a scale of 2, translate(5, 0) adds 10 to transX.
     */
    public void translate(double tx, double ty) {
        preConcat(ofTranslate(tx, ty));
    }

}
