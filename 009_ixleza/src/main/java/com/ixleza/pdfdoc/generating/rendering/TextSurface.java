package com.ixleza.pdfdoc.generating.rendering;

import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * The text surface of a page renderer.
 */
class TextSurface extends PdfTextSurface {
    final PdfPageRenderer page;

    TextSurface(PdfPageRenderer page) {
        this.page = page;
    }

    @Override
    public boolean textIsUnicode(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!WinAnsiEncoding.INSTANCE.contains(GlyphList.getAdobeGlyphList().codePointToName(text.charAt(i)))) {
                return true;
            }
        }
        return false;
    }
}
