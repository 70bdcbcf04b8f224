package com.ixleza.imaging.internals;

/** Reads and writes pixel x of a row of 1, 2, 4 or 8-bit pixels, or of little-endian 16-bit samples. */
public final class PackedSamples {

    private PackedSamples() {
    }

    public static int get(byte[] row, int x, int bits) {
        if (bits == 16) {
            // Low byte first: bytes 0x34 then 0x12 give 0x1234.
            return (row[2 * x] & 0xFF) | (row[2 * x + 1] & 0xFF) << 8;
        }
        int bit = x * bits;
        // Pixels fill each byte from its high bit. With 2 bits, pixel 1 is bits 5 to 4 of byte 0,
        // shifted by 8 - 2 - 2 = 4.
        return row[bit / 8] >> (8 - bits - bit % 8) & ((1 << bits) - 1);
    }

    public static void set(byte[] row, int x, int bits, int value) {
        if (bits == 16) {
            row[2 * x] = (byte) value;
            row[2 * x + 1] = (byte) (value >> 8);
            return;
        }
        int bit = x * bits;
        int shift = 8 - bits - bit % 8;
        int mask = ((1 << bits) - 1) << shift;
        // Only this pixel's bits change. Bits of the value wider than the pixel are masked off.
        row[bit / 8] = (byte) (row[bit / 8] & ~mask | (value << shift) & mask);
    }
}
