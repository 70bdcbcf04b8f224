package com.ixleza.imaging.codec;

/** BMP compression: none, or run-length encoding (RLE8 for 8-bit images, RLE4 for 4-bit ones). */
public enum BmpCompression {
    NONE,
    RLE
}
