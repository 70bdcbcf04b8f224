/*
 * Reads only the number of horizontal metrics from the hhea table, skipping the 34 bytes before
 * it; the stream must sit at the table's start.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The hhea table, read from its start.
 */
public class HorizontalHeaderTable {
    public int numberOfHMetrics;

    public static HorizontalHeaderTable fromStream(ImageInputStream input) throws IOException {
        HorizontalHeaderTable table = new HorizontalHeaderTable();
        input.skipBytes(34);
        table.numberOfHMetrics = input.readUnsignedShort();
        return table;
    }
}
