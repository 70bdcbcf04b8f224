package com.ixleza.pdfdoc.midlevel;

/**
 * The colour spaces a transparency group may name as its blending space.
 */
public enum MLPdfColorSpaceName {
    DEVICE_GRAY("DeviceGray"), DEVICE_RGB("DeviceRGB"), DEVICE_CMYK("DeviceCMYK"), CAL_GRAY("CalGray"),
    CAL_RGB("CalRGB");

    private final String name;

    MLPdfColorSpaceName(String name) {
        this.name = name;
    }

    /**
     * The PDF colour space name, which differs from the constant's Java name.
     */
    public final String nameString() {
        return name;
    }
}
