/*
 * Converts an image to another pixel format one row at a time: toArgb decodes each source row into
 * packed ARGB ints, and fromArgb encodes them into the matching target row. toArgb reads indexed
 * formats through the palette and continuous formats by their channel count. fromArgb writes only
 * continuous formats, so color-mapped targets are refused up front. AtalaImage also uses the two
 * static methods to convert to and from BufferedImage.
 */
package com.ixleza.imaging;

import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.internals.PackedSamples;
import com.ixleza.imaging.memory.PixelAccessor;

/**
 * Changes pixel formats by passing each row through 8-bit ARGB. Any format can
 * be read; the continuous formats can be written.
 */
class ArgbPixelFormatChanger extends PixelFormatChanger {

    @Override
    protected AtalaImage lowLevelChangePixelFormat(AtalaImage bitmap, PixelFormat newFormat, ColorProfile profile) {
        if (PixelFormatUtilities.isColorMapped(newFormat)) {
            throw new IncompatiblePixelFormatException(newFormat.toString());
        }
        AtalaImage result = new AtalaImage(bitmap.getWidth(), bitmap.getHeight(), newFormat);
        // One buffer the width of a row carries the ARGB values from each read to its write and is
        // reused for every row.
        int[] argb = new int[bitmap.getWidth()];
        PixelAccessor source = bitmap.getPixelMemory().acquirePixelAccessor();
        PixelAccessor target = result.getPixelMemory().acquirePixelAccessor();
        try {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                toArgb(bitmap.getPixelFormat(), bitmap.getPalette(), source.getReadOnlyScanline(y), argb);
                fromArgb(newFormat, argb, target.acquireScanline(y));
            }
        } finally {
            // Both accessors are released even when a row fails to convert.
            source.dispose();
            target.dispose();
        }
        return result;
    }

    /** Reads a row of pixels as ARGB values; 16-bit samples give their high byte. */
    static void toArgb(PixelFormat format, Palette palette, byte[] row, int[] argb) {
        int bits = PixelFormatUtilities.bitsPerPixel(format);
        if (PixelFormatUtilities.isColorMapped(format)) {
            for (int x = 0; x < argb.length; x++) {
                argb[x] = ColorConverter.colorToBGRA(palette.getEntry(PackedSamples.get(row, x, bits)));
            }
            return;
        }
        int channels = PixelFormatUtilities.channelsPerPixel(format);
        int size = PixelFormatUtilities.bitsPerChannel(format) / 8;
        for (int x = 0; x < argb.length; x++) {
            // Byte offset of the pixel plus size - 1, so 16-bit samples are read from the second
            // byte of each pair; e.g. in a 24-bit row, pixel 2 starts at 2*24/8 = 6.
            int p = x * bits / 8 + size - 1;
            int c0 = row[p] & 0xff;
            if (channels < 3) {
                int a = channels == 2 ? row[p + size] & 0xff : 255;
                // One or two channels are gray, with optional alpha: the gray value fills red,
                // green and blue, and alpha defaults to 255.
                argb[x] = a << 24 | c0 << 16 | c0 << 8 | c0;
                continue;
            }
            int c1 = row[p + size] & 0xff;
            int c2 = row[p + 2 * size] & 0xff;
            int c3 = channels == 4 ? row[p + 3 * size] & 0xff : 255;
            if (format == PixelFormat.PIXEL_32BPP_CMYK) {
                argb[x] = ColorConverter.colorToBGRA(new CmykColor(c0, c1, c2, c3).getRgb());
            } else {
                // Other three- or four-channel data is read as B, G, R, A in byte order, so c0
                // lands in the low byte as blue.
                argb[x] = c3 << 24 | c2 << 16 | c1 << 8 | c0;
            }
        }
    }

    /** Writes ARGB values into a row of a continuous format; 16-bit samples repeat the byte. */
    static void fromArgb(PixelFormat format, int[] argb, byte[] row) {
        int bits = PixelFormatUtilities.bitsPerPixel(format);
        int channels = PixelFormatUtilities.channelsPerPixel(format);
        int size = PixelFormatUtilities.bitsPerChannel(format) / 8;
        int[] samples = new int[4];
        for (int x = 0; x < argb.length; x++) {
            int a = argb[x] >>> 24;
            int r = argb[x] >> 16 & 0xff;
            int g = argb[x] >> 8 & 0xff;
            int b = argb[x] & 0xff;
            if (channels < 3) {
                // Gray uses integer luma weights scaled by 1000; e.g. pure red 255 gives
                // 299*255/1000 = 76.
                samples[0] = (299 * r + 587 * g + 114 * b) / 1000;
                samples[1] = a;
            } else if (format == PixelFormat.PIXEL_32BPP_CMYK) {
                CmykColor cmyk = new CmykColor(new Color(r, g, b));
                samples[0] = cmyk.getC();
                samples[1] = cmyk.getM();
                samples[2] = cmyk.getY();
                samples[3] = cmyk.getK();
            } else {
                samples[0] = b;
                samples[1] = g;
                samples[2] = r;
                samples[3] = a;
            }
            int p = x * bits / 8;
            // Writes channels*size bytes, repeating each sample size times, so 16-bit formats
            // store the 8-bit value in both bytes. Samples past the channel count are dropped;
            // e.g. a 24-bit row gets no alpha.
            for (int c = 0; c < channels * size; c++) {
                row[p + c] = (byte) samples[c / size];
            }
        }
    }
}
