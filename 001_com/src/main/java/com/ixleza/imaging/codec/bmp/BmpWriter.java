/*
 * Writes a complete BMP file in this order: the file header, then a 40-byte info header (or a
 * 124-byte one when a profile is present), the palette taken from the given BmpHeader, the pixel
 * rows, and finally any ICC profile bytes. Rows come from the listeners through askRow, which
 * fills one shared buffer for a given row index, and they are requested from the bottom row up.
 * With RLE, the whole image is encoded into memory first, because the info header must record its
 * size before any pixel is written.
 */
package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.ScanlineEvent;
import com.ixleza.imaging.codec.ScanlineListener;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.internals.PackedSamples;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

/**
 * Writes a BMP file, asking the listeners for each row, bottom row first. An image
 * with a color profile gets a version 5 header with the profile embedded.
 */
public class BmpWriter {
    private static final int PROFILE_EMBEDDED = 0x4d424544;
    private static final int LCS_GM_IMAGES = 4;

    private final BmpHeader header;
    private final ColorProfile profile;
    private final PixelFormat pixelFormat;
    private final Dpi resolution;
    private final int height;
    private final int width;
    private final int gamma;
    private final int compressionCode;
    private final List<ScanlineListener> listeners = new ArrayList<ScanlineListener>();

    public BmpWriter(BmpHeader header, ColorProfile profile, PixelFormat pixelFormat, Dpi resolution, int height, int width, int gamma) {
        this(header, profile, pixelFormat, resolution, height, width, gamma, 0);
    }

    /** The compression code is 1 for RLE8 or 2 for RLE4. */
    public BmpWriter(BmpHeader header, ColorProfile profile, PixelFormat pixelFormat, Dpi resolution, int height, int width, int gamma, int compressionCode) {
        this.header = header;
        this.profile = profile;
        this.pixelFormat = pixelFormat;
        this.resolution = resolution;
        this.height = height;
        this.width = width;
        this.gamma = gamma;
        this.compressionCode = compressionCode;
    }

    public final void addReadScanlineListener(ScanlineListener listener) {
        listeners.add(listener);
    }

    public void encodeImage(ImageOutputStream out) throws IOException {
        int bits = PixelFormatUtilities.bitsPerPixel(pixelFormat);
        int stride = PixelFormatUtilities.rowStride(pixelFormat, width);
        byte[] palette = header.getPaletteData();
        byte[] icc = profile == null ? null : profile.getProfileBytes();
        byte[] row = new byte[stride];
        ByteArrayOutputStream packed = null;
        if (compressionCode != 0) {
            packed = new ByteArrayOutputStream();
            for (int y = height - 1; y >= 0; y--) {
                askRow(y, row);
                encodeRuns(row, bits, packed);
                // Each row ends with the escape 0, 0. The last row written, image row 0, ends with
                // 0, 1 instead. For example, a 4-pixel 8-bit row 5, 5, 5, 7 becomes 3, 5, 1, 7, 0,
                // 0.
                packed.write(0);
                packed.write(y == 0 ? 1 : 0);
            }
        }
        int imageSize = packed == null ? stride * height : packed.size();
        int infoSize = icc == null ? 40 : 124;
        // Pixel data starts after the 14-byte file header, the info header and the palette. An
        // 8-bit image with 256 entries and no profile gives 14 + 40 + 1024 = 1078.
        int offset = 14 + infoSize + palette.length;
        ByteOrder order = out.getByteOrder();
        out.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        try {
            out.writeShort(BmpHeader.SIGNATURE);
            out.writeInt(offset + imageSize + (icc == null ? 0 : icc.length));
            out.writeInt(0);
            out.writeInt(offset);
            out.writeInt(infoSize);
            out.writeInt(width);
            out.writeInt(height);
            out.writeShort(1);
            out.writeShort(bits);
            out.writeInt(compressionCode);
            out.writeInt(imageSize);
            out.writeInt(pixelsPerMeter(resolution.getX()));
            out.writeInt(pixelsPerMeter(resolution.getY()));
            out.writeInt(palette.length / 4);
            out.writeInt(0);
            if (icc != null) {
                // These are the version 5 fields: 16 zero bytes of channel masks, the color space
                // type, 36 zero bytes of endpoints, then three gammas, the intent, the profile's
                // offset from the start of the info header, the profile's size, and a reserved
                // zero, ending at byte 124.
                out.write(new byte[16]);
                out.writeInt(PROFILE_EMBEDDED);
                out.write(new byte[36]);
                out.writeInts(new int[] { gamma, gamma, gamma, LCS_GM_IMAGES, infoSize + palette.length + imageSize, icc.length, 0 }, 0, 7);
            }
            out.write(palette);
            if (packed == null) {
                // Uncompressed rows are requested only here, and each is written bottom up
                // directly after the palette.
                for (int y = height - 1; y >= 0; y--) {
                    askRow(y, row);
                    out.write(row);
                }
            } else {
                out.write(packed.toByteArray());
            }
            if (icc != null) {
                out.write(icc);
            }
        } finally {
            out.setByteOrder(order);
        }
    }

    private void askRow(int y, byte[] row) {
        ScanlineEvent event = new ScanlineEvent(y, row);
        for (ScanlineListener listener : listeners) {
            listener.scanlineEventOccurred(event);
        }
    }

    /**
     * Emits only encoded-mode pairs: runs of equal samples up to 255 long, each written as count
     * then value. A 4-bit value is repeated in both nibbles, so a reader that alternates nibbles
     * gets the same value back.
     */
    private void encodeRuns(byte[] row, int bits, ByteArrayOutputStream out) {
        int x = 0;
        while (x < width) {
            int value = PackedSamples.get(row, x, bits);
            int count = 1;
            while (x + count < width && count < 255 && PackedSamples.get(row, x + count, bits) == value) {
                count++;
            }
            out.write(count);
            out.write(bits == 4 ? value << 4 | value : value);
            x += count;
        }
    }

    private static int pixelsPerMeter(double dotsPerInch) {
        // Converts dots per inch to the header's pixels per meter: 96 dpi is 96 × 100 / 2.54 ≈
        // 3779.5, which rounds to 3780.
        return (int) Math.round(dotsPerInch * 100 / 2.54);
    }
}
