package com.ixleza.pdfdoc.generating.color;

/**
 * A colour for use in PDF documents.
 */
public interface PdfColor {
    /**
     * The name of the colour space resource the colour is in, or null for a device colour space.
     */
    String getColorSpaceResourceName();
}
