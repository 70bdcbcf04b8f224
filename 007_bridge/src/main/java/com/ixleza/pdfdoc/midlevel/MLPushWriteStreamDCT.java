/*
 * Buffers interleaved 8-bit samples until close. The JDK's JPEG writer then encodes them into
 * memory at the set quality, and the whole JPEG is pushed to the wrapped stream before that stream
 * is closed. Width, height and channel count must be set first, because they size the image the
 * buffered bytes are copied into.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.MemoryImageOutputStream;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

/**
 * Takes the samples of an image, row by row (grey, RGB or CMYK), and pushes them on as a JPEG image that the JDK's
 * JPEG writer makes once the stream is closed.
 */
public class MLPushWriteStreamDCT extends MLPushWriteStream {
    private final ByteArrayOutputStream samples = new ByteArrayOutputStream();
    /**
     * Defaults to three channels. A value of 1 gives a grey image, 4 gives a bare raster, and any
     * other count takes the three-channel path.
     */
    private int channelsPerPixel = 3;
    private int width;
    private int height;
    private double quality = 80;

    public final void setChannelsPerPixel(int value) {
        channelsPerPixel = value;
    }

    public final void setWidth(int value) {
        width = value;
    }

    public final void setHeight(int value) {
        height = value;
    }

    /**
     * The JPEG quality, from 0 to 100.
     */
    public final void setQuality(double value) {
        quality = value;
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        samples.write(data, offset, length);
    }

    @Override
    public void close() throws IOException {
        byte[] data = samples.toByteArray();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        MemoryImageOutputStream output = new MemoryImageOutputStream();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Maps the 0 to 100 quality onto the writer's 0 to 1 scale and clamps it: the default
            // 80 becomes 0.8, and 150 becomes 1.
            param.setCompressionQuality((float) Math.max(0, Math.min(1, quality / 100)));
            writer.setOutput(output);
            if (channelsPerPixel == 4) {
                // Four channels are written as a plain interleaved raster with no colour model
                // attached.
                WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, 4, null);
                raster.setDataElements(0, 0, width, height, data);
                writer.write(null, new IIOImage(raster, null, null), param);
            } else {
                BufferedImage image = new BufferedImage(width, height,
                        channelsPerPixel == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
                // The buffer must hold at least width × height × channels bytes, for example 60
                // for a 10 × 2 RGB image.
                image.getRaster().setDataElements(0, 0, width, height, data);
                writer.write(null, new IIOImage(image, null, null), param);
            }
        } finally {
            writer.dispose();
        }
        byte[] jpeg = output.toArray();
        getTarget().write(jpeg, 0, jpeg.length);
        super.close();
    }
}
