/*
 * Turns a PNG stream into an AtalaImage: PngReader parses the header and decodes rows, while a
 * PngScanlineConverter listener writes each row into the image's pixel memory using these static
 * copy helpers. The header's bit depth and color type choose the pixel format. The helpers reorder
 * RGB samples into BGR, turn 16-bit big-endian samples little-endian, keep high bytes, or widen
 * packed samples. The palette is filled after decoding, and resolution comes from pixels per metre
 * or defaults to 96 dpi.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.codec.png.ColorType;
import com.ixleza.imaging.codec.png.PngHeaderChunk;
import com.ixleza.imaging.codec.png.PngReader;
import com.ixleza.imaging.internals.PackedSamples;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Dimension;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/** Decode a PNG image: grey, palette, RGB and their alpha forms, at every bit depth PNG allows. */
public class PngDecoder extends ImageDecoder {
    private static final int[] GRAY = {0};
    /**
     * Each entry gives, for one output channel, the PNG channel it is taken from: output 0 (blue)
     * takes PNG channel 2, and BGRA keeps alpha last.
     */
    private static final int[] BGR = {2, 1, 0};
    private static final int[] BGRA = {2, 1, 0, 3};

    public PngDecoder() {
        ImagingProduct.checkLicense();
    }

    @Override
    public boolean isValidFormat(ImageInputStream imageInputStream) throws IOException {
        return PngReader.isPng(imageInputStream);
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream imageInputStream) throws IOException {
        PngReader reader = new PngReader(imageInputStream);
        PngHeaderChunk header = reader.getHeader();
        // Bits per pixel is bit depth times channel count, so 8-bit RGBA gives 32 and 16-bit grey
        // gives 16.
        return new ImageInfo(new Dimension(header.getWidth(), header.getHeight()),
                header.getBitDepth() * header.getColorType().getChannels(), createDpi(reader), pixelFormat(header));
    }

    @Override
    public AtalaImage read(ImageInputStream imageInputStream, ProgressEventHandler progressEventHandler) throws IOException {
        PngReader reader = new PngReader(imageInputStream);
        PngHeaderChunk header = reader.getHeader();
        // The format is fixed from the header before decoding, so the converter can write rows
        // straight into the image's memory.
        AtalaImage image = new AtalaImage(header.getWidth(), header.getHeight(), pixelFormat(header));
        image.setResolution(createDpi(reader));
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            // The listener must be added before decodeImage, which drives it; it gets the bit
            // depth, row byte count and color type, which decide how each row is copied.
            reader.addScanlineListener(new PngScanlineConverter(this, accessor, header.getBitDepth(), reader.getRowBytes(), header.getColorType()));
            reader.decodeImage();
        } finally {
            // Disposing in finally releases the accessor even if decoding fails partway.
            accessor.dispose();
        }
        byte[] palette = reader.getPaletteData();
        if (header.getColorType() == ColorType.PALETTE && palette != null) {
            for (int i = 0; i < Math.min(palette.length / 3, image.getPalette().getColors()); i++) {
                // Signed bytes are fine here because Color masks each component, so (byte) 0xC8,
                // which is -56, becomes 200; entries beyond either palette's size are left
                // untouched.
                image.getPalette().setEntry(i, new Color(palette[3 * i], palette[3 * i + 1], palette[3 * i + 2]));
            }
        }
        return image;
    }

    private static Dpi createDpi(PngReader reader) {
        double[] ppm = reader.getPixelsPerMeter();
        if (ppm == null) {
            return new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
        }
        // One inch is 0.0254 m, so 2835 pixels per metre gives about 72.0 dpi.
        return new Dpi(ppm[0] * 0.0254, ppm[1] * 0.0254, ResolutionUnit.DOTS_PER_INCH);
    }

    private static PixelFormat pixelFormat(PngHeaderChunk header) {
        ColorType type = header.getColorType();
        // Bit depth 1 always maps to 1-bit indexed. At depths 2 and 4, grey is widened to 8-bit
        // grey and other types to 4-bit indexed.
        switch (header.getBitDepth()) {
            case 1:
                return PixelFormat.PIXEL_1BPP_INDEXED;
            case 2:
            case 4:
                return type == ColorType.GRAY ? PixelFormat.PIXEL_8BPP_GRAYSCALE : PixelFormat.PIXEL_4BPP_INDEXED;
            case 16:
                switch (type) {
                    case GRAY:
                        return PixelFormat.PIXEL_16BPP_GRAYSCALE;
                    case RGB:
                        return PixelFormat.PIXEL_48BPP_BGR;
                    case RGBA:
                        return PixelFormat.PIXEL_64BPP_BGRA;
                    // Any other color type, grey with alpha among them, ends in 16-bit grey-alpha
                    // at this depth.
                    default:
                        return PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA;
                }
            default:
                switch (type) {
                    case GRAY:
                        return PixelFormat.PIXEL_8BPP_GRAYSCALE;
                    case PALETTE:
                        return PixelFormat.PIXEL_8BPP_INDEXED;
                    case RGB:
                        return PixelFormat.PIXEL_24BPP_BGR;
                    case RGBA:
                        return PixelFormat.PIXEL_32BPP_BGRA;
                    // At 8 bits any other color type also maps to 16-bit grey-alpha, that is, 8
                    // bits of grey plus 8 bits of alpha.
                    default:
                        return PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA;
                }
        }
    }

    static void copyRowBytes(byte[] data, byte[] row, int rowBytes) {
        // Copies the first rowBytes bytes unchanged, for rows whose PNG layout already matches the
        // image's.
        System.arraycopy(data, 0, row, 0, rowBytes);
    }

    static void copyRgbRow(byte[] data, byte[] row, int rowBytes) {
        reorder(data, row, rowBytes, BGR, 1);
    }

    static void copyRgbaRow(byte[] data, byte[] row, int rowBytes) {
        reorder(data, row, rowBytes, BGRA, 1);
    }

    static void copyGray16Row(byte[] data, byte[] row, int rowBytes) {
        reorder(data, row, rowBytes, GRAY, 2);
    }

    static void copyRgb16Row(byte[] data, byte[] row, int rowBytes) {
        reorder(data, row, rowBytes, BGR, 2);
    }

    static void copyRgba16Row(byte[] data, byte[] row, int rowBytes) {
        reorder(data, row, rowBytes, BGRA, 2);
    }

    /** Keeps the high byte of each 16-bit grey and alpha sample. */
    static void copyGrayAlpha16Row(byte[] data, byte[] row, int rowBytes) {
        // Writes one byte per sample from the first byte of each big-endian pair, so grey 0xABCD
        // with alpha 0x1234 becomes AB 12 and the output is half as long.
        for (int i = 0; i < rowBytes / 2; i++) {
            row[i] = data[2 * i];
        }
    }

    static void copyGray4Row(byte[] data, byte[] row, int rowBytes) {
        // 4-bit grey times 17 spans 0..255 exactly: 15 gives 255 and 8 gives 136.
        unpack(data, row, rowBytes, 4, 17, 8);
    }

    static void copyGray2Row(byte[] data, byte[] row, int rowBytes) {
        // 2-bit grey times 85 spans 0..255: 3 gives 255 and 1 gives 85.
        unpack(data, row, rowBytes, 2, 85, 8);
    }

    /** Widens 2-bit palette indexes to 4 bits. */
    static void copyRgb2Row(byte[] data, byte[] row, int rowBytes) {
        // Scale 1 keeps the index value and only moves it into a 4-bit slot, so index 3 stays 3.
        unpack(data, row, rowBytes, 2, 1, 4);
    }

    /** Puts the samples of each pixel in the order given, turning big-endian samples of the given size little-endian. */
    private static void reorder(byte[] data, byte[] row, int rowBytes, int[] order, int size) {
        int pixel = order.length * size;
        // The p + pixel <= rowBytes test skips a trailing partial pixel; both arrays must hold at
        // least rowBytes bytes.
        for (int p = 0; p + pixel <= rowBytes; p += pixel) {
            for (int c = 0; c < order.length; c++) {
                for (int k = 0; k < size; k++) {
                    // k fills the output from its low byte while reading the source from its last
                    // byte, so a 16-bit sample 12 34 is stored 34 12. With size 1 only the channel
                    // order changes: RGB 10 20 30 becomes 30 20 10.
                    row[p + c * size + k] = data[p + order[c] * size + size - 1 - k];
                }
            }
        }
    }

    private static void unpack(byte[] data, byte[] row, int rowBytes, int bits, int scale, int outBits) {
        // The count is capped by the samples in the source row and by the slots in the output row;
        // 10 bytes of 2-bit data hold 40 samples, but a 16-byte row of 4-bit slots takes only 32.
        int count = Math.min(rowBytes * 8 / bits, row.length * 8 / outBits);
        for (int i = 0; i < count; i++) {
            PackedSamples.set(row, i, outBits, PackedSamples.get(data, i, bits) * scale);
        }
    }
}
