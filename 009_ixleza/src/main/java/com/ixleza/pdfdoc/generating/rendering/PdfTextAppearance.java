/*
 * Holds the text state for drawing text: font name and size, character and word spacing,
 * horizontal scaling, leading, rise, render mode, fill and stroke colours and a text matrix. Each
 * is-default check compares a field with its initial value, and toDAString writes the appearance
 * out as a default appearance string.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.midlevelextensions.AppearanceRenderer;
import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.io.Serializable;

/**
 * The font, spacing, colours and matrix with which text is drawn.
 */
public class PdfTextAppearance implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fontName;
    private double fontSize;
    private double characterSpacing;
    private double wordSpacing;
    /**
     * Starts at 100 percent, meaning no horizontal stretching, which is what
     * isHorizontalScalingDefault tests for.
     */
    private double horizontalScaling = 100;
    private double leading;
    private double rise;
    /**
     * The render mode starts as FILL and the matrix as the identity, so a fresh appearance draws
     * plain filled text.
     */
    private PdfTextRenderMode renderMode = PdfTextRenderMode.FILL;
    private PdfColor fillColor;
    private PdfColor strokeColor;
    private PdfTransform matrix = PdfTransform.identity();

    public PdfTextAppearance() {
    }

    /**
     * Sets only the font name and size, so every other field keeps its initial value; the
     * no-argument constructor leaves the font name null and the size 0.
     */
    public PdfTextAppearance(String fontName, double fontSize) {
        this.fontName = fontName;
        this.fontSize = fontSize;
    }

    public final String getFontName() {
        return fontName;
    }

    public final void setFontName(String value) {
        fontName = value;
    }

    public final double getFontSize() {
        return fontSize;
    }

    public final void setFontSize(double value) {
        fontSize = value;
    }

    public final double getCharacterSpacing() {
        return characterSpacing;
    }

    public final void setCharacterSpacing(double value) {
        characterSpacing = value;
    }

    /**
     * The is-default checks use exact equality, so a spacing of 0.0 counts as default but a
     * computed 1e-12 does not.
     */
    public final boolean isCharacterSpacingDefault() {
        return characterSpacing == 0;
    }

    public final double getWordSpacing() {
        return wordSpacing;
    }

    public final void setWordSpacing(double value) {
        wordSpacing = value;
    }

    public final boolean isWordSpacingDefault() {
        return wordSpacing == 0;
    }

    /**
     * The horizontal scaling, in percent.
     */
    public final double getHorizontalScaling() {
        return horizontalScaling;
    }

    public final void setHorizontalScaling(double value) {
        horizontalScaling = value;
    }

    public final boolean isHorizontalScalingDefault() {
        return horizontalScaling == 100;
    }

    public final double getLeading() {
        return leading;
    }

    public final void setLeading(double value) {
        leading = value;
    }

    public final boolean isLeadingDefault() {
        return leading == 0;
    }

    public final double getRise() {
        return rise;
    }

    public final void setRise(double value) {
        rise = value;
    }

    public final boolean isRiseDefault() {
        return rise == 0;
    }

    public final PdfTextRenderMode getRenderMode() {
        return renderMode;
    }

    public final void setRenderMode(PdfTextRenderMode value) {
        renderMode = value;
    }

    public final boolean isRenderModeDefault() {
        return renderMode == PdfTextRenderMode.FILL;
    }

    public final PdfColor getFillColor() {
        return fillColor;
    }

    public final void setFillColor(PdfColor value) {
        fillColor = value;
    }

    /**
     * A null fill colour means none was set, so needsFillColor is false only in that case;
     * needsStrokeColor works the same way for the stroke colour.
     */
    public final boolean needsFillColor() {
        return fillColor != null;
    }

    public final PdfColor getStrokeColor() {
        return strokeColor;
    }

    public final void setStrokeColor(PdfColor value) {
        strokeColor = value;
    }

    public final boolean needsStrokeColor() {
        return strokeColor != null;
    }

    public final PdfTransform getMatrix() {
        return matrix;
    }

    public final void setMatrix(PdfTransform value) {
        matrix = value;
    }

    /**
     * The default appearance (DA) string of the appearance, its font named by the resource name.
     */
    public String toDAString(final String fontResourceName) {
        // The mapper returns fontResourceName whatever name it is asked to map, so the string
        // names the font by that resource name rather than by fontName.
        return AppearanceRenderer.toDAString(this, new StringMappingFunc() {
            @Override
            public String map(String value) {
                return fontResourceName;
            }
        });
    }
}
