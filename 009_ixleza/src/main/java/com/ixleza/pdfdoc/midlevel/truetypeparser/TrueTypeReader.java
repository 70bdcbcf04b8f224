package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageInputStream;

/**
 * Reads the big-endian values of font and profile tables.
 */
public final class TrueTypeReader {
    private TrueTypeReader() {
    }

    /**
     * Reads a 16-bit value into value[0].
     *
     * @return false at the end of the stream
     */
    public static boolean read(ImageInputStream input, short[] value) throws IOException {
        try {
            // Reads in the stream's byte order, which ImageInputStream starts as big-endian. The
            // value is signed.
            value[0] = input.readShort();
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * Reads a four-character tag.
     */
    public static String readTag(ImageInputStream input) throws IOException {
        byte[] tag = new byte[4];
        // Throws EOFException when fewer than four bytes remain.
        input.readFully(tag);
        // ISO-8859-1 maps each byte to one character, so every tag gives exactly four characters.
        return new String(tag, StandardCharsets.ISO_8859_1);
    }
}
