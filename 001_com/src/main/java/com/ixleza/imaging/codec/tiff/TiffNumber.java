/*
 * Base class for TIFF field values: subclasses supply setValue(long), longValue and their byte
 * size, and the other setters and getters here convert through those. Floating setters pass
 * through setValue(double), which truncates to long unless a subclass overrides it. Helpers pack a
 * value's bytes into a UByteArray and read unsigned values back in either byte order.
 */
package com.ixleza.imaging.codec.tiff;

/** A value of one of the TIFF field types. */
public abstract class TiffNumber extends Number {
    private static final long serialVersionUID = 1L;

    public abstract void setValue(long value);

    public abstract long longValue();

    public abstract int getSizeInBytes();

    public void setValue(byte value) {
        setValue((long) value);
    }

    public void setValue(char value) {
        setValue((long) value);
    }

    public void setValue(short value) {
        setValue((long) value);
    }

    public void setValue(int value) {
        setValue((long) value);
    }

    public void setValue(float value) {
        setValue((double) value);
    }

    public void setValue(double value) {
        setValue((long) value);
    }

    public byte byteValue() {
        return (byte) longValue();
    }

    public char charValue() {
        return (char) longValue();
    }

    public short shortValue() {
        return (short) longValue();
    }

    public int intValue() {
        return (int) longValue();
    }

    public float floatValue() {
        return longValue();
    }

    public double doubleValue() {
        return longValue();
    }

    /** Puts the value's bytes into the array at the position, in the byte order. */
    protected void llCopyBytes(UByteArray array, TiffByteOrder byteOrder, int position) {
        int size = getSizeInBytes();
        for (int i = 0; i < size; i++) {
            // MAC writes the most significant byte first: UShort 0x1234 at position 0 gives 0x12,
            // 0x34, while PC gives 0x34, 0x12.
            array.getBytes()[position + i] = (byte) (longValue() >> 8 * (byteOrder == TiffByteOrder.MAC ? size - 1 - i : i));
        }
    }

    /** Reads an unsigned value of length bytes at the offset, in the byte order. */
    protected static long readValue(TiffNumber number, byte[] bytes, int offset, int length, TiffByteOrder byteOrder) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // The value is built most significant byte first, so for PC the bytes are taken from
            // the end of the range backwards.
            int index = byteOrder == TiffByteOrder.MAC ? offset + i : offset + length - 1 - i;
            value = value << 8 | (bytes[index] & 0xFF);
        }
        return value;
    }
}
