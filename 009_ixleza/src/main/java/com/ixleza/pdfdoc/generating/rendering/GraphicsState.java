/*
 * Holds the fill and stroke colours, line style, transformation matrix and local font name last
 * written, and the copy constructor takes a snapshot of one state to start another.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.ChannelColor;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

/**
 * What a page renderer has set in the content so far, so that it writes only changes.
 */
public class GraphicsState {
    private ChannelColor fillColor;
    private ChannelColor strokeColor;
    private final PdfLineStyle lineStyle;
    private final PdfTransform ctm;
    private String localFontName;

    public GraphicsState() {
        // Both colours start as gray level 0 in the device gray space, and the stroke colour is
        // the same object as the fill colour.
        fillColor = new ChannelColor(ColorSpaceType.DEVICE_GRAY, null, new double[] { 0 });
        strokeColor = fillColor;
        lineStyle = PdfLineStyle.getDefault();
        ctm = PdfTransform.identity();
    }

    /**
     * Builds new line style and matrix objects from the original's, while the colours and font
     * name stay shared references; the line style and matrix have no setters, so they are changed
     * through the objects their getters return.
     */
    public GraphicsState(GraphicsState state) {
        fillColor = state.fillColor;
        strokeColor = state.strokeColor;
        lineStyle = new PdfLineStyle(state.lineStyle);
        ctm = new PdfTransform(state.ctm);
        localFontName = state.localFontName;
    }

    public final ChannelColor getFillColor() {
        return fillColor;
    }

    public final void setFillColor(ChannelColor value) {
        fillColor = value;
    }

    public final ChannelColor getStrokeColor() {
        return strokeColor;
    }

    public final void setStrokeColor(ChannelColor value) {
        strokeColor = value;
    }

    public final PdfLineStyle getLineStyle() {
        return lineStyle;
    }

    /**
     * The current transformation matrix.
     */
    public final PdfTransform getCTM() {
        return ctm;
    }

    public final String getLocalFontName() {
        return localFontName;
    }

    public final void setLocalFontName(String value) {
        localFontName = value;
    }
}
