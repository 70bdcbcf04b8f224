package com.ixleza.imaging.internals;

public final class MathUtil {

    private MathUtil() {
    }

    /** The value without its fractional part, rounded toward zero. */
    public static double trunc(double value) {
        // Floor alone would turn -2.7 into -3, while ceil gives -2.
        return value < 0 ? Math.ceil(value) : Math.floor(value);
    }
}
