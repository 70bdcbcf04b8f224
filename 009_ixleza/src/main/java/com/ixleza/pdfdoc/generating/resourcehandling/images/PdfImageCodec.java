package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * The compression an image's data is stored with.
 */
public enum PdfImageCodec {
    /**
     * PdfImageCompression.fromImage tries these in this order; NONE has no filter.
     */
    NONE, FLATE, LZW, RUN_LENGTH, DCT, CCITT_GROUP_4, JBIG2, JPX
}
