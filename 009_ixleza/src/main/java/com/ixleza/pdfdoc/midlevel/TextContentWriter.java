/*
 * Adds text operators with their operands to the display list inherited from ContentGraphics;
 * beginText and endText bracket a text object, and the other methods each add one operator.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.generating.color.ChannelColor;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.geometry.PdfTransform;

/**
 * Writes the text operators of a content stream.
 */
public class TextContentWriter extends ContentGraphics {
    public void beginText() {
        getDisplayList().add("BT");
    }

    public void endText() {
        getDisplayList().add("ET");
    }

    public void setCharSpacing(double value) {
        // Spacing, scaling, leading, rise and font size are written with the font precision; the
        // rendering mode is a whole number, written with precision 0.
        numbers("Tc", getFontPrecision(), value);
    }

    public void setWordSpacing(double value) {
        numbers("Tw", getFontPrecision(), value);
    }

    public void setTextHorizontalScalePercentage(double value) {
        numbers("Tz", getFontPrecision(), value);
    }

    public void setTextLeading(double value) {
        numbers("TL", getFontPrecision(), value);
    }

    public void setTextRise(double value) {
        numbers("Ts", getFontPrecision(), value);
    }

    public void setTextRenderingMode(int mode) {
        numbers("Tr", 0, mode);
    }

    public void setFont(String resourceName, double size) {
        getDisplayList().add("Tf", new PdfName(resourceName), number(size, getFontPrecision()));
    }

    public void setColor(PdfColor color) {
        // Only channel colors are accepted: any other PdfColor fails the cast with
        // ClassCastException.
        setColor(((ChannelColor) color).getChannels());
    }

    public void setStrokeColor(PdfColor color) {
        setStrokeColor(((ChannelColor) color).getChannels());
    }

    /**
     * Sets the text matrix.
     */
    @Override
    public void transform(PdfTransform transform) {
        // Tm replaces the text matrix rather than concatenating with the current transformation.
        matrix("Tm", transform);
    }
}
