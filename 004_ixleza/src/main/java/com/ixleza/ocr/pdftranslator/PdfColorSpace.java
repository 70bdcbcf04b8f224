package com.ixleza.ocr.pdftranslator;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

/**
 * The colour spaces of page image data given as a stream
 */
public enum PdfColorSpace
{
    DEVICE_GRAY, DEVICE_RGB, DEVICE_CMYK;

    /**
     * Maps by constant name, so ColorSpaceType needs a constant of each name, or valueOf throws.
     */
    ColorSpaceType toMLColorSpace()
    {
        return ColorSpaceType.valueOf(name());
    }
}
