package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;

/** Hands out a sequence of images, one at a time; each image acquired is released when the caller is done with it. */
public abstract class ImageSource {

    public abstract boolean hasMoreImages();

    /**
     * Check hasMoreImages first. Hand each image returned here back through release.
     */
    public abstract AtalaImage acquireNext();

    public abstract void release(AtalaImage image);

    /** Whether the source knows how many images it holds. */
    public abstract boolean getTotalImagesKnown();

    public abstract int getTotalImages();
}
