/*
 * Builds a vector path by appending move, line, curve and close operations to one list, then
 * paints it filled with its colour. getBounds scans every point of every operation for the
 * extremes. render hands the whole list to the page's drawing surface between begin and end.
 * getPathOperations returns the list itself, so operations added through it are rendered too.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfFillMethod;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A vector path: the operations that draw it, filled with its colour.
 */
public class PdfPath extends PdfShape {
    private final ArrayList<PdfPathOperation> pathOperations = new ArrayList<PdfPathOperation>();
    /**
     * Left null by the no-argument constructor, and render passes it to fill as it is.
     */
    private PdfColor fillColor;

    public PdfPath() {
    }

    public PdfPath(PdfColor fillColor) {
        this.fillColor = fillColor;
    }

    public final List<PdfPathOperation> getPathOperations() {
        return pathOperations;
    }

    public void moveTo(double x, double y) {
        pathOperations.add(PdfPathOperation.moveTo(x, y));
    }

    public void lineTo(double x, double y) {
        pathOperations.add(PdfPathOperation.lineTo(x, y));
    }

    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        pathOperations.add(PdfPathOperation.curveTo(new PdfPoint(x1, y1), new PdfPoint(x2, y2), new PdfPoint(x3, y3)));
    }

    public void close() {
        pathOperations.add(PdfPathOperation.close());
    }

    /**
     * The smallest rectangle that holds the points of the path.
     */
    public PdfBounds getBounds() {
        // The extremes start at opposite ends of the double range, so the first point sets all
        // four.
        double left = Double.MAX_VALUE, bottom = Double.MAX_VALUE, right = -Double.MAX_VALUE, top = -Double.MAX_VALUE;
        for (PdfPathOperation op : pathOperations) {
            for (PdfPoint p : op.getPoints()) {
                left = Math.min(left, p.getX());
                bottom = Math.min(bottom, p.getY());
                right = Math.max(right, p.getX());
                top = Math.max(top, p.getY());
            }
        }
        // With no points, left stays above right and the shared empty bounds come back. Points
        // (1,2) and (4,7) give left 1, bottom 2, width 3 and height 5. Curve control points count
        // too, so a curve's box can be larger than the curve.
        return left > right ? PdfBounds.empty() : new PdfBounds(left, bottom, right - left, top - bottom);
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        PdfDrawingSurface surface = renderer.getDrawingSurface();
        surface.begin();
        surface.addPath(pathOperations);
        // The path is filled by the non-zero winding rule and is never stroked.
        surface.fill(PdfFillMethod.NON_ZERO_WINDING, fillColor);
        surface.end();
    }
}
