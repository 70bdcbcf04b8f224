/*
 * Holds the four-byte float values TiffFile reads for type 11.
 */
package com.ixleza.imaging.codec.tiff;

public class SingleFArray extends TiffNumberArray<SingleF> {
}
