/*
 * Turns each 16-bit little-endian pixel of a row into three BGR bytes, scaling each masked field
 * to 0..255; the masks are in red, green, blue order.
 */
package com.ixleza.imaging.codec;

/** Expands 16-bit little-endian pixels (5-5-5 RGB unless other masks are given) to 24-bit BGR. */
class Scanline16Reader extends ScanlineReader {
    private static final int[] RGB555 = { 0x7c00, 0x03e0, 0x001f };

    Scanline16Reader(int[] masks) {
        super(masks == null ? RGB555 : masks);
    }

    @Override
    void readScanline(byte[] source, byte[] destination, int width) {
        for (int x = 0; x < width; x++) {
            // The low byte comes first, so bytes 1F 7C give 0x7C1F.
            int pixel = (source[2 * x] & 0xff) | (source[2 * x + 1] & 0xff) << 8;
            for (int c = 0; c < 3; c++) {
                // masks[0], red, goes to byte 2 and masks[2], blue, to byte 0.
                destination[3 * x + 2 - c] = scale(pixel, masks[c]);
            }
        }
    }

    private static byte scale(int pixel, int mask) {
        int shift = Integer.numberOfTrailingZeros(mask);
        int max = mask >>> shift;
        // Rounds to the nearest value: a 5-bit field of 16 gives (16 × 255 + 15) / 31 = 132.
        return (byte) ((((pixel & mask) >>> shift) * 255 + max / 2) / max);
    }
}
