package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.pdfdoc.geometry.PdfBounds;

/**
 * Converts image measures, in pixels at the image's resolution, to PDF points.
 */
class AtalaImageCoordinateConverter {

    /**
     * The size of the image in points, at the origin.
     */
    static PdfBounds toPdfImageSize(AtalaImage img) {
        // There are 72 points to the inch, so 300 pixels at 150 pixels per inch give 144 points.
        return new PdfBounds(0, 0, img.getWidth() * 72.0 / img.getResolution().getX(),
                img.getHeight() * 72.0 / img.getResolution().getY());
    }
}
