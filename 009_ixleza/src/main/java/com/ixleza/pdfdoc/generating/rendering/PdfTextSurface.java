package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * Where a page's text is drawn.
 */
public abstract class PdfTextSurface {
    /**
     * Whether the text needs a Unicode font, having characters that a standard encoding lacks.
     */
    public abstract boolean textIsUnicode(String text);

    /**
     * Shows a line of text in a font of the document's resources, from a point on its baseline.
     */
    public abstract void showText(String fontName, double fontSize, PdfPoint location, String text);
}
