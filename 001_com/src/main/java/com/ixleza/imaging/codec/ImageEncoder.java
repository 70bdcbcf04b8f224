package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/** Writes images in one file format. */
public abstract class ImageEncoder {

    /** Writes the image and returns the number of bytes written. */
    public abstract int save(ImageOutputStream imageOutputStream, AtalaImage atalaImage, ProgressEventHandler progressEventHandler) throws IOException;

    /**
     * JpegEncoder returns its shared array, so callers must not change it.
     */
    public abstract PixelFormat[] getSupportedPixelFormats();

    /**
     * A linear scan with identity compare, which is enough for enum constants.
     */
    public boolean isPixelFormatSupported(PixelFormat pixelFormat) {
        for (PixelFormat supported : getSupportedPixelFormats()) {
            if (supported == pixelFormat) {
                return true;
            }
        }
        return false;
    }
}
