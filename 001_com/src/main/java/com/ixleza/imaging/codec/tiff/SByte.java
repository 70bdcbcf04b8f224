/*
 * One-byte signed TIFF integer; sign-extended, so 0xFF reads as -1.
 */
package com.ixleza.imaging.codec.tiff;

public class SByte extends TiffInteger {
    private static final long serialVersionUID = 1L;

    public SByte(long value) {
        super(1, true, value);
    }
}
