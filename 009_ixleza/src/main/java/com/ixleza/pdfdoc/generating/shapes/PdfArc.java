/*
 * Keeps an arc's centre, radius, angles, colour and line width and turns the arc into a path of
 * cubic Bézier curves. On render it strokes that path when the line width is positive and fills it
 * otherwise, between begin and end on the renderer's drawing surface.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfFillMethod;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * An arc of a circle, counter-clockwise from the start angle to the end angle (degrees), stroked; with no line
 * width, filled.
 */
public class PdfArc extends PdfShape {
    private final PdfPoint center;
    private final double radius;
    private final double startAngle;
    private final double endAngle;
    private final PdfColor color;
    private final double lineWidth;

    public PdfArc(PdfPoint center, double radius, double startAngle, double endAngle, PdfColor color,
            double lineWidth) {
        this.center = center;
        this.radius = radius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.color = color;
        this.lineWidth = lineWidth;
    }

    /**
     * The arc as curves, one for each quarter turn or less.
     */
    public final List<PdfPathOperation> getPathOperations() {
        // Brings a zero or negative sweep into (0, 360]: equal angles give a full circle, and 270
        // to 90 gives 180. A sweep above 360 is left as it is, so 0 to 450 makes five parts.
        double sweep = endAngle - startAngle;
        while (sweep <= 0) {
            sweep += 360;
        }
        // Splits the sweep into parts of at most 90 degrees. k is the control-arm length
        // 4/3·tan(step/4)·r: a full circle gives 4 parts, step π/2 and k ≈ 0.5523·r.
        int parts = (int) Math.ceil(sweep / 90);
        double step = Math.toRadians(sweep / parts);
        double k = 4.0 / 3 * Math.tan(step / 4) * radius;
        List<PdfPathOperation> ops = new ArrayList<PdfPathOperation>();
        double a = Math.toRadians(startAngle);
        ops.add(PdfPathOperation.moveTo(point(a, 0, 0)));
        for (int i = 0; i < parts; i++) {
            double b = a + step;
            // Each control point moves from its end point by k along the tangent: forward at a and
            // backward at b.
            ops.add(PdfPathOperation.curveTo(point(a, -k * Math.sin(a), k * Math.cos(a)),
                    point(b, k * Math.sin(b), -k * Math.cos(b)), point(b, 0, 0)));
            a = b;
        }
        // Only a full turn is closed.
        if (sweep >= 360) {
            ops.add(PdfPathOperation.close());
        }
        return ops;
    }

    private PdfPoint point(double angle, double dx, double dy) {
        return new PdfPoint(center.getX() + radius * Math.cos(angle) + dx, center.getY() + radius * Math.sin(angle) + dy);
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        PdfDrawingSurface surface = renderer.getDrawingSurface();
        surface.begin();
        surface.addPath(getPathOperations());
        if (lineWidth > 0) {
            surface.stroke(new PdfLineStyle(lineWidth), color);
        } else {
            surface.fill(PdfFillMethod.NON_ZERO_WINDING, color);
        }
        surface.end();
    }
}
