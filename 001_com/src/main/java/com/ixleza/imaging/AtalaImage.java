package com.ixleza.imaging;

import com.ixleza.imaging.codec.ImageDecoder;
import com.ixleza.imaging.codec.MultiFramedImageDecoder;
import com.ixleza.imaging.codec.RegisteredDecoders;
import com.ixleza.imaging.colormanagement.ColorProfile;
import com.ixleza.imaging.imageprocessing.Channels;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.imaging.memory.PixelMemory;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.EnumSet;

import javax.imageio.stream.ImageInputStream;

/** An image: its size, pixel format, pixel memory, palette, resolution and color profile. */
public class AtalaImage {
    private final int width;
    private final int height;
    private final PixelFormat pixelFormat;
    private PixelMemory pixelMemory;
    private Palette palette;
    /**
     * 96 by 96 dots per inch until a decoder or setResolution changes it.
     */
    private Dpi resolution = new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH);
    private ColorProfile colorProfile;

    /** Creates a blank image; a color-mapped one gets a gray palette of its full size. */
    public AtalaImage(int width, int height, PixelFormat pixelFormat) {
        this.width = width;
        this.height = height;
        this.pixelFormat = pixelFormat;
        // Rows are padded to four bytes. For example, 24 bits at width 10 needs 30 bytes and gets
        // a stride of 32.
        this.pixelMemory = new PixelMemory(PixelFormatUtilities.rowStride(pixelFormat, width), height);
        if (PixelFormatUtilities.isColorMapped(pixelFormat)) {
            // The palette holds 2^bpp entries: 2 for 1 bit, 256 for 8 bits.
            palette = new Palette(1 << PixelFormatUtilities.bitsPerPixel(pixelFormat));
        }
    }

    /** Reads frame (page) number frame of the image in the stream with the registered decoder that knows its format. */
    public AtalaImage(ImageInputStream stream, int frame, ProgressEventHandler progress) throws IOException {
        // A constructor cannot return the decoded object itself, so its fields are taken over. The
        // pixel memory is shared, not copied.
        this(decode(stream, frame, progress));
    }

    private AtalaImage(AtalaImage decoded) {
        this.width = decoded.width;
        this.height = decoded.height;
        this.pixelFormat = decoded.pixelFormat;
        this.pixelMemory = decoded.pixelMemory;
        this.palette = decoded.palette;
        this.resolution = decoded.resolution;
        this.colorProfile = decoded.colorProfile;
    }

    private static AtalaImage decode(ImageInputStream stream, int frame, ProgressEventHandler progress) throws IOException {
        ImageDecoder decoder = RegisteredDecoders.getDecoder(stream);
        // Only multi-frame decoders take the frame number. Other decoders ignore it and read their
        // single image.
        if (decoder instanceof MultiFramedImageDecoder) {
            return ((MultiFramedImageDecoder) decoder).read(stream, frame, progress);
        }
        return decoder.read(stream, progress);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    /** The number of bits per pixel. */
    public final int getColorDepth() {
        return PixelFormatUtilities.bitsPerPixel(pixelFormat);
    }

    /** The number of bytes in one row of pixels, padded to four bytes. */
    public final int getRowStride() {
        return PixelFormatUtilities.rowStride(pixelFormat, width);
    }

    /** The pixel memory, or null once the image is disposed. */
    public final PixelMemory getPixelMemory() {
        // After dispose, splitChannels, getChangedPixelFormat and toBufferedImage throw
        // NullPointerException.
        return pixelMemory;
    }

    public final Palette getPalette() {
        return palette;
    }

    public final void setPalette(Palette palette) {
        this.palette = palette;
    }

    public final Dpi getResolution() {
        return resolution;
    }

    public final void setResolution(Dpi resolution) {
        this.resolution = resolution;
    }

    public final ColorProfile getColorProfile() {
        return colorProfile;
    }

    public final void setColorProfile(ColorProfile colorProfile) {
        this.colorProfile = colorProfile;
    }

    /**
     * Returns one 8-bit grayscale image for each channel of the set, at the channel's index; the other entries are
     * null. The pixel format must have 8 bits per channel.
     */
    public AtalaImage[] splitChannels(EnumSet<Channels> channels) {
        int count = PixelFormatUtilities.channelsPerPixel(pixelFormat);
        if (PixelFormatUtilities.bitsPerChannel(pixelFormat) != 8) {
            throw new IncompatiblePixelFormatException(pixelFormat.toString());
        }
        AtalaImage[] result = new AtalaImage[count];
        PixelAccessor source = pixelMemory.acquirePixelAccessor();
        try {
            for (Channels channel : channels) {
                int c = channel.ordinal();
                // A channel whose ordinal is at or past the format's channel count is skipped, and
                // its entry stays null.
                if (c >= count) {
                    continue;
                }
                result[c] = new AtalaImage(width, height, PixelFormat.PIXEL_8BPP_GRAYSCALE);
                // The resolution object is shared with this image, not copied.
                result[c].resolution = resolution;
                PixelAccessor target = result[c].pixelMemory.acquirePixelAccessor();
                for (int y = 0; y < height; y++) {
                    byte[] row = source.getReadOnlyScanline(y);
                    byte[] gray = target.acquireScanline(y);
                    for (int x = 0; x < width; x++) {
                        // Samples are interleaved one byte each, so with three channels, x = 5 and
                        // c = 1 read byte 16. Padding bytes at the end of the gray row are left
                        // untouched.
                        gray[x] = row[x * count + c];
                    }
                }
                target.dispose();
            }
        } finally {
            source.dispose();
        }
        return result;
    }

    /** Returns a new image holding this one's pixels in another pixel format. */
    public AtalaImage getChangedPixelFormat(PixelFormat newFormat) {
        // This image's color profile is passed along with the pixels.
        return new ArgbPixelFormatChanger().changePixelFormat(this, newFormat, colorProfile);
    }

    /** Returns a copy of the image as an ARGB BufferedImage. */
    public BufferedImage toBufferedImage() {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] argb = new int[width];
        PixelAccessor accessor = pixelMemory.acquirePixelAccessor();
        try {
            for (int y = 0; y < height; y++) {
                ArgbPixelFormatChanger.toArgb(pixelFormat, palette, accessor.getReadOnlyScanline(y), argb);
                // One row is written at a time from the reused buffer.
                result.setRGB(0, y, width, 1, argb, 0, width);
            }
        } finally {
            accessor.dispose();
        }
        return result;
    }

    /** Creates a 32-bit BGRA image, or a 24-bit BGR one when the source has no alpha, from a BufferedImage. */
    public static AtalaImage fromBufferedImage(BufferedImage image) {
        // Only the color model's hasAlpha decides between 32 and 24 bits.
        PixelFormat format = image.getColorModel().hasAlpha() ? PixelFormat.PIXEL_32BPP_BGRA : PixelFormat.PIXEL_24BPP_BGR;
        AtalaImage result = new AtalaImage(image.getWidth(), image.getHeight(), format);
        int[] argb = new int[image.getWidth()];
        PixelAccessor accessor = result.pixelMemory.acquirePixelAccessor();
        try {
            for (int y = 0; y < image.getHeight(); y++) {
                // getRGB gives default ARGB whatever the source image's own type, so one
                // conversion path serves every kind of BufferedImage.
                image.getRGB(0, y, argb.length, 1, argb, 0, argb.length);
                ArgbPixelFormatChanger.fromArgb(format, argb, accessor.acquireScanline(y));
            }
        } finally {
            accessor.dispose();
        }
        return result;
    }

    /** Releases the pixel memory. */
    public void dispose() {
        // Only the reference is dropped. Later calls that reach the pixels will fail.
        pixelMemory = null;
    }
}
