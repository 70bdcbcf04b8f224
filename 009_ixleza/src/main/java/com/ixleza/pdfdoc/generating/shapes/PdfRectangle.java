/*
 * Paints one rectangle on the drawing surface. With clip off it fills the bounds with the fill
 * colour. With clip on it makes the rectangle the clipping path instead and paints nothing. Clip
 * is false until setClip changes it, and it can change between renders.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfFillMethod;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.geometry.PdfBounds;

/**
 * A filled rectangle, or one that clips what is drawn after it.
 */
public class PdfRectangle extends PdfShape {
    private final PdfBounds bounds;
    private final PdfColor fillColor;
    private boolean clip;

    public PdfRectangle(PdfBounds bounds, PdfColor fillColor) {
        this.bounds = bounds;
        this.fillColor = fillColor;
    }

    public final PdfBounds getBounds() {
        return bounds;
    }

    public final PdfColor getFillColor() {
        return fillColor;
    }

    public final boolean getClip() {
        return clip;
    }

    public final void setClip(boolean value) {
        clip = value;
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        PdfDrawingSurface surface = renderer.getDrawingSurface();
        surface.begin();
        surface.addRect(bounds);
        if (clip) {
            // The fill colour is not used here. For a single rectangle the non-zero rule covers
            // the same area as even-odd.
            surface.clip(PdfFillMethod.NON_ZERO_WINDING);
        } else {
            surface.fill(PdfFillMethod.NON_ZERO_WINDING, fillColor);
        }
        surface.end();
    }
}
