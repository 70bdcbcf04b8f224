package com.ixleza.imaging.codec.tiff;

/** The byte order of a TIFF file: PC is little-endian ("II"), MAC big-endian ("MM"). */
public enum TiffByteOrder {
    /**
     * TiffFile reads and writes little-endian unless the order is MAC.
     */
    PC,
    MAC
}
