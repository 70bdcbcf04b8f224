package com.ixleza.pdfdoc.geometry;

/**
 * A point on the line between two points, at a fraction of the way from the first.
 */
public class PointLerp {
    private final double x;
    private final double y;

    private PointLerp(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static PointLerp lerp(double x1, double y1, double x2, double y2, double t) {
        // A t of 0 gives the first point and 1 the second; other values extrapolate. Example: (0,
        // 0) to (10, 4) at 0.5 is (5, 2).
        return new PointLerp(x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }
}
