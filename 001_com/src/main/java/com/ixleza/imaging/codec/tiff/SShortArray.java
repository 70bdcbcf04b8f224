/*
 * Holds the signed two-byte values TiffFile reads for type 8.
 */
package com.ixleza.imaging.codec.tiff;

public class SShortArray extends TiffNumberArray<SShort> {
}
