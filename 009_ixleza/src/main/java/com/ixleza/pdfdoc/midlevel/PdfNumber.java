/*
 * Holds a PDF number as a double, whether it was built from an int or a real.
 */
package com.ixleza.pdfdoc.midlevel;

public class PdfNumber extends PdfObject {
    private final double value;

    public PdfNumber(int value) {
        this.value = value;
    }

    public PdfNumber(double value) {
        this.value = value;
    }

    public final int getIValue() {
        // Truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
        return (int) value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.NUMBER;
    }

    @Override
    public String toString() {
        // Whole values print without a fraction, so 3.0 prints "3" while 2.5 prints "2.5".
        return isInt() ? Long.toString((long) value) : Double.toString(value);
    }

    public final boolean isInt() {
        // NaN never equals itself, so isInt returns false for NaN.
        return value == Math.rint(value);
    }

    public final double getValue() {
        return value;
    }
}
