/*
 * An immutable point with exact value equality on both coordinates. hashCode combines the two
 * coordinates' Double hash codes, and toString prints e.g. {1.0,2.0}. empty always returns the
 * same shared origin instance.
 */
package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * A point in PDF user space.
 */
public class PdfPoint implements Serializable {
    private static final long serialVersionUID = 1;
    private static final PdfPoint EMPTY = new PdfPoint(0, 0);

    private final double x;
    private final double y;

    public PdfPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public PdfPoint(PdfPoint p) {
        this(p.x, p.y);
    }

    /**
     * The origin, as the one point that stands for no point.
     */
    public static PdfPoint empty() {
        return EMPTY;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    @Override
    public boolean equals(Object obj) {
        // The comparison is exact with ==, so points reached by different arithmetic can differ by
        // rounding.
        return obj instanceof PdfPoint && ((PdfPoint) obj).x == x && ((PdfPoint) obj).y == y;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "{" + x + "," + y + "}";
    }
}
