/*
 * Reads a single-frame JPEG by checking its leading bytes and delegating the rest to
 * ImageIOSupport with the JDK's "jpeg" reader. Both getImageInfo and read open a reader at the
 * stream's position and dispose it in finally, which puts the stream back at the image's start.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Decode a JPEG image; the pixels come from the JDK's JPEG reader. */
public class JpegDecoder extends ImageDecoder {

    public JpegDecoder() {
        // Runs on every construction, before any decoding method can be called.
        ImagingProduct.checkLicense();
    }

    @Override
    public boolean isValidFormat(ImageInputStream imageInputStream) throws IOException {
        // Checks the SOI marker FF D8 and the FF that starts the next marker; the stream position
        // is restored either way.
        return ImageIOSupport.startsWith(imageInputStream, 0xFF, 0xD8, 0xFF);
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream imageInputStream) throws IOException {
        ImageReader reader = ImageIOSupport.reader(imageInputStream, "jpeg");
        try {
            // Frame 0 and a frame count of 1 are passed, since a JPEG is treated here as holding
            // one image.
            return ImageIOSupport.getImageInfo(reader, 0, 1);
        } finally {
            ImageIOSupport.dispose(reader);
        }
    }

    @Override
    public AtalaImage read(ImageInputStream imageInputStream, ProgressEventHandler progressEventHandler) throws IOException {
        ImageReader reader = ImageIOSupport.reader(imageInputStream, "jpeg");
        try {
            return ImageIOSupport.read(reader, 0);
        } finally {
            ImageIOSupport.dispose(reader);
        }
    }
}
