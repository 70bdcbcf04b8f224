package com.ixleza.imaging;

/** The standard palettes. */
public enum PaletteType {
    /**
     * Passed to the Palette constructor, this gives two entries.
     */
    BLACK_AND_WHITE,
    GRAYSCALE
}
