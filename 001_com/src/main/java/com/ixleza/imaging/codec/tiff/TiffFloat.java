/*
 * Stores a four- or eight-byte float as a double; integer setters go through the double setter,
 * and longValue truncates toward zero.
 */
package com.ixleza.imaging.codec.tiff;

/** A TIFF floating-point value of four or eight bytes. */
abstract class TiffFloat extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private final int size;
    private double value;

    TiffFloat(int size, double value) {
        this.size = size;
        setValue(value);
    }

    @Override
    public void setValue(double value) {
        // Rounding through float keeps a four-byte value at what the field can hold: 0.1 is stored
        // as 0.100000001490116.
        this.value = size == 4 ? (float) value : value;
    }

    @Override
    public void setValue(long value) {
        setValue((double) value);
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public int getSizeInBytes() {
        return size;
    }
}
