package com.ixleza.imaging.codec.png;

import java.util.zip.CRC32;

/** The CRC of a PNG chunk, taken over its type and data. */
final class ChunkCrc {

    private ChunkCrc() {
    }

    static int getCrc(int type, byte[] data) {
        CRC32 crc = new CRC32();
        // The type's four bytes are taken big-endian, as they appear in the file.
        crc.update(new byte[] {(byte) (type >> 24), (byte) (type >> 16), (byte) (type >> 8), (byte) type});
        if (data != null) {
            crc.update(data);
        }
        // The CRC keeps only its low 32 bits, returned as an int.
        return (int) crc.getValue();
    }
}
