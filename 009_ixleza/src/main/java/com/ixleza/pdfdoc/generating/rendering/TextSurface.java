/*
 * Draws a page's text through its page renderer, testing the text against WinAnsiEncoding and
 * sending it as windows-1252 bytes.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.nio.charset.Charset;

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
            // Any character whose Adobe glyph name WinAnsiEncoding lacks makes the text Unicode,
            // and empty text returns false.
            if (!WinAnsiEncoding.INSTANCE.contains(GlyphList.getAdobeGlyphList().codePointToName(text.charAt(i)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showText(String fontName, double fontSize, PdfPoint location, String text) {
        // The page must be a ResourcePageRenderer, or the cast throws ClassCastException.
        ResourcePageRenderer renderer = (ResourcePageRenderer) page;
        // String.getBytes puts the charset's replacement byte in place of any character that
        // windows-1252 cannot encode.
        renderer.getGraphics().textLine(renderer.referToFont(fontName, false), fontSize, location.getX(),
                location.getY(), text.getBytes(Charset.forName("windows-1252")));
    }
}
