package com.ixleza.imaging.codec;

/** Copies rows whose layout is already the image's (indexed, 24-bit and 32-bit BGR). */
class Scanline24Reader extends ScanlineReader {

    Scanline24Reader(int[] masks) {
        super(masks);
    }

    @Override
    void readScanline(byte[] source, byte[] destination, int width) {
        // The width argument plays no part here; the copy is left to BmpEncoder.copyInto.
        BmpEncoder.copyInto(source, destination);
    }
}
