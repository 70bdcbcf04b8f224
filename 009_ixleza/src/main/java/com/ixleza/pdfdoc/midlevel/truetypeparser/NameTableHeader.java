/*
 * Reads the three unsigned 16-bit fields at the start of the name table, giving null when the
 * stream ends before all three are read.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NameTableHeader {
    public int format;
    public int nrCount;
    /**
     * Kept as read; nothing here turns it into an absolute position.
     */
    public int storageOffset;

    public static NameTableHeader fromStream(ImageInputStream input) throws IOException {
        try {
            NameTableHeader header = new NameTableHeader();
            header.format = input.readUnsignedShort();
            header.nrCount = input.readUnsignedShort();
            header.storageOffset = input.readUnsignedShort();
            return header;
        } catch (EOFException e) {
            return null;
        }
    }
}
