/*
 * Two constructors fill separate fields: one records a byte range of a stream with the width,
 * height, bits per component and colour space of the data there, the other keeps an in-memory
 * image. Only the compression is set by both, and it cannot change afterwards. The JPEG quality
 * and JPEG 2000 factor are set after construction and stay 0 until then.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.imaging.AtalaImage;

import javax.imageio.stream.ImageInputStream;

/**
 * A mid-level image: an image to compress, or image data already compressed, held in a stream
 */
public class Bitmap
{
    private AtalaImage image;
    private ImageInputStream stream;
    /**
     * offset and length mark which bytes of the stream hold the image data; the constructor stores
     * the stream without reading it.
     */
    private long offset;
    private long length;
    private int width;
    private int height;
    private int bitsPerComponent;
    private ColorSpaceType colorSpace;
    private final MLBitmapCompressionType compression;
    private double jpeg2000CompressionFactor;
    private int jpegQuality;

    public Bitmap(ImageInputStream stream, long offset, long length, int width, int height, int bitsPerComponent,
            ColorSpaceType colorSpace, MLBitmapCompressionType compression)
    {
        this.stream = stream;
        this.offset = offset;
        this.length = length;
        this.width = width;
        this.height = height;
        this.bitsPerComponent = bitsPerComponent;
        this.colorSpace = colorSpace;
        this.compression = compression;
    }

    public Bitmap(AtalaImage image, MLBitmapCompressionType compression)
    {
        this.image = image;
        this.compression = compression;
    }

    public final void setJpeg2000CompressionFactor(double jpeg2000CompressionFactor)
    {
        this.jpeg2000CompressionFactor = jpeg2000CompressionFactor;
    }

    public final void setJpegQuality(int jpegQuality)
    {
        this.jpegQuality = jpegQuality;
    }
}
