/*
 * Reads only the glyph count from the maxp table, skipping its first four bytes; the stream must
 * sit at the table's start.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The maxp table, read from its start.
 */
public class MaximumProfileTable {
    public int numGlyphs;

    public static MaximumProfileTable fromStream(ImageInputStream input) throws IOException {
        MaximumProfileTable table = new MaximumProfileTable();
        input.skipBytes(4);
        table.numGlyphs = input.readUnsignedShort();
        return table;
    }
}
