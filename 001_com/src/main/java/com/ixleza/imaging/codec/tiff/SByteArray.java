package com.ixleza.imaging.codec.tiff;

/** The bytes of a TIFF SBYTE field. */
public class SByteArray extends UByteArray {

    /**
     * Keeps the array as passed; writers must test for SByteArray before UByteArray.
     */
    public SByteArray(byte[] bytes) {
        super(bytes);
    }
}
