package com.ixleza.imaging.codec.tiff;

/**
 * The values of a two-byte unsigned field, in file order.
 */
public class UShortArray extends TiffNumberArray<UShort> {
}
