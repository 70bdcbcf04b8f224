/*
 * Models a DeviceCMYK color as a four-entry channel array held by ChannelColor, with C, M, Y and K
 * at indices 0 to 3 and an optional color space resource name. Every constructor funnels into
 * ChannelColor's constructor after passing each component through throwOnOutOfRange. The getters
 * and setters index into the array that getChannels returns. toString fills the four components,
 * in C, M, Y, K order, into a format string that unscramble builds once when the class is
 * initialized.
 */
package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

/**
 * Implements the PdfCmykColor interface.
 */
@AtalaInternal
public class CmykColorImpl extends ChannelColor implements PdfCmykColor
{
    private static final long serialVersionUID = 1L;

    public CmykColorImpl()
    {
        // The default puts every channel at 0.0, which in DeviceCMYK means no ink, so the color is
        // white.
        this(0.0, 0.0, 0.0, 0.0);
    }

    public CmykColorImpl(double c, double m, double y, double k)
    {
        // A null resource name is passed on unchanged to the five-argument constructor.
        this(c, m, y, k, null);
    }

    public CmykColorImpl(double c, double m, double y, double k, String resourceName)
    {
        // The array initializer runs left to right, so c is checked before m, y and k. The first
        // value that throwOnOutOfRange rejects stops construction before the superclass
        // constructor is reached.
        super(ColorSpaceType.DEVICE_CMYK, 
              resourceName, 
              new double[] {
                  throwOnOutOfRange(c, ""),
                  throwOnOutOfRange(m, ""),
                  throwOnOutOfRange(y, ""),
                  throwOnOutOfRange(k, "")});
    }

    public CmykColorImpl(PdfCmykColor c)
    {
        // The copy reads the source through its four getters into a new array instead of taking
        // the source's channel array. A null source fails at the getColorSpaceResourceName call.
        super(ColorSpaceType.DEVICE_CMYK,
              c.getColorSpaceResourceName(),
              new double[] {
                  throwOnOutOfRange(c.getC(), ""),
                  throwOnOutOfRange(c.getM(), ""),
                  throwOnOutOfRange(c.getY(), ""),
                  throwOnOutOfRange(c.getK(), "")});
    }

    /*------------------------------------------------------------
     * color components
     */

    @Override
    public double getC()
    {
        // The channel order is fixed at C=0, M=1, Y=2 and K=3, matching the order of the
        // constructor arguments.
        return getChannels()[0];
    }

    @Override
    public void setC(double value)
    {
        getChannels()[0] = value;
    }

    @Override
    public double getM()
    {
        return getChannels()[1];
    }

    @Override
    public void setM(double value)
    {
        getChannels()[1] = value;
    }

    @Override
    public double getY()
    {
        return getChannels()[2];
    }

    @Override
    public void setY(double value)
    {
        getChannels()[2] = value;
    }

    @Override
    public double getK()
    {
        return getChannels()[3];
    }

    @Override
    public void setK(double value)
    {
        getChannels()[3] = value;
    }

    /*------------------------------------------------------------
     * object
     */

    @Override
    public String toString()
    {
        return String.format(format, getC(), getM(), getY(), getK());
    }

    /**
     * This is a static field, so it is set during class initialization, before any instance can
     * call toString.
     */
    private static final String format = unscramble("");

    // undoes the XOR scrambling applied to the format text
    private static String unscramble(String text)
    {
        // Each character is XORed with one of five keys chosen by its index mod 5. For example,
        // index 7 gives 7 % 5 = 2, which selects the key 113, and the pattern repeats every five
        // characters.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled canonical String with the same contents.
        return new String(chars).intern();
    }
}
