package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;

/**
 * The images the PDF encoder writes, one at a time, each with its PDF image.
 */
abstract class PdfImageSource {

    /**
     * Call this before each acquireNext, and pass each acquired image back to release.
     */
    public abstract boolean hasMoreImages();

    public abstract AtalaImage acquireNext();

    public abstract void release(AtalaImage image);

    /**
     * The PDF image of the image acquired last.
     */
    public abstract PdfImage getPdfImage();

    /**
     * The number of images, or -1 when it is not known.
     */
    public abstract int getCount();

    /**
     * The lowest PDF version that holds all the images.
     */
    public abstract double getPdfVersion(PdfEncoder encoder);

    /**
     * The lowest PDF version that holds the image acquired last.
     */
    public abstract double getCurrentImagePdfVersion(PdfEncoder encoder);
}
