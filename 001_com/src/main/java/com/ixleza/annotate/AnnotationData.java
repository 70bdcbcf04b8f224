/*
 * Holds the geometry every annotation kind shares: a location, width and height that form the
 * unrotated bounds, a rotation in degrees, an extra affine transform and two mirror flags.
 * setLocation and setTransform store copies of their arguments, and clone copies the same two
 * objects; the shown subclasses start their own clone from it.
 */
package com.ixleza.annotate;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The base of all annotation data: location, size, rotation, transform and mirroring.
 */
public class AnnotationData implements Cloneable {
    /**
     * Starts at the origin; getLocation returns this object itself, so changing the returned point
     * moves the annotation.
     */
    private Point2D.Double location = new Point2D.Double();
    private double width;
    private double height;
    private double rotation;
    private AffineTransform transform = new AffineTransform();
    private boolean mirroredHorizontally;
    private boolean mirroredVertically;

    /**
     * The rectangle the annotation covers, before rotation, transform and mirroring
     */
    public Rectangle2D.Double getBounds() {
        return new Rectangle2D.Double(location.x, location.y, width, height);
    }

    public Point2D.Double getLocation() {
        return location;
    }

    public void setLocation(Point2D.Double location) {
        this.location = new Point2D.Double(location.x, location.y);
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * The rotation in degrees about the centre of the bounds
     */
    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public AffineTransform getTransform() {
        return transform;
    }

    public void setTransform(AffineTransform transform) {
        this.transform = new AffineTransform(transform);
    }

    public boolean isMirroredHorizontally() {
        return mirroredHorizontally;
    }

    public boolean isMirroredVertically() {
        return mirroredVertically;
    }

    /**
     * Sets or clears the mirroring in the given direction
     */
    public void mirror(MirrorDirection direction, boolean mirrored) {
        // Any value other than HORIZONTAL, null included, sets the vertical flag.
        if (direction == MirrorDirection.HORIZONTAL)
            mirroredHorizontally = mirrored;
        else
            mirroredVertically = mirrored;
    }

    @Override
    public AnnotationData clone() {
        try {
            // super.clone copies fields shallowly, so the location and transform are replaced with
            // copies; otherwise the two annotations would share and change each other's objects.
            AnnotationData clone = (AnnotationData) super.clone();
            clone.location = new Point2D.Double(location.x, location.y);
            clone.transform = new AffineTransform(transform);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable; it is rethrown unchecked so clone
            // declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
