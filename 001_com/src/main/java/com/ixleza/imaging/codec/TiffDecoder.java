/*
 * Recognizes and decodes TIFF files by handing the work to the ImageIO TIFF reader through
 * ImageIOSupport. Every query opens a fresh reader on the given stream and disposes of it in a
 * finally block, so nothing is held between calls and each call can ask for a different frame. The
 * overloads without a frame argument use frame 0.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Decode the frames of a TIFF image; the pixels come from the JDK's TIFF reader. */
public class TiffDecoder extends MultiFramedImageDecoder {

    public TiffDecoder() {
        ImagingProduct.checkLicense();
    }

    @Override
    public boolean isValidFormat(ImageInputStream imageInputStream) throws IOException {
        // Accepts either byte order: the little-endian header starts with two 'I' bytes and then
        // 42, 0, and the big-endian one with two 'M' bytes and then 0, 42.
        return ImageIOSupport.startsWith(imageInputStream, 'I', 'I', 42, 0)
                || ImageIOSupport.startsWith(imageInputStream, 'M', 'M', 0, 42);
    }

    @Override
    public int getFrameCount(ImageInputStream imageInputStream) throws IOException {
        ImageReader reader = ImageIOSupport.reader(imageInputStream, "tiff");
        try {
            // Passing true lets the reader scan the whole stream to count the frames instead of
            // answering that the count is unknown.
            return reader.getNumImages(true);
        } finally {
            ImageIOSupport.dispose(reader);
        }
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream imageInputStream) throws IOException {
        return getImageInfo(imageInputStream, 0);
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream imageInputStream, int frame) throws IOException {
        ImageReader reader = ImageIOSupport.reader(imageInputStream, "tiff");
        try {
            return ImageIOSupport.getImageInfo(reader, frame, reader.getNumImages(true));
        } finally {
            ImageIOSupport.dispose(reader);
        }
    }

    @Override
    public AtalaImage read(ImageInputStream imageInputStream, ProgressEventHandler progressEventHandler) throws IOException {
        return read(imageInputStream, 0, progressEventHandler);
    }

    @Override
    public AtalaImage read(ImageInputStream imageInputStream, int frame, ProgressEventHandler progressEventHandler) throws IOException {
        ImageReader reader = ImageIOSupport.reader(imageInputStream, "tiff");
        try {
            return ImageIOSupport.read(reader, frame);
        } finally {
            ImageIOSupport.dispose(reader);
        }
    }
}
