package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/** Reads images of one file format. */
public abstract class ImageDecoder {

    /** Tells whether the stream holds this decoder's format; the stream position is kept. */
    public abstract boolean isValidFormat(ImageInputStream imageInputStream) throws IOException;

    public abstract ImageInfo getImageInfo(ImageInputStream imageInputStream) throws IOException;

    /**
     * The handler may go unused: the JPEG and PNG decoders here never call it.
     */
    public abstract AtalaImage read(ImageInputStream imageInputStream, ProgressEventHandler progressEventHandler) throws IOException;
}
