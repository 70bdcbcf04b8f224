package com.ixleza.imaging.codec.tiff;

/**
 * A four-byte unsigned TIFF value; -1 is stored as 4294967295.
 */
public class UInt extends TiffInteger {
    private static final long serialVersionUID = 1L;

    public UInt(long value) {
        super(4, false, value);
    }
}
