/*
 * Two-byte signed TIFF integer; sign extension makes 0xFFFF read as -1.
 */
package com.ixleza.imaging.codec.tiff;

public class SShort extends TiffInteger {
    private static final long serialVersionUID = 1L;

    public SShort(long value) {
        super(2, true, value);
    }
}
