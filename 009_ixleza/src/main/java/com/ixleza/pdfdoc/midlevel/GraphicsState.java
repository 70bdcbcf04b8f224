/*
 * Holds the text parameters, fill and stroke colours and text matrix left after a content stream;
 * the fields are package-private, so code in this package fills them and others read them through
 * the getters.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.geometry.PdfTransform;

/**
 * The text and colour state that a content stream leaves.
 */
public class GraphicsState {
    String fontName;
    double fontSize;
    double charSpacing;
    double wordSpacing;
    /**
     * Starts at 100, and both colours start as a single gray channel of 0.
     */
    double horizontalScaling = 100;
    double leading;
    double rise;
    int renderMode;
    double[] fillColor = { 0 };
    double[] strokeColor = { 0 };
    PdfTransform textMatrix = PdfTransform.identity();

    public GraphicsState() {
    }

    /**
     * Copies field by field, but the colour arrays and text matrix are shared with the source, so
     * changing an array in place shows in both states.
     */
    public GraphicsState(GraphicsState state) {
        fontName = state.fontName;
        fontSize = state.fontSize;
        charSpacing = state.charSpacing;
        wordSpacing = state.wordSpacing;
        horizontalScaling = state.horizontalScaling;
        leading = state.leading;
        rise = state.rise;
        renderMode = state.renderMode;
        fillColor = state.fillColor;
        strokeColor = state.strokeColor;
        textMatrix = state.textMatrix;
    }

    public final String getFontName() {
        return fontName;
    }

    public final double getFontSize() {
        return fontSize;
    }

    public final double getCharSpacing() {
        return charSpacing;
    }

    public final double getWordSpacing() {
        return wordSpacing;
    }

    public final double getHorizontalScaling() {
        return horizontalScaling;
    }

    public final double getLeading() {
        return leading;
    }

    public final double getRise() {
        return rise;
    }

    public final int getRenderMode() {
        return renderMode;
    }

    /**
     * The fill colour's channels: one for gray, three for RGB, four for CMYK.
     */
    public final double[] getFillColor() {
        return fillColor;
    }

    public final double[] getStrokeColor() {
        return strokeColor;
    }

    public final PdfTransform getTextMatrix() {
        return textMatrix;
    }
}
