/*
 * Describes an ellipse annotation: a fill brush, an outline pen, and a shadow brush with an
 * offset, on top of the base geometry. The fill starts as a color with all four components zero,
 * the outline as color (0, 0, 0) with width 1, and the shadow and its offset as null.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;

import java.awt.geom.Point2D;

/**
 * An ellipse filling its bounds, with a fill, an outline and an optional shadow.
 */
public class EllipseData extends AnnotationData {
    private AnnotationBrush fill = new AnnotationBrush(new Color(0, 0, 0, 0));
    private AnnotationPen outline = new AnnotationPen(new Color(0, 0, 0), 1.0f);
    private AnnotationBrush shadow;
    private Point2D.Double shadowOffset;

    public AnnotationBrush getFill() {
        return fill;
    }

    public void setFill(AnnotationBrush fill) {
        this.fill = fill;
    }

    public AnnotationPen getOutline() {
        return outline;
    }

    public void setOutline(AnnotationPen outline) {
        this.outline = outline;
    }

    public AnnotationBrush getShadow() {
        return shadow;
    }

    public void setShadow(AnnotationBrush shadow) {
        this.shadow = shadow;
    }

    public Point2D.Double getShadowOffset() {
        return shadowOffset;
    }

    public void setShadowOffset(Point2D.Double shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    @Override
    public EllipseData clone() {
        EllipseData clone = (EllipseData) super.clone();
        // clone expects fill and outline to be non-null; the shadow is optional and is copied only
        // when set.
        clone.fill = fill.clone();
        clone.outline = outline.clone();
        if (shadow != null)
            clone.shadow = shadow.clone();
        return clone;
    }
}
