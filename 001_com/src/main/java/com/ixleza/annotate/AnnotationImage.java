package com.ixleza.annotate;

import com.ixleza.imaging.AtalaImage;

/**
 * Holds the image that an annotation embeds.
 */
public class AnnotationImage {
    /**
     * The image is kept as given, not copied, so it stays shared with the caller.
     */
    private final AtalaImage image;

    public AnnotationImage(AtalaImage image) {
        this.image = image;
    }

    public AtalaImage getImage() {
        return image;
    }
}
