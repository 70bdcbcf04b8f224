package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfQuadrilateralCollection;

/**
 * What the annotations that cover regions of a page share.
 */
public class TextMarkupAnnotation {
    /**
     * The bounds grown to hold the corners of the regions.
     */
    public static PdfBounds expandBounds(PdfBounds bounds, PdfQuadrilateralCollection regions) {
        double left = bounds.getLeft();
        double bottom = bounds.getBottom();
        double right = bounds.getRight();
        double top = bounds.getTop();
        // Starts from the given edges, so the result never shrinks; with no regions it keeps the
        // edges of the given bounds.
        for (PdfPoint[] quad : regions) {
            for (PdfPoint p : quad) {
                left = Math.min(left, p.getX());
                bottom = Math.min(bottom, p.getY());
                right = Math.max(right, p.getX());
                top = Math.max(top, p.getY());
            }
        }
        // The last two arguments are extents: left 10 and right 50 give a width of 40.
        return new PdfBounds(left, bottom, right - left, top - bottom);
    }
}
