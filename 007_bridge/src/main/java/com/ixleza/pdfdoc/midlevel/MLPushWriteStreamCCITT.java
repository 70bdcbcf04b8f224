/*
 * Buffers the packed bilevel rows until close. It then copies them into a one-bit BufferedImage
 * and has the JDK's TIFF writer compress that image with CCITT T.6 into memory. It reads the
 * written file back to find where its single strip lies, pushes only the strip bytes to the
 * wrapped stream, and closes that stream. setWidth and setHeight must be called before close,
 * because the image is sized from them there.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.io.MemoryImageOutputStream;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;

/**
 * Takes the rows of a bilevel image (packed, a byte boundary at each row's end, 0 for black) and pushes them on
 * CCITT group 4 encoded (K -1, as CCITTFaxDecode reads them with BlackIs1 false), once the stream is closed. The
 * JDK's TIFF writer encodes them, in one strip, and the strip is taken out of its file.
 */
public class MLPushWriteStreamCCITT extends MLPushWriteStream {
    /**
     * Holds every byte written until close; nothing reaches the target earlier.
     */
    private final ByteArrayOutputStream rows = new ByteArrayOutputStream();
    private int width;
    private int height;

    public final void setWidth(int value) {
        width = value;
    }

    public final void setHeight(int value) {
        height = value;
    }

    @Override
    public void write(byte[] data, int offset, int length) {
        rows.write(data, offset, length);
    }

    @Override
    public void close() throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        byte[] data = rows.toByteArray();
        // Copies no more than the image holds: surplus bytes are dropped, and missing bytes leave
        // the rest of the raster at 0. Both sides pack rows the same way, with a byte boundary at
        // each row's end.
        System.arraycopy(data, 0, pixels, 0, Math.min(data.length, pixels.length));
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        MemoryImageOutputStream output = new MemoryImageOutputStream();
        try {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType("CCITT T.6");
            TIFFDirectory directory = TIFFDirectory.createFromMetadata(
                    writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param));
            // Sets RowsPerStrip to the full height so the writer emits one strip, and strip 0 then
            // holds the whole encoded image.
            directory.addTIFFField(new TIFFField(
                    BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), height));
            writer.setOutput(output);
            writer.write(null, new IIOImage(image, null, directory.getAsMetadata()), param);
        } finally {
            writer.dispose();
        }
        byte[] tiff = output.toArray();
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        try {
            reader.setInput(new ByteArrayImageInputStream(tiff));
            TIFFDirectory written = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
            // The offset and byte count of strip 0 come from the written file's own directory, so
            // the TIFF header and tags are left behind.
            int offset = (int) written.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS).getAsLong(0);
            int length = (int) written.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS).getAsLong(0);
            getTarget().write(tiff, offset, length);
        } finally {
            reader.dispose();
        }
        super.close();
    }
}
