/*
 * Holds the signed rationals TiffFile reads for fields of type 10.
 */
package com.ixleza.imaging.codec.tiff;

public class SRatArray extends TiffNumberArray<SRat> {
}
