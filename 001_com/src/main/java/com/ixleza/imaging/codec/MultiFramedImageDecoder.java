/*
 * Adds frame-indexed variants to ImageDecoder for formats holding several images. A caller learns
 * the count with getFrameCount and then asks for the info or pixels of one frame by its index.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/** Reads image formats that hold several frames (pages). */
public abstract class MultiFramedImageDecoder extends ImageDecoder {

    public abstract int getFrameCount(ImageInputStream imageInputStream) throws IOException;

    public abstract ImageInfo getImageInfo(ImageInputStream imageInputStream, int frame) throws IOException;

    public abstract AtalaImage read(ImageInputStream imageInputStream, int frame, ProgressEventHandler progressEventHandler) throws IOException;
}
