package com.ixleza.pdfdoc.midlevel;

/**
 * An object that defines a colour space.
 */
public interface ColorSpaceSource {
    /**
     * The number of components in the colour space.
     */
    int getComponents();

    ColorSpaceType getColorSpace();
}
