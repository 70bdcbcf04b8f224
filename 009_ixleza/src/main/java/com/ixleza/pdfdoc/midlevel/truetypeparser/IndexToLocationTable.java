package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The format of the loca table, as the head table gives it; read from the head table's start.
 */
public class IndexToLocationTable {
    public int indexToLocFormat;

    public static IndexToLocationTable fromStream(ImageInputStream input) throws IOException {
        IndexToLocationTable table = new IndexToLocationTable();
        // indexToLocFormat is the signed 16-bit value at byte 50 of head. In TrueType, 0 selects
        // short loca offsets and 1 selects long ones.
        input.skipBytes(50);
        table.indexToLocFormat = input.readShort();
        return table;
    }
}
