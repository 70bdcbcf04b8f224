package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.shared.Disposable;

/** Brings back an image that an image source let go of. */
public interface ImageReloader extends Disposable {
    /**
     * Gives back the released image. The reloader is Disposable, so dispose it when no more
     * reloads are needed.
     */
    AtalaImage reload();
}
