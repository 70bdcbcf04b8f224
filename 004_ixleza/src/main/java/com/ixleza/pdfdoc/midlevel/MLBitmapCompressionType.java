package com.ixleza.pdfdoc.midlevel;

/**
 * The compressions of a mid-level bitmap
 */
public enum MLBitmapCompressionType
{
    /**
     * Names must match PdfImageCompressionType, which maps to these by name.
     */
    NONE, FLATE, JPEG, JPEG2000, CCITT_GROUP4
}
