/*
 * Holds the header fields of a PNG stream (size, bit depth, color type, compression, filter,
 * interlace) and converts them to and from a 13-byte big-endian chunk payload. Every constructor
 * runs the licensing check before any field is set. The reading constructor validates an
 * already-parsed chunk, reads its payload, decodes each field in order, then releases the chunk's
 * cached bytes. toChunkDescriptor writes the same layout back into a new chunk whose CRC is
 * computed on creation.
 */
package com.ixleza.imaging.codec.png;

import com.ixleza.products.AtalaInternal;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

/**
 * Represents a PNG IHDR chunk which is the header for a PNG datastream. It
 * will always be the first chunk in every valid PNG datastream.
 */
@AtalaInternal
public class PngHeaderChunk {
    /**
     * Used only by the reading constructor: index 0 for a null chunk, 1 for a wrong data size, 2
     * for a wrong chunk type.
     */
    private static final String[] messages = new String[] {
            decode(""),
            decode(""),
            decode(""),
    };

    private int width;
    private int height;
    private int bitDepth;
    private ColorType colorType;
    private Compression compression;
    private FilterType filterType;
    private Interlace interlace;

    /**
     * The arguments are stored as given, with no range or null checks.
     */
    public PngHeaderChunk(int width, int height, int bitDepth,
                          ColorType colorType, Compression compression, FilterType filterType,
                          Interlace interlace) {
        // make sure we have a valid license
        ImagingProduct.checkLicense();

        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
        this.colorType = colorType;
        this.compression = compression;
        this.filterType = filterType;
        this.interlace = interlace;
    }

    public PngHeaderChunk(int width, int height, int bitDepth, ColorType colorType) {
        // Fills in flate compression, adaptive filtering and no interlacing as defaults.
        this(width, height, bitDepth, colorType, Compression.FLATE,
                FilterType.ADAPTIVE, Interlace.NONE);
    }

    /**
     * Checks run in the order null, type, then size; the payload must be exactly 13 bytes, laid
     * out as 4 for width, 4 for height and five one-byte fields.
     */
    public PngHeaderChunk(ImageInputStream stream, PngChunk chunk) throws IOException {
        // for explanation, see above
        ImagingProduct.checkLicense();
        if (chunk == null)
            throw new IllegalArgumentException(messages[0]);

        // 1229472850 is the IHDR chunk type
        if (chunk.getType() != 1229472850)
            throw new IllegalArgumentException(messages[2]);

        if (chunk.getDataSize() != 13)
            throw new IllegalArgumentException(messages[1]);

        byte[] buffer = chunk.readChunkData(stream);

        ByteBuffer bb = ByteBuffer.wrap(buffer).order(ByteOrder.BIG_ENDIAN);

        width = bb.getInt();
        height = bb.getInt();
        // Each one-byte field is masked with 0xFF so values above 127 stay positive, e.g. byte
        // 0x90 gives 144 rather than -112, before the enum lookups receive them.
        bitDepth = (bb.get() & 0xFF);
        colorType = ColorType.fromInt(bb.get() & 0xFF);
        compression = Compression.fromInt(bb.get() & 0xFF);
        filterType = FilterType.fromInt(bb.get() & 0xFF);
        interlace = Interlace.fromInt(bb.get() & 0xFF);

        // we're reading from input stream; drop its data
        chunk.dropData();
    }

    /**
     * Writes fields in the same order and widths the reading constructor decodes; bit depth and
     * enum values are narrowed to one byte, so only their low eight bits survive, e.g. 300 is
     * written as 44.
     */
    public final PngChunk toChunkDescriptor() {
        ByteBuffer bb = ByteBuffer.allocate(13).order(ByteOrder.BIG_ENDIAN);

        bb.putInt(width).putInt(height);
        bb.put((byte) bitDepth);
        bb.put((byte) colorType.getValue());
        bb.put((byte) compression.getValue());
        bb.put((byte) filterType.getValue());
        bb.put((byte) interlace.getValue());

        // The PngChunk constructor computes the CRC from this type and the 13-byte array.
        return new PngChunk(1229472850, bb.array());
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getBitDepth() {
        return bitDepth;
    }

    public final ColorType getColorType() {
        return colorType;
    }

    public final Compression getCompression() {
        return compression;
    }

    public final FilterType getFilter() {
        return filterType;
    }

    public final Interlace getInterlace() {
        return interlace;
    }

    // XORs every character with a five-entry rotating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
