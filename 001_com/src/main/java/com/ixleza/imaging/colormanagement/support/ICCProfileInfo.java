package com.ixleza.imaging.colormanagement.support;

import java.awt.color.ICC_Profile;
import java.io.IOException;

/** The facts of an ICC profile, read from its data. */
public final class ICCProfileInfo {
    private final ICC_Profile profile;

    private ICCProfileInfo(ICC_Profile profile) {
        this.profile = profile;
    }

    /** The colour space of the profile's data. */
    public ColorSpace getColorSpace() {
        // Lab, XYZ and every other space map to OTHER.
        switch (profile.getColorSpaceType()) {
            case java.awt.color.ColorSpace.TYPE_GRAY:
                return ColorSpace.GRAY;
            case java.awt.color.ColorSpace.TYPE_RGB:
                return ColorSpace.RGB;
            case java.awt.color.ColorSpace.TYPE_CMYK:
                return ColorSpace.CMYK;
            default:
                return ColorSpace.OTHER;
        }
    }

    /** Reads profile data; throws when the data is not an ICC profile. */
    public static ICCProfileInfo fromBytes(byte[] data) throws IOException {
        try {
            return new ICCProfileInfo(ICC_Profile.getInstance(data));
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
