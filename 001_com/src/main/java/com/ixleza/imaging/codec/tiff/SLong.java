/*
 * Wraps a signed 64-bit integer as a TIFF number that accepts any Java primitive and rejects
 * fractional floating-point input with an IllegalArgumentException. Every constructor goes through
 * the matching setValue overload, so the single long field is the only state; the narrowing
 * accessors cast it down and the wide ones widen it. Serialization writes eight bytes into a
 * UByteArray, big-endian for the MAC byte order and little-endian otherwise. fromBytes fills an
 * existing instance through readValue and returns the offset just past the bytes it consumed.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.internals.MathUtil;

public class SLong extends TiffNumber implements Comparable<SLong> {

	// this will be used to represent the number
	private long value;

	// lowest and highest values allowed in this type
	public static final long MIN_VALUE = Long.MIN_VALUE;
	public static final long MAX_VALUE = Long.MAX_VALUE;

	public SLong() {
		setValue(0);
	}

	public SLong(byte value) {
		setValue(value);
	}

	public SLong(char value) {
		setValue(value);
	}

	public SLong(short value) {
		setValue(value);
	}

	public SLong(int value) {
		setValue(value);
	}

	public SLong(long value) {
		setValue(value);
	}

	public SLong(float value) {
		setValue(value);
	}

	public SLong(double value) {
		setValue(value);
	}

	// compareTo()
	@Override
	public int compareTo(SLong other) {
		// Compares as signed 64-bit values, so -1 sorts before 0. Long.compare avoids the overflow
		// that subtracting values from opposite ends of the range would cause.
		return Long.compare(value, other.longValue());
	}

	// setValue() methods

	@Override
	public void setValue(byte value) {
		this.value = value;
	}

	@Override
	public void setValue(char value) {
		this.value = value;
	}

	@Override
	public void setValue(short value) {
		this.value = value;
	}

	@Override
	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public void setValue(long value) {
		this.value = value;
	}

	@Override
	public void setValue(float value) {
		// Only whole numbers pass this check: 2.0f stores 2, while 2.5f differs from its
		// truncation and is rejected.
		if (value != MathUtil.trunc(value)) {
			throw new IllegalArgumentException(strings[0]);
		}
		this.value = (long) value;
	}
	/**
	 * Holds the exception messages for the floating-point setters, index 0 for float and index 1
	 * for double, filled once when the class loads.
	 */
	private static final String[] strings;

	// each message is stored XOR-masked with a repeating five-value key
	static {
		String[] encoded = { "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int offset = 0;
			while (offset < chars.length) {
				int mask;
				// The key position cycles with offset % 5, so character 5 uses the same mask as
				// character 0.
				switch (offset % 5) {
					case 0:
						mask = 65;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 95;
						break;
					case 3:
						mask = 82;
						break;
					default:
						mask = 58;
						break;
				}
				chars[offset] = (char) (chars[offset] ^ mask);
				offset++;
			}
			// Interning lets equal messages share one String instance.
			decoded[n] = new String(chars).intern();
		}
		strings = decoded;
	}

	@Override
	public void setValue(double value) {
		if (value != MathUtil.trunc(value)) {
			throw new IllegalArgumentException(strings[1]);
		}
		this.value = (long) value;
	}

	// accesor methods
	@Override
	public byte byteValue() {
		// Keeps only the low 8 bits, so 300 becomes 44 and 255 becomes -1.
		return (byte) value;
	}

	// accessor methods
	@Override
	public char charValue() {
		return (char) value;
	}

	// accessor methods
	@Override
	public short shortValue() {
		return (short) value;
	}

	// accessor methods
	@Override
	public int intValue() {
		// Keeps only the low 32 bits, so 4294967297 (2^32 + 1) becomes 1.
		return (int) value;
	}

	// accessor methods
	@Override
	public long longValue() {
		return value;
	}

	// accessor methods
	@Override
	public float floatValue() {
		// A float has a 24-bit significand, so longs above 2^24 in magnitude may round; for
		// example, 16777217 reads back as 16777216.
		return value;
	}

	// accessor methods
	@Override
	public double doubleValue() {
		return value;
	}

	// string representation
	@Override
	public String toString() {
		return (new Long(value).toString());
	}

	// hashCode
	@Override
	public int hashCode() {
		return (new Long(value).hashCode());
	}

	@Override
	public int getSizeInBytes() {
		// Matches the eight bytes that llCopyBytes writes.
		return 8;
	}

	@Override
	protected void llCopyBytes(UByteArray array, TiffByteOrder byteOrder, int position) {
		byte[] bytes = array.getBytes();

		// For the value 0x0102030405060708, MAC order puts 01 at position, while the other branch
		// puts 08 there.
		if (byteOrder.equals(TiffByteOrder.MAC)) {
			bytes[position + 0] = (byte) (value >> 56);
			bytes[position + 1] = (byte) (value >> 48);
			bytes[position + 2] = (byte) (value >> 40);
			bytes[position + 3] = (byte) (value >> 32);
			bytes[position + 4] = (byte) (value >> 24);
			bytes[position + 5] = (byte) (value >> 16);
			bytes[position + 6] = (byte) (value >> 8);
			bytes[position + 7] = (byte) (value);
		} else {
			bytes[position + 7] = (byte) (value >> 56);
			bytes[position + 6] = (byte) (value >> 48);
			bytes[position + 5] = (byte) (value >> 40);
			bytes[position + 4] = (byte) (value >> 32);
			bytes[position + 3] = (byte) (value >> 24);
			bytes[position + 2] = (byte) (value >> 16);
			bytes[position + 1] = (byte) (value >> 8);
			bytes[position + 0] = (byte) (value);
		}
	}

	// fromBytes()
	public static int fromBytes(SLong number, byte[] bytes, int offset, int length, TiffByteOrder byteOrder) {
		// The returned offset lets reads chain: offset 16 with length 8 returns 24, where the next
		// field begins.
		number.setValue(readValue(number, bytes, offset, length, byteOrder));
		return offset + length;
	}
}
