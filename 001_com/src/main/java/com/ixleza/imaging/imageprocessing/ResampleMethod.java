package com.ixleza.imaging.imageprocessing;

/** How a resampling command works out each new pixel. */
public enum ResampleMethod {
    /**
     * FilterFactory gives this, and every method it does not name, the triangle filter.
     */
    DEFAULT,
    NEAREST_NEIGHBOR,
    BILINEAR,
    BICUBIC,
    AREA_AVERAGE,
    HANNING,
    GAUSSIAN
}
