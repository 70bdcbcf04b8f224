package com.ixleza.imaging;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

@SuppressWarnings("enumerationswitch")
public final class PixelFormatUtilities {

    private static int colorFlag;
    private static int grayFlag;
    private static int multiByteFlag;
    private static int alphaFlag;
    private static int colorMappedFlag;
    private static HashMap<PixelFormat, PixelFormatInfo> formatInfo;
    private static final String[] friendlyNames;

    static {
        String[] encodedstrings = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        StringBuilder str;
        int xorkey;

        //Friendly names
        friendlyNames = new String[encodedstrings.length];
        for (int n = 0; n < encodedstrings.length; n++) {
            String encodedstring = encodedstrings[n];
            str = new StringBuilder();
            xorkey = 0;
            for (int i = 0; i < encodedstring.length(); i++) {
                char deschar = encodedstring.charAt(i);
                switch (i % 5) {
                    case 0:
                        xorkey = 0x4d;
                        break;
                    case 1:
                        xorkey = 0x6e;
                        break;
                    case 2:
                        xorkey = 0x65;
                        break;
                    case 3:
                        xorkey = 0xa;
                        break;
                    case 4:
                        xorkey = 0x5;
                        break;
                }
                deschar ^= xorkey;
                str.append(deschar);
            }
            friendlyNames[n] = str.toString().intern();
        }

        colorFlag = 0x01;
        grayFlag = 0x02;
        multiByteFlag = 0x04;
        alphaFlag = 0x08;
        // is NOT continuous
        colorMappedFlag = 0x10;

        formatInfo = new HashMap<PixelFormat, PixelFormatInfo>();

        formatInfo.put(PixelFormat.PIXEL_16BPP_GRAYSCALE, new PixelFormatInfo(16, 1, 16, grayFlag | multiByteFlag));
        formatInfo.put(PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA, new PixelFormatInfo(16, 2, 8, alphaFlag | grayFlag));
        formatInfo.put(PixelFormat.PIXEL_1BPP_INDEXED, new PixelFormatInfo(1, 1, 1, colorMappedFlag));
        formatInfo.put(PixelFormat.PIXEL_24BPP_BGR, new PixelFormatInfo(24, 3, 8, colorFlag));
        formatInfo.put(PixelFormat.PIXEL_32BPP_BGR, new PixelFormatInfo(32, 3, 8, colorFlag));
        formatInfo.put(PixelFormat.PIXEL_32BPP_BGRA, new PixelFormatInfo(32, 4, 8, colorFlag | alphaFlag));
        formatInfo.put(PixelFormat.PIXEL_32BPP_CMYK, new PixelFormatInfo(32, 4, 8, colorFlag));
        formatInfo.put(PixelFormat.PIXEL_48BPP_BGR, new PixelFormatInfo(48, 3, 16, colorFlag | multiByteFlag));
        formatInfo.put(PixelFormat.PIXEL_4BPP_INDEXED, new PixelFormatInfo(4, 1, 4, colorMappedFlag));
        formatInfo.put(PixelFormat.PIXEL_64BPP_BGRA, new PixelFormatInfo(64, 4, 16, colorFlag | alphaFlag | multiByteFlag));
        formatInfo.put(PixelFormat.PIXEL_8BPP_GRAYSCALE, new PixelFormatInfo(8, 1, 8, grayFlag));
        formatInfo.put(PixelFormat.PIXEL_8BPP_INDEXED, new PixelFormatInfo(8, 1, 8, colorMappedFlag));
    }

    private static PixelFormatInfo getInfo(PixelFormat pf) {
        PixelFormatInfo pfi;
        pfi = formatInfo.get(pf);
        if (pfi == null) {
            throw new IllegalArgumentException();
        }
        return pfi;
    }

    /**
     * Returns true if pf has one or more color bits.
     */
    public static boolean isColor(PixelFormat pf) {
        return (getInfo(pf).Flags & colorFlag) != 0;
    }

    /**
     * Returns true if pf is grayscale.
     */
    public static boolean isGray(PixelFormat pf) {
        return (getInfo(pf).Flags & grayFlag) != 0;
    }

    /**
     * Returns true if pixel data is represented as index.
     */
    public static boolean isColorMapped(PixelFormat pf) {
        return (getInfo(pf).Flags & colorMappedFlag) != 0;
    }

    /**
     * Returns true if each channel takes more than one byte.
     */
    public static boolean isMultiByte(PixelFormat pf) {
        return (getInfo(pf).Flags & multiByteFlag) != 0;
    }

    /**
     * Returns true if the format has an alpha channel.
     */
    public static boolean hasAlpha(PixelFormat pf) {
        return (getInfo(pf).Flags & alphaFlag) != 0;
    }

    /**
     * Returns true if the pixel data for pf is not indexed.
     */
    public static boolean isContinuous(PixelFormat pf) {
        return !isColorMapped(pf);
    }

    /**
     * Returns true if the format is a continuous color format other than CMYK.
     */
    public static boolean isRGBColor(PixelFormat pf) {
        if (isColor(pf)) {
            if (isContinuous(pf) && pf != PixelFormat.PIXEL_32BPP_CMYK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the number of bits per pixel.
     */
    public static int bitsPerPixel(PixelFormat pf) {
        return getInfo(pf).BitsPerPixel;
    }

    /**
     * Returns the number of channels per pixel. For grayscale/alpha, this is 2.
     */
    public static int channelsPerPixel(PixelFormat pf) {
        return getInfo(pf).ChannelsPerPixel;
    }

    /**
     * Returns the number of bits per color channel. For grayscale/alpha, this
     * is 8.
     */
    public static int bitsPerChannel(PixelFormat pf) {
        return getInfo(pf).BitsPerChannel;
    }

    /**
     * This calculates the "width" of a data row of pixels with the given number
     * of bits per pixel, padded to a certain number of bytes.
     *
     * @param imageBPP The number of bits per pixel in the row.
     * @param columns The number of columns wide to pad
     * @param padTo The number of bytes to pad to
     * @return The bytes used in a row that is imageBPP deep and columns long.
     */
    @AtalaInternal
    public static int paddedRowWidth(int imageBPP, int columns, int padTo) {
        int result;
        if (padTo == 0) {
            throw new IllegalArgumentException(friendlyNames[13]);
        }
        int bitsToPad = padTo * 8;
        result = ((imageBPP * columns) + (bitsToPad - 1)) / bitsToPad;
        result *= padTo;
        return result;
    }

    /**
     * This function calculates the number of bytes for a row of data with the
     * given pixel format and columns.
     *
     * @param imagePF The pixel format
     * @param columns The image width in pixels
     * @return The length of a row in bytes
     *
     * Value is padded to a multiple of four.
     *
     */
    public static int rowStride(PixelFormat imagePF, int columns) {
        int imageBPP = bitsPerPixel(imagePF);
        return paddedRowWidth(imageBPP, columns, 4);
    }

    public static int rowStride(int imageBPP, int columns) {
        return paddedRowWidth(imageBPP, columns, 4);
    }

    /**
     * Calculates the size of the data for an image of this pixel format and
     * width and height.
     */
    public static int imageSize(PixelFormat imagePF, int columns, int rows) {
        return rowStride(imagePF, columns) * rows;
    }

    /**
     * Maps a bit depth to a default pixel format.
     */
    @AtalaInternal
    public static PixelFormat pixelFormatFromBitsPerPixel(int bitsPerPixel) {
        PixelFormat pf = PixelFormat.PIXEL_24BPP_BGR;
        switch (bitsPerPixel) {
            case 1:
                pf = PixelFormat.PIXEL_1BPP_INDEXED;
                break;
            case 4:
                pf = PixelFormat.PIXEL_4BPP_INDEXED;
                break;
            case 8:
                pf = PixelFormat.PIXEL_8BPP_INDEXED;
                break;
            case 24:
                pf = PixelFormat.PIXEL_24BPP_BGR;
                break;
            case 32:
                pf = PixelFormat.PIXEL_32BPP_BGR;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return pf;
    }

    @AtalaInternal
    public static final String getFriendlyName(PixelFormat pf) {
        switch (pf) {
            case PIXEL_1BPP_INDEXED:
                return friendlyNames[1];
            case PIXEL_4BPP_INDEXED:
                return friendlyNames[5];
            case PIXEL_8BPP_INDEXED:
                return friendlyNames[2];
            case PIXEL_8BPP_GRAYSCALE:
                return friendlyNames[7];
            case PIXEL_16BPP_GRAYSCALE:
                return friendlyNames[0];
            case PIXEL_16BPP_GRAYSCALE_ALPHA:
                return friendlyNames[11];
            case PIXEL_24BPP_BGR:
                return friendlyNames[3];
            case PIXEL_32BPP_BGR:
                return friendlyNames[9];
            case PIXEL_32BPP_BGRA:
                return friendlyNames[10];
            case PIXEL_32BPP_CMYK:
                return friendlyNames[12];
            case PIXEL_48BPP_BGR:
                return friendlyNames[4];
            case PIXEL_64BPP_BGRA:
                return friendlyNames[8];
            default:
                throw new IllegalArgumentException(friendlyNames[6]);
        }
    }
}
