/*
 * Holds what is known of one page: the input stream and the index of the frame it is read from,
 * plus its pixel size, pixel format and resolution. Every field is set once in the constructor,
 * and the getters return the stored objects, so the Dimension returned is the one held.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;

import java.awt.Dimension;

import javax.imageio.stream.ImageInputStream;

/** One page of a TiffDocument: the frame of the stream it comes from and its facts. */
public class TiffPage {
    private final ImageInputStream stream;
    private final int frame;
    private final Dimension size;
    private final PixelFormat pixelFormat;
    private final Dpi resolution;

    public TiffPage(ImageInputStream stream, int frame, Dimension size, PixelFormat pixelFormat, Dpi resolution) {
        this.stream = stream;
        this.frame = frame;
        this.size = size;
        this.pixelFormat = pixelFormat;
        this.resolution = resolution;
    }

    public final ImageInputStream getStream() {
        return stream;
    }

    public final int getFrame() {
        return frame;
    }

    public final Dimension getSize() {
        return size;
    }

    public final PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    public final Dpi getResolution() {
        return resolution;
    }
}
