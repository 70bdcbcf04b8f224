/*
 * Models a DeviceGray color as a single channel at index 0 of ChannelColor's array, with an
 * optional resource name. Both value-taking constructors check the gray value through
 * throwOnOutOfRange. The direct constructor passes formats[0] as that call's message argument,
 * while the copy constructor passes formats[1]. toString formats the gray value with formats[2].
 */
package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.products.AtalaInternal;

/**
 * Implements the PdfGrayColor.
 */
@AtalaInternal
public class GrayColorImpl extends ChannelColor implements PdfGrayColor
{
    private static final long serialVersionUID = 1L;
    
    public GrayColorImpl()
    {
        // The default gray level 0.0 is black in DeviceGray.
        this(0.0);
    }

    public GrayColorImpl(double gray)
    {
        this(gray, null);
    }

    public GrayColorImpl(double gray, String resourceName)
    {
        super(ColorSpaceType.DEVICE_GRAY,
              resourceName, 
              new double[] {throwOnOutOfRange(gray, formats[0])});
    }

    public GrayColorImpl(PdfGrayColor g)
    {
        super(ColorSpaceType.DEVICE_GRAY,
              g.getColorSpaceResourceName(),
              new double[] {throwOnOutOfRange(g.getGray(), formats[1])});
    }

    /*------------------------------------------------------------
     * color components
     */

    @Override
    public double getGray()
    {
        return getChannels()[0];
    }

    @Override
    public void setGray(double value)
    {
        getChannels()[0] = value;
    }

    /*------------------------------------------------------------
     * object
     */

    @Override
    public String toString()
    {
        return String.format(formats[2], getGray());
    }

    /*------------------------------------------------------------
     * data
     */

    private static final String[] formats = new String[] {
        unscramble(""),
        unscramble(""),
        unscramble(""),
    };

    // undoes the XOR scrambling applied to the message text
    private static String unscramble(String text)
    {
        // The keys cycle through 80, 7, 94, 35 and 89 by index mod 5. For example, index 6 gives 6
        // % 5 = 1, which selects the key 7.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
