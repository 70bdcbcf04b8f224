package com.ixleza.pdfdoc.midlevel;

/**
 * The colour space families, by their PDF names.
 */
public enum ColorSpaceType {
    NONE(""), DEVICE_GRAY("DeviceGray"), DEVICE_RGB("DeviceRGB"), DEVICE_CMYK("DeviceCMYK"), CAL_GRAY("CalGray"),
    CAL_RGB("CalRGB"), ICC_BASED("ICCBased"), INDEXED("Indexed");

    private final String name;

    ColorSpaceType(String name) {
        this.name = name;
    }

    public final String nameString() {
        return name;
    }

    /**
     * The colour space with the PDF name, or null.
     */
    public ColorSpaceType valueof(String pdfName) {
        for (ColorSpaceType type : values()) {
            if (type != NONE && type.name.equals(pdfName)) {
                return type;
            }
        }
        return null;
    }
}
