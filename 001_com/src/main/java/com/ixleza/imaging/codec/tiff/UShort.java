package com.ixleza.imaging.codec.tiff;

/**
 * A two-byte unsigned TIFF value; -1 is stored as 65535.
 */
public class UShort extends TiffInteger {
    private static final long serialVersionUID = 1L;

    public UShort(long value) {
        super(2, false, value);
    }
}
