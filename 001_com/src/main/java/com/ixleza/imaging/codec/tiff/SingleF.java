/*
 * Four-byte TIFF float; TiffFloat rounds each stored value to float precision.
 */
package com.ixleza.imaging.codec.tiff;

public class SingleF extends TiffFloat {
    private static final long serialVersionUID = 1L;

    public SingleF(float value) {
        super(4, value);
    }
}
