package com.ixleza.imaging.codec.tiff;

/**
 * The values of an unsigned rational field, in file order.
 */
public class URatArray extends TiffNumberArray<URat> {
}
