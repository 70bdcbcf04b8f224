package com.ixleza.imaging.colormanagement.support;

/** The colour space of an ICC profile's data. */
public enum ColorSpace {
    GRAY,
    RGB,
    CMYK,
    OTHER;

    /**
     * Returns the constant's name, so renaming a constant changes the string.
     */
    public String toColorSpaceString() {
        return name();
    }
}
