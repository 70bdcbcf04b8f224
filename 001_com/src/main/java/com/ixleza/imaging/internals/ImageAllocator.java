package com.ixleza.imaging.internals;

import com.ixleza.imaging.AtalaImage;

import java.awt.Dimension;

public final class ImageAllocator {

    private ImageAllocator() {
    }

    /** A blank image of the size with the source's pixel format, palette and resolution. */
    public static AtalaImage getAllocatedCopy(AtalaImage source, Dimension size) {
        AtalaImage image = new AtalaImage(size.width, size.height, source.getPixelFormat());
        // Formats without a palette skip the copy.
        if (source.getPalette() != null) {
            for (int i = 0; i < image.getPalette().getColors(); i++) {
                image.getPalette().setEntry(i, source.getPalette().getEntry(i));
            }
        }
        // Only the resolution is carried over; the pixels start blank.
        image.setResolution(source.getResolution());
        return image;
    }
}
