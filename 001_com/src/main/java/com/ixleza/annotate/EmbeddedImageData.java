/*
 * Describes an annotation that shows an image, with an optional shadow brush and shadow offset.
 */
package com.ixleza.annotate;

import java.awt.geom.Point2D;

/**
 * An image drawn at the annotation's location, with an optional shadow.
 */
public class EmbeddedImageData extends AnnotationData {
    private AnnotationImage image;
    private AnnotationBrush shadow;
    private Point2D.Double shadowOffset;

    public AnnotationImage getImage() {
        return image;
    }

    public void setImage(AnnotationImage image) {
        this.image = image;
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
    public EmbeddedImageData clone() {
        EmbeddedImageData clone = (EmbeddedImageData) super.clone();
        // Only the shadow is copied; the image and the shadow offset stay shared with the
        // original, and a null shadow stays null.
        if (shadow != null)
            clone.shadow = shadow.clone();
        return clone;
    }
}
