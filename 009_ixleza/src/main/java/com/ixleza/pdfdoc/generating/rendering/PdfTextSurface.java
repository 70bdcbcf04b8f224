package com.ixleza.pdfdoc.generating.rendering;

/**
 * Where a page's text is drawn.
 */
public abstract class PdfTextSurface {
    /**
     * Whether the text needs a Unicode font, having characters that a standard encoding lacks.
     */
    public abstract boolean textIsUnicode(String text);
}
