package com.ixleza.imaging.codec.pdf;

/**
 * The compression of a PDF image's data.
 */
public enum PdfCompression {
    /**
     * JPX is the only compression that PdfEncoder holds needs more than PDF 1.4.
     */
    NONE,
    CCITT_GROUP_4,
    RUN_LENGTH,
    LZW,
    FLATE,
    JBIG2,
    DCT,
    JPX
}
