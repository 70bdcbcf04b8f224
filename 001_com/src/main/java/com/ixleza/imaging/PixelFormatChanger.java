package com.ixleza.imaging;

import com.ixleza.imaging.colormanagement.ColorProfile;

/**
 * A convenience class to derive from. It ensures null results won't be returned
 * and sanity checks parameters given to conversion functions.
 */
public abstract class PixelFormatChanger {

    /**
     * Produces a new image with the requested pixel format.
     * 
     * @param bitmap
     *            The source image
     * @param newFormat
     *            The desired pixel format
     * @param profile
     *            The color profile for the image
     * @return A new image. Will never be null.
     */
    public final AtalaImage changePixelFormat(AtalaImage bitmap, PixelFormat newFormat, ColorProfile profile) {
        AtalaImage result;

        if (bitmap == null) {
        	throw new IllegalArgumentException(messages[0] + newFormat.toString());
        }
        if (newFormat == bitmap.getPixelFormat()) {
        	throw new IncompatiblePixelFormatException(messages[2]);
        }

        result = lowLevelChangePixelFormat(bitmap, newFormat, profile);
        if (result == null) {
        	throw new NullPointerException(messages[1] + newFormat.toString() + bitmap.getPixelFormat().toString());
        }

        Dpi res = bitmap.getResolution();
        result.setResolution(new Dpi(res.getX(), res.getY(), res.getUnits()));
        return result;
    }

    /**
     * Performs the low level conversion. The source image is not null and
     * differs from the requested format; the result must not be null.
     */
    protected abstract AtalaImage lowLevelChangePixelFormat(AtalaImage bitmap, PixelFormat newFormat, ColorProfile profile);
    
    private static final String[] messages;

    static {
        String[] encodedstrings = { "", "", "" };
        StringBuilder str;
        int xorkey;

        // error texts
        messages = new String[encodedstrings.length];
        for (int n = 0; n < encodedstrings.length; n++) {
            String encodedstring = encodedstrings[n];
            str = new StringBuilder();
            xorkey = 0;
            for (int i = 0; i < encodedstring.length(); i++) {
                char deschar = encodedstring.charAt(i);
                switch(i % 5) {
                    case 0:
                        xorkey = 0x30;
                        break;
                    case 1:
                        xorkey = 0x4c;
                        break;
                    case 2:
                        xorkey = 0xa;
                        break;
                    case 3:
                        xorkey = 0x75;
                        break;
                    case 4:
                        xorkey = 0x7e;
                        break;
                }
                deschar ^= xorkey;
                str.append(deschar);
            }
            messages[n] = str.toString().intern();
        }
    }
}
