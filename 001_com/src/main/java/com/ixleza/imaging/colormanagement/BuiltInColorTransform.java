/*
 * Converts an image between two ICC profiles: it fills a byte raster laid out for the source
 * profile's components, runs ColorConvertOp into a raster laid out for the destination profile,
 * and rebuilds an image in the requested pixel format. CMYK samples are copied directly only when
 * the source profile has four components and the image is 32bpp CMYK. Otherwise the pixels pass
 * through an RGB BufferedImage and are reduced to one luminance sample for grey profiles. The
 * result keeps the source image's resolution.
 */
package com.ixleza.imaging.colormanagement;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.CmykColor;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Converts the pixels from the source profile's colour space to the destination profile's with the JDK's
 * ColorConvertOp. Grey and RGB profiles take the pixels' colours; a CMYK profile takes a CMYK image's samples.
 */
class BuiltInColorTransform extends ColorTransform {

    BuiltInColorTransform(ColorProfile source, ColorProfile dest) {
        super(source, dest);
    }

    @Override
    public AtalaImage convertColorSpace(AtalaImage sourceImage, PixelFormat pixelFormat) {
        ICC_ColorSpace from = new ICC_ColorSpace(ICC_Profile.getInstance(_sourceProfile.getProfileBytes()));
        ICC_ColorSpace to = new ICC_ColorSpace(ICC_Profile.getInstance(_destProfile.getProfileBytes()));
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();
        boolean cmykIn = from.getNumComponents() == 4 && sourceImage.getPixelFormat() == PixelFormat.PIXEL_32BPP_CMYK;
        boolean cmykOut = to.getNumComponents() == 4 && pixelFormat == PixelFormat.PIXEL_32BPP_CMYK;
        // Interleaved byte rasters with one band per profile component, which ColorConvertOp
        // converts directly without colour models.
        WritableRaster in = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, from.getNumComponents(), null);
        WritableRaster out = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, to.getNumComponents(), null);
        if (cmykIn) {
            PixelAccessor accessor = sourceImage.getPixelMemory().acquirePixelAccessor();
            try {
                for (int y = 0; y < height; y++) {
                    byte[] row = accessor.getReadOnlyScanline(y);
                    for (int x = 0; x < width; x++) {
                        // Each CMYK pixel is four consecutive bytes of the scanline, each masked
                        // to 0..255.
                        in.setPixel(x, y, new int[] {row[4 * x] & 0xFF, row[4 * x + 1] & 0xFF, row[4 * x + 2] & 0xFF, row[4 * x + 3] & 0xFF});
                    }
                }
            } finally {
                // The accessor is released even when reading a scanline throws.
                accessor.dispose();
            }
        } else {
            BufferedImage argb = sourceImage.toBufferedImage();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int p = argb.getRGB(x, y);
                    int[] rgb = {p >> 16 & 0xFF, p >> 8 & 0xFF, p & 0xFF};
                    if (from.getNumComponents() == 1) {
                        // Grey profiles get a weighted luminance using 0.299, 0.587 and 0.114:
                        // pure red (255) gives 76245/1000 = 76.
                        in.setSample(x, y, 0, (299 * rgb[0] + 587 * rgb[1] + 114 * rgb[2]) / 1000);
                    } else {
                        in.setPixel(x, y, rgb);
                    }
                }
            }
        }
        new ColorConvertOp(from, to, null).filter(in, out);
        AtalaImage result;
        if (cmykOut) {
            result = new AtalaImage(width, height, pixelFormat);
            PixelAccessor writer = result.getPixelMemory().acquirePixelAccessor();
            for (int y = 0; y < height; y++) {
                // Each destination row's interleaved bytes are written straight into the scanline
                // the accessor hands back.
                out.getDataElements(0, y, width, 1, writer.acquireScanline(y));
            }
            writer.dispose();
        } else {
            BufferedImage rgbOut = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] pixel = new int[to.getNumComponents()];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    out.getPixel(x, y, pixel);
                    int value;
                    if (pixel.length == 1) {
                        // Multiplying by 0x10101 repeats the grey byte in red, green and blue, so
                        // 0x80 gives 0x808080.
                        value = pixel[0] * 0x10101;
                    } else if (pixel.length == 4) {
                        // A four-component result with a target format other than 32bpp CMYK is
                        // turned into RGB through CmykColor.
                        Color c = new CmykColor(pixel[0], pixel[1], pixel[2], pixel[3]).getRgb();
                        value = c.getR() << 16 | c.getG() << 8 | c.getB();
                    } else {
                        value = pixel[0] << 16 | pixel[1] << 8 | pixel[2];
                    }
                    rgbOut.setRGB(x, y, value);
                }
            }
            result = AtalaImage.fromBufferedImage(rgbOut);
            // fromBufferedImage chooses its own format, which is converted only when it differs
            // from the one requested.
            if (result.getPixelFormat() != pixelFormat) {
                result = result.getChangedPixelFormat(pixelFormat);
            }
        }
        result.setResolution(sourceImage.getResolution());
        return result;
    }
}
