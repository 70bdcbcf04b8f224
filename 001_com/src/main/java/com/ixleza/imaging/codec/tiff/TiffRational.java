/*
 * Wraps a Rational as an eight-byte TIFF value; getters divide numerator by denominator as
 * doubles, so 7/2 gives 3.5 and longValue 3, and setValue(long) stores value/1 with the value cut
 * to int.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.metadata.Rational;

/** A TIFF rational: a numerator and a denominator of four bytes each. */
abstract class TiffRational extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private Rational value;

    TiffRational(Rational value) {
        this.value = value;
    }

    public Rational toRational() {
        return value;
    }

    @Override
    public void setValue(long value) {
        this.value = new Rational((int) value, 1);
    }

    @Override
    public long longValue() {
        return (long) doubleValue();
    }

    @Override
    public double doubleValue() {
        return (double) value.getNumerator() / value.getDenominator();
    }

    @Override
    public int getSizeInBytes() {
        return 8;
    }
}
