/*
 * Writes an image as TIFF with the first ImageIO writer registered for the "tiff" format, after
 * ImageIOSupport converts the image to a BufferedImage. The compression chosen through
 * setCompression, Deflate by default, is passed to the writer by its ImageIO name. save returns
 * the number of bytes it added to the stream.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Encode an image as TIFF; the JDK's TIFF writer writes the pixels. */
public class TiffEncoder extends ImageEncoder {
    private static final PixelFormat[] supportedFormats = {
        PixelFormat.PIXEL_1BPP_INDEXED,
        PixelFormat.PIXEL_4BPP_INDEXED,
        PixelFormat.PIXEL_8BPP_INDEXED,
        PixelFormat.PIXEL_8BPP_GRAYSCALE,
        PixelFormat.PIXEL_16BPP_GRAYSCALE,
        PixelFormat.PIXEL_24BPP_BGR,
        PixelFormat.PIXEL_32BPP_BGRA
    };

    private TiffCompression compression = TiffCompression.DEFLATE;

    public TiffEncoder() {
        ImagingProduct.checkLicense();
    }

    /**
     * The value is read only when save runs; a null value fails there, when its ImageIO name is
     * looked up.
     */
    public final void setCompression(TiffCompression compression) {
        this.compression = compression;
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedFormats;
    }

    @Override
    public int save(ImageOutputStream imageOutputStream, AtalaImage atalaImage, ProgressEventHandler progressEventHandler) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
        if (!writers.hasNext()) {
            throw new CodecException("tiff");
        }
        ImageWriter writer = writers.next();
        long start = imageOutputStream.getStreamPosition();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Explicit mode must be set first, because ImageWriteParam rejects setCompressionType
            // in any other mode.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(compression.getImageIoName());
            writer.setOutput(imageOutputStream);
            writer.write(null, new IIOImage(ImageIOSupport.toBufferedImage(atalaImage), null, null), param);
        } finally {
            writer.dispose();
        }
        imageOutputStream.flush();
        // The byte count is the stream position after flushing minus the position before writing,
        // narrowed to int.
        return (int) (imageOutputStream.getStreamPosition() - start);
    }
}
