/*
 * Names the stream filters; nameString gives each constant's PDF name, such as FlateDecode for
 * FLATE_DECODE, rather than its Java name.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The stream filters.
 */
public enum FilterNames {
    FLATE_DECODE("FlateDecode"), DCT_DECODE("DCTDecode"), CCITT_FAX_DECODE("CCITTFaxDecode"),
    RUN_LENGTH_DECODE("RunLengthDecode"), LZW_DECODE("LZWDecode"), JBIG2_DECODE("JBIG2Decode"),
    JPX_DECODE("JPXDecode");

    private final String name;

    FilterNames(String name) {
        this.name = name;
    }

    public final String nameString() {
        return name;
    }
}
