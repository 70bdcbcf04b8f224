package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * An affine transformation as the six numbers of a PDF matrix [a b c d e f]: x' = a x + c y + e, y' = b x + d y + f.
 */
public class PdfTransform implements Serializable {
    private static final long serialVersionUID = 1;

    /**
     * Always six numbers, in the order a b c d e f.
     */
    private final double[] matrix;

    public PdfTransform(double a, double b, double c, double d, double e, double f) {
        matrix = new double[] { a, b, c, d, e, f };
    }

    public PdfTransform(PdfTransform t) {
        matrix = t.matrix.clone();
    }

    public static PdfTransform identity() {
        return new PdfTransform(1, 0, 0, 1, 0, 0);
    }

    public static PdfTransform translate(double x, double y) {
        return new PdfTransform(1, 0, 0, 1, x, y);
    }

    public static PdfTransform scale(double x, double y) {
        return new PdfTransform(x, 0, 0, y, 0, 0);
    }

    /**
     * The six numbers, which may be changed in place.
     */
    public final double[] getMatrix() {
        return matrix;
    }

    public boolean isIdentity() {
        // Exact comparison: a matrix off only by rounding is not the identity.
        return matrix[0] == 1 && matrix[1] == 0 && matrix[2] == 0 && matrix[3] == 1 && matrix[4] == 0
                && matrix[5] == 0;
    }

    private double determinant() {
        return matrix[0] * matrix[3] - matrix[1] * matrix[2];
    }

    public boolean isInvertable() {
        return determinant() != 0;
    }

    public PdfTransform getInverse() {
        double det = determinant();
        double[] m = matrix;
        // Callers check isInvertable first: a zero determinant gives infinite or NaN entries
        // rather than an exception. Example: scale(2, 4) inverts to scale(0.5, 0.25).
        return new PdfTransform(m[3] / det, -m[1] / det, -m[2] / det, m[0] / det, (m[2] * m[5] - m[3] * m[4]) / det,
                (m[1] * m[4] - m[0] * m[5]) / det);
    }

    /**
     * Puts the transformation before this one, as the PDF cm operator does to the current matrix.
     */
    public void concat(PdfTransform t) {
        double[] m = matrix;
        double[] n = t.matrix;
        // The argument applies to points first: translate(10, 0) concatenated with scale(2, 2)
        // maps (1, 0) to (12, 0).
        double[] r = { n[0] * m[0] + n[1] * m[2], n[0] * m[1] + n[1] * m[3], n[2] * m[0] + n[3] * m[2],
                n[2] * m[1] + n[3] * m[3], n[4] * m[0] + n[5] * m[2] + m[4], n[4] * m[1] + n[5] * m[3] + m[5] };
        // Writes into this transform's own array, so arrays taken from getMatrix see the change.
        System.arraycopy(r, 0, matrix, 0, 6);
    }

    public PdfPoint transform(PdfPoint p) {
        return new PdfPoint(matrix[0] * p.getX() + matrix[2] * p.getY() + matrix[4],
                matrix[1] * p.getX() + matrix[3] * p.getY() + matrix[5]);
    }
}
