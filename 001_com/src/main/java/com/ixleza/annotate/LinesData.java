/*
 * Describes a polyline: an outline pen and an ordered list of points; FreehandData extends it with
 * a fill.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Connected line segments through a list of points, relative to the location.
 */
public class LinesData extends AnnotationData {
    private AnnotationPen outline = new AnnotationPen(new Color(0, 0, 0), 1.0f);
    private ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();

    public AnnotationPen getOutline() {
        return outline;
    }

    public void setOutline(AnnotationPen outline) {
        this.outline = outline;
    }

    public ArrayList<Point2D.Double> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Point2D.Double> points) {
        this.points = points;
    }

    @Override
    public LinesData clone() {
        LinesData clone = (LinesData) super.clone();
        clone.outline = outline.clone();
        // Each point is cloned into a new list, so editing the clone's points, or the list itself,
        // leaves the original unchanged.
        clone.points = new ArrayList<Point2D.Double>();
        for (Point2D.Double point : points)
            clone.points.add((Point2D.Double) point.clone());
        return clone;
    }
}
