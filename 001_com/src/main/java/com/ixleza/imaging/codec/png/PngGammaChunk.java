/*
 * Holds a PNG gamma value as a double and converts it to and from a four-byte big-endian chunk
 * payload, where it is stored as an integer scaled by 100000. One constructor takes the value
 * directly. The other validates a chunk header that has already been parsed and reads its payload
 * through that chunk.
 */
package com.ixleza.imaging.codec.png;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

class PngGammaChunk {

    /**
     * Index 1 is thrown for a wrong chunk type and index 0 for a data size other than four bytes.
     */
    private static final String[] messages = new String[] {
            decode(""),
            decode(""),
    };

    private double gamma;

    public PngGammaChunk(double gamma) {
        this.gamma = gamma;
    }

    public PngGammaChunk(ImageInputStream stream, PngChunk chunk) throws IOException {
        // 1732332865 is the gAMA chunk type
        if (chunk.getType() != 1732332865) {
            // Type is checked before size, so a wrong-type chunk fails with messages[1] even when
            // its size is 4.
            throw new IllegalArgumentException(messages[1]);
        }
        if (chunk.getDataSize() != 4) {
            throw new IllegalArgumentException(messages[0]);
        }

        // readChunkData seeks to the chunk's data position and skips the CRC test, returning any
        // bytes the chunk already caches.
        ByteBuffer bb = ByteBuffer.wrap(chunk.readChunkData(stream))
                .order(ByteOrder.BIG_ENDIAN);

        int gamma = bb.getInt();

        // Dividing by 100000.0 turns the stored integer into a fraction, e.g. 45455 gives 0.45455.
        this.gamma = (gamma / 100000.0);
    }

    public final PngChunk toChunkDescriptor() {
        ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);

        // The cast truncates rather than rounds, so 0.454549 becomes 45454 and digits past the
        // fifth decimal are lost.
        int gamma = (int) (this.gamma * 100000.0);

        bb.putInt(gamma);

        return new PngChunk(1732332865, bb.array());
    }

    public final double getGamma() {
        return gamma;
    }

    // XORs every character with a five-entry rotating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
