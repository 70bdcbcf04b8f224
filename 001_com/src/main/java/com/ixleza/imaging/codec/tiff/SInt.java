/*
 * Four-byte signed TIFF integer, sign-extended from its low 32 bits.
 */
package com.ixleza.imaging.codec.tiff;

public class SInt extends TiffInteger {
    private static final long serialVersionUID = 1L;

    public SInt(long value) {
        super(4, true, value);
    }
}
