/*
 * Reads the offset table that opens a font file: two 16-bit version halves and the table count. It
 * then skips six bytes, so the stream lands on the first table directory entry, and gives null on
 * a short stream.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The font's offset table: its version and number of tables.
 */
public class OffsetTable {
    public int majorVersion;
    public int minorVersion;
    public int tableCount;

    public static OffsetTable fromStream(ImageInputStream input) throws IOException {
        try {
            OffsetTable table = new OffsetTable();
            table.majorVersion = input.readUnsignedShort();
            table.minorVersion = input.readUnsignedShort();
            table.tableCount = input.readUnsignedShort();
            // Skips the last three 16-bit fields of the offset table, which are not kept.
            input.skipBytes(6);
            return table;
        } catch (EOFException e) {
            return null;
        }
    }
}
