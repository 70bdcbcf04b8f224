package com.ixleza.pdfdoc.generating.color;

import com.ixleza.pdfdoc.PdfException;

import java.awt.Color;

/**
 * A factory for creating colors for use with PDF documents.
 */
public class PdfColorFactory
{

    /*------------------------------------------------------------
     * factory methods
     */

    /**
     * Creates a new PDF grayscale color with the given gray value.
     *
     * @param gray the gray value for the new color
     *
     * @return a PdfGrayColor with the specified value
     */
    public static PdfGrayColor fromGray(double gray)
    {
        return new GrayColorImpl(gray);
    }

    /**
     * Creates a new PDF grayscale color with the given gray value
     * and resource name.
     *
     * @param gray the gray value for the new color
     * @param resourceName the resource name for the new color
     *
     * @return a PdfGrayColor with the specified value
     */
    public static PdfGrayColor fromGray(double gray, String resourceName)
    {
        return new GrayColorImpl(gray, resourceName);
    }

    /**
     * Creates a new PDF RGB color with the given values.
     *
     * @param r the red value for the new color
     * @param g the green value for the new color
     * @param b the blue value for the new color
     *
     * @return a PdfRgbColor with the specified value
     */
    public static PdfRgbColor fromRgb(double r, double g, double b)
    {
        return new RgbColorImpl(r, g, b);
    }

    /**
     * Creates a new PDF RGB color with the given values.
     *
     * @param r the red value for the new color
     * @param g the green value for the new color
     * @param b the blue value for the new color
     * @param resourceName the resource name for the new color
     *
     * @return a PdfRgbColor with the specified value
     */
    public static PdfRgbColor fromRgb(double r, double g, double b, String resourceName)
    {
        return new RgbColorImpl(r, g, b, resourceName);
    }

    /**
     * Creates a new PDF RGB color from a Java Color.
     *
     * @param color the Java Color to use
     *
     * @return a PdfRgbColor with the specified value
     */
    public static PdfRgbColor fromColor(Color color)
    {
        return fromColor(color, null);
    }

    /**
     * Creates a new PDF RGB color from a Java Color.
     *
     * @param color the Java Color to use
     * @param resourceName the resource name for the new color
     *
     * @return a PdfRgbColor with the specified value
     */
    public static PdfRgbColor fromColor(Color color, String resourceName)
    {
        double r = color.getRed() / 255.0;
        double g = color.getGreen() / 255.0;
        double b = color.getBlue() / 255.0;
        return fromRgb(r, g, b, resourceName);
    }

    /**
     * Creates a new PDF CMYK color with the given values.
     *
     * @param c the cyan value for the new color
     * @param m the magenta value for the new color
     * @param y the yellow value for the new color
     * @param k the key/black value for the new color
     *
     * @return a PdfCmykColor with the specified values
     */
    public static PdfCmykColor fromCmyk(double c, double m, double y, double k)
    {
        return new CmykColorImpl(c, m, y, k);
    }

    /**
     * Creates a new PDF CMYK color with the given values.
     *
     * @param c the cyan value for the new color
     * @param m the magenta value for the new color
     * @param y the yellow value for the new color
     * @param k the key/black value for the new color
     * @param resourceName the resource name for the new color
     *
     * @return a PdfCmykColor with the specified values
     */
    public static PdfCmykColor fromCmyk(double c, double m, double y, double k, String resourceName)
    {
        return new CmykColorImpl(c, m, y, k, resourceName);
    }

    /**
     * Creates an exact copy of the given PdfColor.
     *
     * @param source the color to copy
     *
     * @return a copy of the color
     */
    public static PdfColor copyOf(PdfColor source)
    {
        if (source == null)
        {
            return null;
        }
        else if (source instanceof PdfGrayColor)
        {
            return new GrayColorImpl((PdfGrayColor)source);
        }
        else if (source instanceof PdfRgbColor)
        {
            return new RgbColorImpl((PdfRgbColor)source);
        }
        else if (source instanceof PdfCmykColor)
        {
            return new CmykColorImpl((PdfCmykColor)source);
        }
        else
        {
            throw new PdfException(copyErrorPrefix + source.getClass().getName());
        }
    }

    /*------------------------------------------------------------
     * messages
     */

    private static final String copyErrorPrefix = unscramble("");

    // undoes the XOR scrambling applied to the message text
    private static String unscramble(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
