package com.ixleza.imaging.colormanagement;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;

/**
 * Abstract base class for color transforms.  A ColorTransform performs a transformation
 * between a source and a destination profile.
 */
public abstract class ColorTransform
{
    protected ColorProfile _sourceProfile;
    protected ColorProfile _destProfile;

    /**
     * Construct a new ColorTransform object given a source and
     * destination ColorProfile.
     * 
     * @param source 
     *            the source ColorProfile
     * @param dest 
     *            the destination ColorProfile
     */
    public ColorTransform(ColorProfile source, ColorProfile dest)
    {
        if (source == null)
            throw new IllegalArgumentException(strings[1]);
        if (dest == null)
            throw new IllegalArgumentException(strings[0]);

        _sourceProfile = source;
        _destProfile = dest;
    }

    /**
     * Applies the color correction to a source image, based on the provided pixel format.
     * @param sourceImage  the image to apply the color correction to
     * @param pixelFormat  the pixel format of the output
     * @return  the corrected image with the color correction applied.
     */
    public abstract AtalaImage convertColorSpace(AtalaImage sourceImage, PixelFormat pixelFormat);

    private static String[] strings = { decode(""), decode("") };

    // Strings are stored XOR-masked with a rotating five-value key.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 96; break;
                case 1: key = 123; break;
                case 2: key = 31; break;
                case 3: key = 75; break;
                default: key = 49; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
