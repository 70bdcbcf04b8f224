/*
 * Describes one straight line, drawn with an outline pen from a start point to an end point, both
 * of which start at the origin.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;

import java.awt.geom.Point2D;

/**
 * A straight line; its points are relative to the location.
 */
public class LineData extends AnnotationData {
    private AnnotationPen outline = new AnnotationPen(new Color(0, 0, 0), 1.0f);
    private Point2D.Double startPoint = new Point2D.Double();
    private Point2D.Double endPoint = new Point2D.Double();

    public AnnotationPen getOutline() {
        return outline;
    }

    public void setOutline(AnnotationPen outline) {
        this.outline = outline;
    }

    public Point2D.Double getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point2D.Double startPoint) {
        // The point setters keep the given objects themselves, not copies, unlike setLocation in
        // the base class.
        this.startPoint = startPoint;
    }

    public Point2D.Double getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Point2D.Double endPoint) {
        this.endPoint = endPoint;
    }

    @Override
    public LineData clone() {
        LineData clone = (LineData) super.clone();
        clone.outline = outline.clone();
        // Point2D.clone gives independent copies, so moving an endpoint of the clone leaves the
        // original line unchanged.
        clone.startPoint = (Point2D.Double) startPoint.clone();
        clone.endPoint = (Point2D.Double) endPoint.clone();
        return clone;
    }
}
