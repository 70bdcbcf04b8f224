/*
 * Holds the eight-byte float values TiffFile reads for type 12.
 */
package com.ixleza.imaging.codec.tiff;

public class DoubleFArray extends TiffNumberArray<DoubleF> {
}
