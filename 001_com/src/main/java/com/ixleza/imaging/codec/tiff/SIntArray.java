/*
 * Holds the signed four-byte values TiffFile reads for type 9.
 */
package com.ixleza.imaging.codec.tiff;

public class SIntArray extends TiffNumberArray<SInt> {
}
