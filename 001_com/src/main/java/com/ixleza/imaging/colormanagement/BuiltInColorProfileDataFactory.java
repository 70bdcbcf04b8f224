/*
 * Supplies ICC profile bytes by name: the parent's SRGB name yields the JDK's sRGB profile data,
 * and any other name yields null.
 */
package com.ixleza.imaging.colormanagement;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;

/** The built-in profile data: the JDK's sRGB profile. */
class BuiltInColorProfileDataFactory extends StandardColorProfileDataFactory {

    @Override
    public byte[] getProfileData(String profileName) {
        if (SRGB.equals(profileName)) {
            return ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
        }
        return null;
    }
}
