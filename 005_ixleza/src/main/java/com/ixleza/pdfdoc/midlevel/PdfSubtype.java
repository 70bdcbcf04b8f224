package com.ixleza.pdfdoc.midlevel;

/**
 * The Subtype names of the XObjects.
 */
public enum PdfSubtype {
    /**
     * The only subtype, so every XObject written here is an image.
     */
    IMAGE
}
