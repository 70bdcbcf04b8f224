package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * A circle, filled, or stroked with a line of the width given.
 */
public class PdfCircle extends PdfArc {
    public PdfCircle(PdfPoint center, double radius, PdfColor fillColor) {
        // Line width 0 makes it filled. A 360-degree sweep gives four quarter curves and a closed
        // path.
        super(center, radius, 0, 360, fillColor, 0);
    }

    public PdfCircle(PdfPoint center, double radius, PdfColor strokeColor, double lineWidth) {
        super(center, radius, 0, 360, strokeColor, lineWidth);
    }
}
