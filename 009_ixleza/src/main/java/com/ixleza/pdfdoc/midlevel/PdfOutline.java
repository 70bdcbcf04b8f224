package com.ixleza.pdfdoc.midlevel;

/**
 * The document outline, the root of the bookmarks.
 */
public class PdfOutline extends PdfOutlineNode {
    /**
     * Flags 12 are OPTIONAL plus NAME, so Type is written as a name.
     */
    @PdfProperty(flags = 12)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.OUTLINES;
    }
}
