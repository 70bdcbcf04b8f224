/*
 * Copies count bytes of each scanline, starting at the source offset, to the start of the
 * destination row.
 */
package com.ixleza.imaging.imageprocessing;

/** Copies count bytes from the byte offset. */
class ByteAlignedTransform extends ScanlineTransform {
    private final int offset;
    private final int count;

    ByteAlignedTransform(ImageCommand command, int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    void transform(byte[] source, byte[] destination) {
        // Throws IndexOutOfBoundsException when either row is too short for the run.
        System.arraycopy(source, offset, destination, 0, count);
    }
}
