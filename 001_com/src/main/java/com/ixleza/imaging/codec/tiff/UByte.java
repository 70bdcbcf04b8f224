package com.ixleza.imaging.codec.tiff;

/**
 * A one-byte unsigned TIFF value; -1 is stored as 255.
 */
public class UByte extends TiffInteger {
    private static final long serialVersionUID = 1L;

    public UByte(long value) {
        super(1, false, value);
    }
}
