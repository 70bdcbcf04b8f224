/*
 * Eight-byte TIFF floating-point value, kept at full double precision.
 */
package com.ixleza.imaging.codec.tiff;

public class DoubleF extends TiffFloat {
    private static final long serialVersionUID = 1L;

    public DoubleF(double value) {
        super(8, value);
    }
}
