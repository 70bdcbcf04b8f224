package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResourceManager;

import java.io.IOException;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * The fonts of a document, by their global names.
 */
public class PdfFontManager extends PdfResourceManager<PdfFontResource> {
    /**
     * Adds one of the standard fonts, by its name, unless it is there.
     *
     * @return the font's global name
     */
    public String addFromFontName(String fontName) throws IOException {
        // The font name is also its global name, so adding a font again keeps the first resource.
        if (!contains(fontName)) {
            // A name outside the standard fonts, or one without metrics, throws IOException and
            // adds nothing.
            FontMetrics metrics = Standard14Fonts.containsName(fontName) ? Standard14Fonts.getAFM(fontName) : null;
            if (metrics == null) {
                throw new IOException("not a standard font: " + fontName);
            }
            add(fontName, new PdfFontResource(metrics));
        }
        return fontName;
    }
}
