package com.ixleza.imaging.imageprocessing;

/** Copies the part of a source row that a command keeps into a row of the new image. */
abstract class ScanlineTransform {
    /**
     * Fills destination from source. The caller owns and sizes both rows.
     */
    abstract void transform(byte[] source, byte[] destination);
}
