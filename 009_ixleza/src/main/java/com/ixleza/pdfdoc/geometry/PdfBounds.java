/*
 * An immutable rectangle stored as left, bottom, width and height. Right and top are derived by
 * adding the size, so left 10 with width 30 gives right 40. empty returns one shared instance at
 * the origin with zero size.
 */
package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * A rectangle in PDF user space, by its lower left corner and its size.
 */
public class PdfBounds implements Serializable {
    private static final long serialVersionUID = 1;
    private static final PdfBounds EMPTY = new PdfBounds(0, 0, 0, 0);

    private final double left;
    private final double bottom;
    private final double width;
    private final double height;

    public PdfBounds(double left, double bottom, double width, double height) {
        this.left = left;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
    }

    public final double getLeft() {
        return left;
    }

    public final double getBottom() {
        return bottom;
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    public final double getRight() {
        return left + width;
    }

    public final double getTop() {
        return bottom + height;
    }

    public static PdfBounds empty() {
        return EMPTY;
    }

    /**
     * Whether the rectangle has no area.
     */
    public final boolean isEmpty() {
        // Only an exact zero counts as no area. A negative width is not empty, and it puts the
        // right edge left of the left edge.
        return width == 0 || height == 0;
    }

    /**
     * Edges count as inside, so a rectangle contains itself. The empty bounds at the origin are
     * inside any rectangle that covers the origin.
     */
    public final boolean contains(PdfBounds other) {
        return other.left >= left && other.bottom >= bottom && other.getRight() <= getRight()
                && other.getTop() <= getTop();
    }
}
