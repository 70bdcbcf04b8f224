/*
 * Holds a colour as a colour space type, an optional colour space resource name and an array of
 * channel values; a null resource name marks a device colour space.
 */
package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

import java.io.Serializable;

/**
 * A colour as its channel values (0 to 1) in a colour space.
 */
public class ChannelColor implements PdfColor, Serializable {
    private static final long serialVersionUID = 1L;

    private final ColorSpaceType colorSpace;
    private final String colorSpaceResourceName;
    private final double[] channels;

    /**
     * Keeps the caller's array itself, so later changes to that array show in this colour.
     */
    public ChannelColor(ColorSpaceType colorSpace, String colorSpaceResourceName, double[] channels) {
        this.colorSpace = colorSpace;
        this.colorSpaceResourceName = colorSpaceResourceName;
        this.channels = channels;
    }

    /**
     * Clones the channel array so the copy and the original do not share values.
     */
    public ChannelColor(ChannelColor color) {
        this(color.colorSpace, color.colorSpaceResourceName, color.channels.clone());
    }

    /**
     * Returns the value unchanged when it lies in 0 to 1 inclusive, so callers can check it
     * inline; for example 1.0 passes and 1.01 throws.
     */
    protected static double throwOnOutOfRange(double value, String message) {
        if (value < 0 || value > 1) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public final ColorSpaceType getColorSpace() {
        return colorSpace;
    }

    @Override
    public final String getColorSpaceResourceName() {
        return colorSpaceResourceName;
    }

    /**
     * Whether the colour is in its device colour space rather than a named colour space resource.
     */
    public final boolean isDeviceColorSpace() {
        return colorSpaceResourceName == null;
    }

    public final double[] getChannels() {
        return channels;
    }
}
