package com.ixleza.imaging.codec.tiff;

/**
 * The values of a four-byte unsigned field; copyData writes offsets as these.
 */
public class UIntArray extends TiffNumberArray<UInt> {
}
