package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PaletteType;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.BmpCompression;

import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

/** The file header, info header and palette of a BMP file. */
public class BmpHeader {
    static final int SIGNATURE = 0x4d42;

    private int signature;
    private int dataOffset;
    private int headerSize;
    private int width;
    private int height;
    private int bitDepth;
    private int compressionCode;
    private int xResolution;
    private int yResolution;
    private int gamma;
    private int[] masks;
    private byte[] paletteData = new byte[0];

    /** Reads the header at the stream's position, leaving the stream after the palette. */
    BmpHeader(ImageInputStream in) throws IOException {
        // BMP fields are little-endian. The caller's byte order is saved here and restored in
        // finally.
        ByteOrder order = in.getByteOrder();
        in.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        try {
            long start = in.getStreamPosition();
            signature = in.readUnsignedShort();
            if (signature != SIGNATURE) {
                // On a wrong signature the other fields stay zero, so isValid returns false.
                return;
            }
            // Skips the file size and the two reserved fields.
            in.skipBytes(8);
            dataOffset = in.readInt();
            headerSize = in.readInt();
            width = in.readInt();
            height = in.readInt();
            // Skips the plane count.
            in.skipBytes(2);
            bitDepth = in.readUnsignedShort();
            compressionCode = in.readInt();
            // Skips the image size field.
            in.skipBytes(4);
            xResolution = in.readInt();
            yResolution = in.readInt();
            int colorsUsed = in.readInt();
            // With bit fields, the masks follow the 40-byte info header after the skipped
            // colors-important field.
            if (compressionCode == 3) {
                in.skipBytes(4);
                masks = new int[] { in.readInt(), in.readInt(), in.readInt() };
            }
            // Version 4 and 5 headers are at least 108 bytes long. The first gamma field sits at
            // offset 96 of the info header, after the 14-byte file header.
            if (headerSize >= 108) {
                in.seek(start + 14 + 96);
                gamma = in.readInt();
            }
            if (isValid() && bitDepth <= 8) {
                // A colors-used value of 0, or one above 2^bits, means a full palette. For
                // example, 8 bits with 0 gives 256 entries, or 1024 bytes.
                int colors = colorsUsed <= 0 || colorsUsed > 1 << bitDepth ? 1 << bitDepth : colorsUsed;
                // A 40-byte header with bit fields has three 4-byte masks before the palette,
                // hence the extra 12.
                in.seek(start + 14 + headerSize + (compressionCode == 3 && headerSize == 40 ? 12 : 0));
                paletteData = new byte[4 * colors];
                in.readFully(paletteData);
            }
        } finally {
            in.setByteOrder(order);
        }
    }

    /** Describes an image to be written; RLE applies to 4-bit and 8-bit images only. */
    public BmpHeader(AtalaImage image, BmpCompression compression) {
        signature = SIGNATURE;
        headerSize = 40;
        width = image.getWidth();
        height = image.getHeight();
        bitDepth = image.getColorDepth();
        // 8-bit grayscale is written as an indexed image with a grayscale palette.
        Palette palette = image.getPixelFormat() == PixelFormat.PIXEL_8BPP_GRAYSCALE ? new Palette(PaletteType.GRAYSCALE) : image.getPalette();
        // Without a palette, paletteData stays empty and no palette is written.
        if (palette != null) {
            paletteData = new byte[4 * palette.getColors()];
            for (int i = 0; i < palette.getColors(); i++) {
                Color color = palette.getEntry(i);
                paletteData[4 * i] = (byte) color.getB();
                paletteData[4 * i + 1] = (byte) color.getG();
                // The fourth byte of each quad stays zero as the reserved byte.
                paletteData[4 * i + 2] = (byte) color.getR();
            }
        }
        // Other depths keep code 0, uncompressed, even when RLE is requested.
        if (compression == BmpCompression.RLE && (bitDepth == 8 || bitDepth == 4)) {
            compressionCode = bitDepth == 8 ? 1 : 2;
        }
    }

    /** Tells whether the header describes a BMP this codec reads. */
    public final boolean isValid() {
        boolean depth = bitDepth == 1 || bitDepth == 4 || bitDepth == 8 || bitDepth == 16 || bitDepth == 24 || bitDepth == 32;
        // RLE8 is accepted only at 8 bits, RLE4 only at 4, and bit fields only at 16 or 32 bits.
        boolean compression = compressionCode == 0 || compressionCode == 1 && bitDepth == 8
                || compressionCode == 2 && bitDepth == 4 || compressionCode == 3 && bitDepth % 16 == 0;
        // The height may be negative for top-down rows, but never zero.
        return signature == SIGNATURE && headerSize >= 40 && width > 0 && height != 0 && depth && compression;
    }

    public final int getWidth() {
        return width;
    }

    /** The height; negative when the rows are stored top down. */
    public final int getHeight() {
        return height;
    }

    public final int getBitDepth() {
        return bitDepth;
    }

    /** 0 none, 1 RLE8, 2 RLE4, 3 bit fields. */
    public final int getCompressionCode() {
        return compressionCode;
    }

    /** Horizontal resolution in pixels per meter. */
    public final int getXResolution() {
        return xResolution;
    }

    /** Vertical resolution in pixels per meter. */
    public final int getYResolution() {
        return yResolution;
    }

    /** The gamma of a version 4 or 5 header, 16.16 fixed point. */
    public final int getGamma() {
        return gamma;
    }

    /** The palette as blue, green, red, reserved quads. */
    public final byte[] getPaletteData() {
        return paletteData;
    }

    /** The red, green and blue bit masks of a bit fields file, or null. */
    public final int[] getMasks() {
        return masks;
    }

    final int getDataOffset() {
        return dataOffset;
    }

    /** The pixel format a decoded image gets: 16-bit files become 24-bit BGR. */
    public final PixelFormat convertToPixelFormat() {
        if (bitDepth == 16) {
            return PixelFormat.PIXEL_24BPP_BGR;
        }
        return PixelFormatUtilities.pixelFormatFromBitsPerPixel(bitDepth);
    }
}
