/*
 * Holds a standard font's metrics and its base font name, both taken from its AFM data, and builds
 * from them a Type 1 font dictionary with WinAnsiEncoding.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;
import com.ixleza.pdfdoc.midlevel.FieldParent;
import com.ixleza.pdfdoc.midlevel.PdfName;

import org.apache.fontbox.afm.FontMetrics;

/**
 * A standard font held as a document resource: its metrics and its font dictionary.
 */
public class PdfFontResource extends PdfResource {
    private final PdfFontMetrics metrics;
    private final String baseFont;
    /**
     * Not final, because it is filled on the first call to getFontDictionary.
     */
    private FieldParent fontDictionary;

    public PdfFontResource(FontMetrics afm) {
        metrics = new PdfFontMetrics(afm);
        baseFont = afm.getFontName();
    }

    public final PdfFontMetrics getMetrics() {
        return metrics;
    }

    /**
     * The Type 1 font dictionary, made once.
     */
    public final FieldParent getFontDictionary() {
        // Built on the first call and reused afterwards, so every local font manager that maps
        // this font stores the same dictionary object.
        if (fontDictionary == null) {
            fontDictionary = new FieldParent();
            fontDictionary.getExtraEntries().put("Type", new PdfName("Font"));
            fontDictionary.getExtraEntries().put("Subtype", new PdfName("Type1"));
            fontDictionary.getExtraEntries().put("BaseFont", new PdfName(baseFont));
            fontDictionary.getExtraEntries().put("Encoding", new PdfName("WinAnsiEncoding"));
        }
        return fontDictionary;
    }
}
