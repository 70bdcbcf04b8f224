package com.ixleza.imaging.colormanagement;

/** The built-in transforms: the JDK's colour management converts between the profiles. */
class BuiltInColorTransformFactory extends ColorTransformFactory {

    @Override
    public ColorTransform make(ColorProfile sourceProfile, ColorProfile destProfile) {
        // Every call makes a new transform for the two profiles.
        return new BuiltInColorTransform(sourceProfile, destProfile);
    }
}
