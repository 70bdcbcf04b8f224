package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.geometry.PdfPoint;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;

/**
 * The measures of a font, in thousandths of its size.
 */
public class PdfFontMetrics {
    private final FontMetrics afm;

    PdfFontMetrics(FontMetrics afm) {
        this.afm = afm;
    }

    public final double getAscent() {
        return afm.getAscender();
    }

    /**
     * The descent, below the baseline, so negative.
     */
    public final double getDescent() {
        return afm.getDescender();
    }

    /**
     * The gap between lines that the font's box leaves beyond its ascent and descent.
     */
    public final double getLeading() {
        // Example: box height 1200, ascent 718, descent -207 gives 1200 - 925 = 275. It is never
        // below 0.
        return Math.max(0, afm.getFontBBox().getHeight() - (getAscent() - getDescent()));
    }

    public double getLineSpacing(double fontSize) {
        // Example at size 10 with the numbers above: (275 + 925) * 10 / 1000 = 12.
        return (getLeading() + getAscent() - getDescent()) * fontSize / 1000;
    }

    /**
     * The width of the text and the height of a line at the size.
     */
    public PdfPoint measureText(double fontSize, String text) {
        double width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Widths are summed in font units, then scaled; three glyphs of width 500 at size 12
            // give 18.
            String glyph = GlyphList.getAdobeGlyphList().codePointToName(text.charAt(i));
            width += afm.getCharacterWidth(glyph);
        }
        // The height is ascent to descent only, without leading.
        return new PdfPoint(width * fontSize / 1000, (getAscent() - getDescent()) * fontSize / 1000);
    }
}
