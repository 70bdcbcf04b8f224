package com.ixleza.imaging;

/** The unit a resolution is measured in. */
public enum ResolutionUnit {
    /**
     * The only unit; PNG pixels per meter are converted to it.
     */
    DOTS_PER_INCH
}
