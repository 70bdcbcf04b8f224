package com.ixleza.imaging.codec;

/** Turns a row as a file holds it into a row of the decoded image. */
abstract class ScanlineReader {
    /** The channel bit masks (red, green, blue) of the file's pixels, or null for the defaults. */
    final int[] masks;

    ScanlineReader(int[] masks) {
        this.masks = masks;
    }

    /**
     * Converts the first width pixels of source into destination, one whole row each.
     */
    abstract void readScanline(byte[] source, byte[] destination, int width);
}
