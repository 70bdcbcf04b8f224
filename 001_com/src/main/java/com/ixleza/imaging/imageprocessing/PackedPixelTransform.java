/*
 * Copies a run of packed pixels from any pixel position in a source row to the start of a
 * destination row. It works one sample at a time through PackedSamples, so no byte alignment is
 * needed.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.internals.PackedSamples;

/** Copies width 1-bit pixels from pixel x, which need not start a byte. */
class PackedPixelTransform extends ScanlineTransform {
    private final int x;
    private final int width;
    private final int bits;

    /**
     * Fixes the pixel depth at one bit.
     */
    PackedPixelTransform(ImageCommand command, int x, int width) {
        this(x, width, 1);
    }

    PackedPixelTransform(int x, int width, int bits) {
        this.x = x;
        this.width = width;
        this.bits = bits;
    }

    @Override
    void transform(byte[] source, byte[] destination) {
        for (int i = 0; i < width; i++) {
            // Destination pixel i takes source pixel x + i. For example, x = 3 at one bit reads
            // bit 3 of byte 0 into bit 0 of byte 0.
            PackedSamples.set(destination, i, bits, PackedSamples.get(source, x + i, bits));
        }
    }
}
