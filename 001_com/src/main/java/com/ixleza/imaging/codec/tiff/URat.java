package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.metadata.Rational;

/**
 * A TIFF rational of the unsigned type, eight bytes in all.
 */
public class URat extends TiffRational {
    private static final long serialVersionUID = 1L;

    public URat(Rational value) {
        super(value);
    }
}
