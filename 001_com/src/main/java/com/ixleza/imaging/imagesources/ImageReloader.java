package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;

/** Brings back an image that an image source let go of. */
public interface ImageReloader {
    AtalaImage reload();
}
