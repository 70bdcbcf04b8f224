/*
 * Signed TIFF rational, built by TiffFile from two four-byte ints, numerator first.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.metadata.Rational;

public class SRat extends TiffRational {
    private static final long serialVersionUID = 1L;

    public SRat(Rational value) {
        super(value);
    }
}
