package com.ixleza.ocr.pdftranslator;

import com.ixleza.pdfdoc.midlevel.MLBitmapCompressionType;

/**
 * The compressions of a page image in the PDF
 */
public enum PdfImageCompressionType
{
    NONE, FLATE, JPEG, JPEG2000, CCITT_GROUP4;

    /**
     * Maps by constant name, so MLBitmapCompressionType needs the same names, or valueOf throws.
     */
    MLBitmapCompressionType toMLBitmapCompressionType()
    {
        return MLBitmapCompressionType.valueOf(name());
    }
}
