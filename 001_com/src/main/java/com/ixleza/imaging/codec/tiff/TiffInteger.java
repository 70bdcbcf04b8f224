/*
 * Holds a TIFF integer of one, two or four bytes in a long, truncated to that size on every set.
 */
package com.ixleza.imaging.codec.tiff;

/** A signed or unsigned TIFF integer of one, two or four bytes. */
abstract class TiffInteger extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private final int size;
    private final boolean signed;
    private long value;

    TiffInteger(int size, boolean signed, long value) {
        this.size = size;
        this.signed = signed;
        setValue(value);
    }

    @Override
    public void setValue(long value) {
        int unused = 64 - 8 * size;
        // Shifting left, then back, keeps the low 8*size bits, and the arithmetic shift
        // sign-extends: with size 2, 0x18000 becomes -32768 signed and 32768 unsigned.
        this.value = signed ? value << unused >> unused : value << unused >>> unused;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public int getSizeInBytes() {
        return size;
    }
}
