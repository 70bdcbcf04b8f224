package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;

/** What an image command gives back: the image it made, and what else the command reports. */
public class ImageResults {
    /**
     * Set by ImageCommand.apply before the results are returned.
     */
    AtalaImage image;

    public final AtalaImage getImage() {
        return image;
    }
}
