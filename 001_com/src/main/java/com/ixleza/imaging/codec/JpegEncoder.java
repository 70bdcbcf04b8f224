package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/** Encode an image as JPEG; the JDK's JPEG writer writes the pixels. */
public class JpegEncoder extends ImageEncoder {
    /**
     * Only grey and 24-bit BGR are allowed. save refuses other formats before writing anything.
     */
    private static final PixelFormat[] supportedFormats = {
        PixelFormat.PIXEL_8BPP_GRAYSCALE,
        PixelFormat.PIXEL_24BPP_BGR
    };

    /** A JFIF APP0 segment: version 1.1, no units, an aspect ratio of 1:1, no thumbnail. */
    private static final byte[] JFIF = {
        (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0
    };

    public JpegEncoder() {
        ImagingProduct.checkLicense();
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedFormats;
    }

    @Override
    public int save(ImageOutputStream imageOutputStream, AtalaImage atalaImage, ProgressEventHandler progressEventHandler) throws IOException {
        if (!isPixelFormatSupported(atalaImage.getPixelFormat())) {
            throw new CodecException(atalaImage.getPixelFormat().toString());
        }
        // The count is measured from here, so bytes already in the stream are not included.
        long start = imageOutputStream.getStreamPosition();
        // ImageIO.write returns false when no writer takes the image, and that becomes a
        // CodecException.
        if (!ImageIO.write(ImageIOSupport.toBufferedImage(atalaImage), "jpeg", imageOutputStream)) {
            throw new CodecException("jpeg");
        }
        imageOutputStream.flush();
        return (int) (imageOutputStream.getStreamPosition() - start);
    }

    /**
     * Copies the JPEG image at the input's position into the output, with a new JFIF segment in place of its
     * application segments (but the Adobe one, which tells its colour transform) and comments; the rest is copied
     * as it is.
     */
    public static void copyJpegWithNewMarkers(ImageInputStream input, ImageOutputStream output) throws IOException {
        // The file must begin with SOI, read as one big-endian unsigned short.
        if (input.readUnsignedShort() != 0xFFD8) {
            throw new CodecException("jpeg");
        }
        output.writeShort(0xFFD8);
        // The new APP0 goes straight after SOI, where JFIF requires it.
        output.write(JFIF);
        int marker = input.readUnsignedShort();
        // Segments are walked up to SOS. Everything from SOS on is copied unparsed.
        while (marker != 0xFFDA) {
            // The length field counts its own 2 bytes, hence the minus 2. A length under 2 throws
            // NegativeArraySizeException.
            byte[] segment = new byte[input.readUnsignedShort() - 2];
            input.readFully(segment);
            // APP0 to APP15 are dropped except APP14 (0xFFEE), and COM (0xFFFE) is dropped too. &&
            // binds tighter than ||.
            boolean dropped = marker >= 0xFFE0 && marker <= 0xFFEF && marker != 0xFFEE || marker == 0xFFFE;
            if (!dropped) {
                output.writeShort(marker);
                output.writeShort(segment.length + 2);
                output.write(segment);
            }
            marker = input.readUnsignedShort();
        }
        output.writeShort(marker);
        byte[] buffer = new byte[8192];
        // Copying stops when read returns -1 or 0.
        for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
            output.write(buffer, 0, n);
        }
        output.flush();
    }
}
