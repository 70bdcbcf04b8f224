package com.ixleza.imaging.codec.png;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Represents a PNG chunk.
 */
class PngChunk {

    private final static String[] messages = new String[] {
            decode(""),
            decode(""),
            decode(""),
    };

    int dataSize;
    int type;
    int crc;
    long position;
    long dataPosition;
    private byte[] data;

    /*
     * Constructor from external data
     */
    public PngChunk(int type, byte[] data) {
        this.data = data;
        this.dataSize = data.length;
        this.type = type;
        this.crc = ChunkCrc.getCrc(this.type, this.data);
    }

    /*
     * Reads the chunk header at the current stream position.
     */
    public PngChunk(ImageInputStream stream) throws IOException {
        // remember the initial position
        position = stream.getStreamPosition();

        // size is 4 first bytes - eq. signed integer.
        dataSize = stream.readInt();
        if (dataSize < 0) {
            throw new IOException("Invalid PNG chunk length: " + dataSize);
        }

        // type is 4 more bytes
        type = stream.readInt();

        // Current stream position is the chunk data position
        dataPosition = stream.getStreamPosition();

        // 1229209940 is the IDAT chunk type, 1229278788 is the IEND chunk type
        long streamLength = stream.length();
        if (streamLength >= 0 && dataPosition + dataSize > streamLength
                && type == 1229209940) {
            // an IDAT chunk whose declared size exceeds the remaining stream
            // is truncated to the remaining data
            dataSize = (int) Math.max(0L, streamLength - dataPosition);
            crc = 0; // we skip crc test because of this
        } else if (type != 1229278788) {
            stream.seek(dataPosition + dataSize); // skip chunk data
            crc = stream.readInt();
        } else {
            crc = 0; // no crc is read for the IEND chunk
        }
    }

    /*
     * Write out the chunk to the stream.
     */
    public final void toStream(ImageOutputStream stream) throws IOException {
        // chunk data size
        stream.writeInt(dataSize);

        // chunk type
        stream.writeInt(type);

        // chunk data
        stream.write(data, 0, dataSize);

        // chunk crc
        stream.writeInt(crc);

        // we can safely drop any data that we might hold
        dropData();
    }

    public static PngChunk fromStream(ImageInputStream stream) throws IOException {
        if (stream.length() >= 0 && stream.getStreamPosition() >= stream.length()) {
            return null;
        }

        return new PngChunk(stream);
    }

    public final int getType() {
        return type;
    }

    public final boolean isStandardType() {
        return ChunkTypes.isStandardChunkType(type);
    }

    public final long getPosition() {
        return position;
    }

    public final long getDataPosition() {
        return dataPosition;
    }

    public final int getDataSize() {
        return dataSize;
    }

    public final int getCrc() {
        return crc;
    }

    public byte[] readChunkData(ImageInputStream stream, boolean testCrc) throws IOException {
        if (data != null) {
            return data;
        }

        byte[] d = null;

        if (dataSize > 0) {
            // seek to data start
            stream.seek(dataPosition);

            // allocate a chunk and retrieve it
            d = new byte[dataSize];

            int r = 0;
            int n;
            while (r < dataSize && (n = stream.read(d, r, dataSize - r)) > 0) {
                r += n;
            }

            if (r != dataSize) {
                throw new IOException(messages[1] + dataSize + messages[2]
                        + ChunkTypes.toString(type));
            }
        }

        if (testCrc) {
            int crcTest = ChunkCrc.getCrc(type, d);

            if (crcTest != crc) {
                throw new IOException(messages[0]);
            }
        }

        data = d;

        return d;
    }

    public byte[] readChunkData(ImageInputStream stream) throws IOException {
        return readChunkData(stream, false);
    }

    public void dropData() {
        this.data = null;
    }

    // XORs every character with a five-entry rotating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
