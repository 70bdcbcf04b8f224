package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * A line of text in a font of the document's resources, from a point on its baseline.
 */
public class PdfTextLine extends PdfShape {
    private final String fontName;
    private final double fontSize;
    private final String text;
    private final PdfPoint location;

    public PdfTextLine(String fontName, double fontSize, String text, PdfPoint location) {
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.text = text;
        this.location = location;
    }

    public final String getText() {
        return text;
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        // Drawn on the text surface from the given baseline point; nothing is measured or wrapped
        // here.
        renderer.getTextSurface().showText(fontName, fontSize, location, text);
    }
}
