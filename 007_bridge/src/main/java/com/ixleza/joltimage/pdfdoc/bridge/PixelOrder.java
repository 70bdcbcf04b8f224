package com.ixleza.joltimage.pdfdoc.bridge;

/**
 * The order that a {@link PixelRowStream} gives an image's samples in.
 */
enum PixelOrder {
    /**
     * Each name gives a pixel's samples in the order they come.
     */
    RGB,
    BGR,
    GRAY,
    RGBA,
    BGRA,
    CMYKA,
    GRAY_A
}
