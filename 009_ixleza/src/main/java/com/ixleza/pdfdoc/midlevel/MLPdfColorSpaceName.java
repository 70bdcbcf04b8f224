package com.ixleza.pdfdoc.midlevel;

/**
 * The colour spaces a transparency group may name as its blending space.
 */
public enum MLPdfColorSpaceName {
    DEVICE_GRAY, DEVICE_RGB, DEVICE_CMYK, CAL_GRAY, CAL_RGB
}
