/*
 * Bridges the JDK's javax.imageio readers and AtalaImage. A decoder opens a reader over an
 * OffsetStream that counts offsets from the image's start, calls getImageInfo or read for a frame,
 * and must then call dispose, which seeks the caller's stream back to where the image began.
 * Pixels pass through toAtalaImage and toBufferedImage: color formats use AtalaImage's own
 * BufferedImage conversions, while indexed and grey formats are copied sample by sample with
 * PackedSamples so their bit depth and palette survive. Resolution comes from the standard
 * metadata tree and defaults to 96 dpi.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.internals.PackedSamples;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

import org.w3c.dom.NodeList;

/** Hands the pixels of the JPEG and TIFF codecs on to the JDK's image I/O, keeping indexed and grey formats. */
final class ImageIOSupport {

    private ImageIOSupport() {
    }

    /** Tells whether the stream starts with the signature; the stream position is kept. */
    static boolean startsWith(ImageInputStream stream, int... signature) throws IOException {
        // The position is saved first so that the finally block can restore it whether the
        // signature matches, fails, or reading throws.
        long position = stream.getStreamPosition();
        try {
            for (int value : signature) {
                // At end of stream read returns -1, so a stream shorter than a signature of byte
                // values yields false.
                if (stream.read() != value) {
                    return false;
                }
            }
            return true;
        } finally {
            stream.seek(position);
        }
    }

    /** A reader of the image that starts at the stream's position; dispose it with {@link #dispose}. */
    static ImageReader reader(ImageInputStream stream, String formatName) throws IOException {
        // Only the first registered reader for the format name is used; if none is registered, a
        // CodecException carrying the format name is thrown.
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(formatName);
        if (!readers.hasNext()) {
            throw new CodecException(formatName);
        }
        ImageReader reader = readers.next();
        // OffsetStream makes the reader see position 0 at the image's start; seekForwardOnly is
        // false, so the reader may seek backwards within the image.
        reader.setInput(new OffsetStream(stream), false, true);
        return reader;
    }

    /** Disposes the reader and puts its stream back at the image's start. */
    static void dispose(ImageReader reader) throws IOException {
        // The cast relies on the reader having come from reader(), which always sets an
        // OffsetStream as its input.
        OffsetStream input = (OffsetStream) reader.getInput();
        reader.dispose();
        // Seeks the wrapped stream, not the wrapper, back to the image's start, so a caller can
        // run getImageInfo and then read on the same stream.
        input.stream.seek(input.start);
    }

    /** The part of a stream from its position on, seen as a stream of its own, so that file offsets count from the image's start. */
    private static final class OffsetStream extends ImageInputStreamImpl {
        /**
         * The inherited streamPos is this view's position; the wrapped stream's real position is
         * start plus streamPos.
         */
        private final ImageInputStream stream;
        private final long start;

        OffsetStream(ImageInputStream stream) throws IOException {
            this.stream = stream;
            this.start = stream.getStreamPosition();
        }

        @Override
        public int read() throws IOException {
            bitOffset = 0;
            // Each read seeks the wrapped stream first, since other code may have moved it between
            // calls; bitOffset is reset because a byte read starts on a byte boundary.
            stream.seek(start + streamPos);
            int value = stream.read();
            // The position advances only when a byte was actually read; at end of stream the -1 is
            // passed on and the position stays put.
            if (value >= 0) {
                streamPos++;
            }
            return value;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            bitOffset = 0;
            stream.seek(start + streamPos);
            int count = stream.read(buffer, offset, length);
            if (count > 0) {
                streamPos += count;
            }
            return count;
        }

        @Override
        public long length() {
            try {
                // A negative underlying length means unknown and is passed on as -1; otherwise the
                // length counts from start, so 5000 bytes with start 1200 gives 3800. An
                // IOException is also reported as -1.
                return stream.length() < 0 ? -1 : stream.length() - start;
            } catch (IOException e) {
                return -1;
            }
        }
    }

    static ImageInfo getImageInfo(ImageReader reader, int frame, int frameCount) throws IOException {
        // The color model is taken from the first image type the reader offers, and the reported
        // bits per pixel come from its pixel size.
        ColorModel model = reader.getImageTypes(frame).next().getColorModel();
        return new ImageInfo(new Dimension(reader.getWidth(frame), reader.getHeight(frame)), model.getPixelSize(),
                getResolution(reader.getImageMetadata(frame)), getPixelFormat(model), frameCount);
    }

    static AtalaImage read(ImageReader reader, int frame) throws IOException {
        // The resolution is set after conversion, because toAtalaImage builds the image from
        // pixels alone.
        AtalaImage image = toAtalaImage(reader.read(frame));
        image.setResolution(getResolution(reader.getImageMetadata(frame)));
        return image;
    }

    /** The resolution of the standard metadata's pixel size, or 96 dpi. */
    static Dpi getResolution(IIOMetadata metadata) {
        // Both axes default to 96 and are replaced independently, so metadata giving only a
        // horizontal size keeps 96 vertically.
        double[] dpi = {96, 96};
        if (metadata != null && metadata.isStandardMetadataFormatSupported()) {
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
            String[] names = {"HorizontalPixelSize", "VerticalPixelSize"};
            for (int i = 0; i < 2; i++) {
                NodeList nodes = root.getElementsByTagName(names[i]);
                if (nodes.getLength() > 0) {
                    // The standard metadata gives millimetres per pixel, and 25.4 / mm is dpi;
                    // 2540 / mm is rounded and then divided by 100 to keep two decimals. For
                    // example, 0.3528 mm gives 7199.55, which rounds to 7200 and yields 72.0.
                    dpi[i] = Math.round(2540 / Double.parseDouble(((IIOMetadataNode) nodes.item(0)).getAttribute("value"))) / 100.0;
                }
            }
        }
        return new Dpi(dpi[0], dpi[1], ResolutionUnit.DOTS_PER_INCH);
    }

    static PixelFormat getPixelFormat(ColorModel model) {
        // Index models wider than 8 bits fall through to the grey and color tests; a 2-bit palette
        // becomes PIXEL_4BPP_INDEXED.
        if (model instanceof IndexColorModel && model.getPixelSize() <= 8) {
            return model.getPixelSize() == 1 ? PixelFormat.PIXEL_1BPP_INDEXED
                    : model.getPixelSize() <= 4 ? PixelFormat.PIXEL_4BPP_INDEXED : PixelFormat.PIXEL_8BPP_INDEXED;
        }
        // Single-channel grey models of up to 8 bits per component become 8-bit grey, and wider
        // ones become 16-bit grey.
        if (model.getNumComponents() == 1 && model.getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
            return model.getComponentSize(0) <= 8 ? PixelFormat.PIXEL_8BPP_GRAYSCALE : PixelFormat.PIXEL_16BPP_GRAYSCALE;
        }
        // Any other model is treated as RGB, and alpha decides between 32-bit BGRA and 24-bit BGR.
        return model.hasAlpha() ? PixelFormat.PIXEL_32BPP_BGRA : PixelFormat.PIXEL_24BPP_BGR;
    }

    static AtalaImage toAtalaImage(BufferedImage source) {
        PixelFormat format = getPixelFormat(source.getColorModel());
        // When PixelFormatUtilities.isColor accepts the format, conversion is left to AtalaImage;
        // the code below handles the remaining indexed and grey formats.
        if (PixelFormatUtilities.isColor(format)) {
            return AtalaImage.fromBufferedImage(source);
        }
        AtalaImage image = new AtalaImage(source.getWidth(), source.getHeight(), format);
        if (source.getColorModel() instanceof IndexColorModel) {
            IndexColorModel model = (IndexColorModel) source.getColorModel();
            // Entries are copied up to the smaller of the two sizes, so a 4-entry model read into
            // a 16-entry palette leaves entries 4 to 15 unchanged.
            for (int i = 0; i < Math.min(model.getMapSize(), image.getPalette().getColors()); i++) {
                image.getPalette().setEntry(i, new Color(model.getRed(i), model.getGreen(i), model.getBlue(i)));
            }
        }
        int bits = PixelFormatUtilities.bitsPerPixel(format);
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            for (int y = 0; y < source.getHeight(); y++) {
                byte[] row = accessor.acquireScanline(y);
                for (int x = 0; x < source.getWidth(); x++) {
                    // Band 0 of the raster holds the index or grey value; PackedSamples.set packs
                    // it at the format's bit width into the row from acquireScanline.
                    PackedSamples.set(row, x, bits, source.getRaster().getSample(x, y, 0));
                }
            }
        } finally {
            // Disposing in finally releases the accessor even if a sample write throws.
            accessor.dispose();
        }
        return image;
    }

    static BufferedImage toBufferedImage(AtalaImage image) {
        PixelFormat format = image.getPixelFormat();
        int bits = PixelFormatUtilities.bitsPerPixel(format);
        BufferedImage result;
        // Indexed images get an IndexColorModel built from the palette, with the pixel size set to
        // the format's bits per pixel.
        if (PixelFormatUtilities.isColorMapped(format)) {
            int colors = image.getPalette().getColors();
            byte[][] rgb = new byte[3][colors];
            for (int i = 0; i < colors; i++) {
                Color c = image.getPalette().getEntry(i);
                rgb[0][i] = (byte) c.getR();
                rgb[1][i] = (byte) c.getG();
                rgb[2][i] = (byte) c.getB();
            }
            // TYPE_BYTE_INDEXED is used for 8 bits, while 1-bit and 4-bit images use
            // TYPE_BYTE_BINARY, which packs several pixels into each byte.
            result = new BufferedImage(image.getWidth(), image.getHeight(), bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY,
                    new IndexColorModel(bits, colors, rgb[0], rgb[1], rgb[2]));
        } else if (format == PixelFormat.PIXEL_8BPP_GRAYSCALE || format == PixelFormat.PIXEL_16BPP_GRAYSCALE) {
            // TYPE_USHORT_GRAY lets band 0 hold 16-bit samples up to 65535.
            result = new BufferedImage(image.getWidth(), image.getHeight(), bits == 8 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_USHORT_GRAY);
        } else {
            // Formats other than indexed and grey go through AtalaImage.toBufferedImage. With
            // alpha that image is returned as is; without alpha it is drawn onto a 3-byte BGR
            // image, which drops the alpha channel.
            BufferedImage argb = image.toBufferedImage();
            if (PixelFormatUtilities.hasAlpha(format)) {
                return argb;
            }
            result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
            result.getGraphics().drawImage(argb, 0, 0, null);
            return result;
        }
        WritableRaster raster = result.getRaster();
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            for (int y = 0; y < image.getHeight(); y++) {
                // Scanlines are fetched read-only, since the AtalaImage is only read here; each
                // sample is unpacked at the format's width into band 0.
                byte[] row = accessor.getReadOnlyScanline(y);
                for (int x = 0; x < image.getWidth(); x++) {
                    raster.setSample(x, y, 0, PackedSamples.get(row, x, bits));
                }
            }
        } finally {
            accessor.dispose();
        }
        return result;
    }
}
