/*
 * Encodes an image as BMP. save first converts 16-bit grayscale-with-alpha to 8-bit grayscale and
 * 32-bit CMYK to 24-bit BGR, in a temporary image, then rejects any format outside the supported
 * list. It builds a BmpHeader from the image and the chosen compression, and picks a BmpWriter
 * constructor by the header's compression code. A listener feeds scanlines from a pixel accessor
 * while encodeImage writes. The return value is the number of bytes written, measured from stream
 * positions, and only the temporary conversion image is disposed.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.bmp.BmpHeader;
import com.ixleza.imaging.codec.bmp.BmpWriter;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/** Encode an image into BMP format.
 *
 */
public class BmpEncoder extends ImageEncoder {
    /**
     * Read only when save builds the header, so a setCompression call affects the next save, not
     * one already in progress.
     */
    private BmpCompression compression;
    static PixelFormat[] supportedFormats;

    public BmpEncoder() {
        this.compression = BmpCompression.NONE;
        ImagingProduct.checkLicense();
    }

    /**
     * The given value replaces the NONE default that is assigned first.
     */
    public BmpEncoder(BmpCompression bmpCompression) {
        this.compression = BmpCompression.NONE;
        ImagingProduct.checkLicense();
        this.compression = bmpCompression;
    }

    public final BmpCompression getCompression() {
        return this.compression;
    }

    public final void setCompression(BmpCompression bmpCompression) {
        this.compression = bmpCompression;
    }

    @Override
    public int save(ImageOutputStream imageOutputStream, AtalaImage atalaImage, ProgressEventHandler progressEventHandler) throws IOException {
        // A null stream is rejected before any pixel-format conversion allocates a temporary
        // image.
        if (imageOutputStream == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        AtalaImage target = atalaImage;
        // Neither of these two formats is in supportedFormats, so each is converted to its nearest
        // supported equivalent instead of being refused.
        if (atalaImage.getPixelFormat() == PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA) {
            target = atalaImage.getChangedPixelFormat(PixelFormat.PIXEL_8BPP_GRAYSCALE);
        } else if (atalaImage.getPixelFormat() == PixelFormat.PIXEL_32BPP_CMYK) {
            target = atalaImage.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        }
        // The check runs on the converted image, so only formats with no conversion path reach
        // this exception.
        if (!isPixelFormatSupported(target.getPixelFormat())) {
            throw new IncompatiblePixelFormatException(strings[0]);
        }
        try {
            // The start position is recorded so the return value counts only the bytes this call
            // writes, even if the stream already holds earlier data.
            long streamPosition = imageOutputStream.getStreamPosition();
            BmpHeader bmpHeader = new BmpHeader(target, compression);
            BmpWriter bmpWriter;
            // Code 0 means uncompressed, and that writer is built without a compression code; any
            // other code is passed on to the writer.
            if (bmpHeader.getCompressionCode() == 0) {
                bmpWriter = new BmpWriter(bmpHeader, target.getColorProfile(), target.getPixelFormat(), target.getResolution(), target.getHeight(), target.getWidth(), bmpHeader.getGamma());
            } else {
                bmpWriter = new BmpWriter(bmpHeader, target.getColorProfile(), target.getPixelFormat(), target.getResolution(), target.getHeight(), target.getWidth(), bmpHeader.getGamma(), bmpHeader.getCompressionCode());
            }
            PixelAccessor pixelAccessor = null;
            try {
                pixelAccessor = target.getPixelMemory().acquirePixelAccessor();
                // The listener supplies each scanline from the accessor as encodeImage asks for
                // it, and the finally block releases the accessor even if writing fails.
                bmpWriter.addReadScanlineListener(new ScanlineWriteListener(target, pixelAccessor, progressEventHandler));
                bmpWriter.encodeImage(imageOutputStream);
            } finally {
                if (pixelAccessor != null) {
                    pixelAccessor.dispose();
                }
            }
            // The long difference is narrowed to int, so the count is exact only for outputs under
            // 2^31 bytes.
            int bytesWritten = (int) (imageOutputStream.getStreamPosition() - streamPosition);
            return bytesWritten;
        } finally {
            // Only a conversion copy made by this call is disposed; the caller's image is never
            // released here.
            if (atalaImage != target) {
                target.dispose();
            }
        }
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        // Returns the shared static array itself, not a copy.
        return supportedFormats;
    }

    /**
     * Copies from index 0 up to the shorter length. For example, 3 source bytes into a 5-byte
     * destination copy 3, and the last 2 destination bytes keep their values.
     */
    private static final void copyBytes(byte[] source, byte[] destination) {
        System.arraycopy(source, 0, destination, 0, Math.min(source.length, destination.length));
    }

    /**
     * A package-visible entry point to the private copy helper.
     */
    static final void copyInto(byte[] source, byte[] destination) {
        copyBytes(source, destination);
    }

    private static final String[] strings;

    // Builds the string table by XOR-decoding each entry.
    static {
        // Slots are filled in order: step -1 fills index 0, and step 0 fills index 1.
        // supportedFormats is assigned in the same final step, so it is set once the initializer
        // finishes.
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        outer: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state = 1;
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char ch = work[slot];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 57;
                                break;
                            case 1:
                                key = 92;
                                break;
                            case 2:
                                key = 30;
                                break;
                            case 3:
                                key = 82;
                                break;
                            default:
                                key = 48;
                                break;
                        }
                        work[slot] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (currentStep) {
                        case 0:
                            target[index] = value;
                            strings = decoded;
                            // The supported list is created together with the message table, and
                            // getSupportedPixelFormats returns exactly this array.
                            supportedFormats = new PixelFormat[]{PixelFormat.PIXEL_1BPP_INDEXED, PixelFormat.PIXEL_4BPP_INDEXED, PixelFormat.PIXEL_8BPP_INDEXED, PixelFormat.PIXEL_8BPP_GRAYSCALE, PixelFormat.PIXEL_24BPP_BGR, PixelFormat.PIXEL_32BPP_BGR};
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }
}
