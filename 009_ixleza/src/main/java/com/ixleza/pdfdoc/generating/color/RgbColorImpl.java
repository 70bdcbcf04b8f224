/*
 * Models a DeviceRGB color as three channels, R, G and B at indices 0 to 2 of ChannelColor's
 * array, plus an optional resource name. Constructors validate each component with
 * throwOnOutOfRange before the array reaches the superclass. The accessors read and write that
 * array by fixed index. toString formats R, G and B in that order with a format string built once
 * by unscramble during class initialization.
 */
package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

/**
 * Implements the PdfRgbColor interface.
 */
@AtalaInternal
public class RgbColorImpl extends ChannelColor implements PdfRgbColor
{
    private static final long serialVersionUID = 1L;

    public RgbColorImpl()
    {
        // Zero in all three channels is black in DeviceRGB, and the resource name is left null.
        this(0.0, 0.0, 0.0, null);
    }

    public RgbColorImpl(double r, double g, double b)
    {
        this(r, g, b, null);
    }

    public RgbColorImpl(double r, double g, double b, String resourceName)
    {
        // Components are checked in r, g, b order, and the first rejected value throws before
        // super receives the array.
        super(ColorSpaceType.DEVICE_RGB, 
              resourceName, 
              new double[] {
                  throwOnOutOfRange(r, ""),
                  throwOnOutOfRange(g, ""),
                  throwOnOutOfRange(b, "")});
    }

    public RgbColorImpl(PdfRgbColor rgb)
    {
        // The copy builds a new array from the source's getters rather than taking its channel
        // array, and a null source fails at getColorSpaceResourceName.
        super(ColorSpaceType.DEVICE_RGB,
              rgb.getColorSpaceResourceName(),
              new double[] {
                  throwOnOutOfRange(rgb.getR(), ""),
                  throwOnOutOfRange(rgb.getG(), ""),
                  throwOnOutOfRange(rgb.getB(), "")});
    }

    /*------------------------------------------------------------
     * color components
     */

    @Override
    public double getR()
    {
        // The channel order is fixed at R=0, G=1 and B=2, matching the constructor arguments.
        return getChannels()[0];
    }

    @Override
    public void setR(double value)
    {
        getChannels()[0] = value;
    }

    @Override
    public double getG()
    {
        return getChannels()[1];
    }

    @Override
    public void setG(double value)
    {
        getChannels()[1] = value;
    }

    @Override
    public double getB()
    {
        return getChannels()[2];
    }

    @Override
    public void setB(double value)
    {
        getChannels()[2] = value;
    }

    /*------------------------------------------------------------
     * object
     */

    @Override
    public String toString()
    {
        return String.format(format, getR(), getG(), getB());
    }

    private static final String format = unscramble("");

    // undoes the XOR scrambling applied to the format text
    private static String unscramble(String text)
    {
        // Each character is XORed with one of five keys chosen by its index mod 5. For example,
        // index 8 gives 8 % 5 = 3, which selects the key 83.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal results share one pooled String instance.
        return new String(chars).intern();
    }
}
