/*
 * Reads one 16-byte table directory entry, a four-character tag followed by three unsigned 32-bit
 * values, returning null on a truncated stream. offset is the absolute position that
 * HorizontalMetrics and TTGlyphLocations seek to.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * An entry of the table directory: the tag, place and length of a table.
 */
public class TableDirectory {
    public String tagString;
    public long checkSum;
    public long offset;
    public long length;

    public static TableDirectory fromStream(ImageInputStream input) throws IOException {
        try {
            TableDirectory directory = new TableDirectory();
            directory.tagString = TrueTypeReader.readTag(input);
            directory.checkSum = input.readUnsignedInt();
            directory.offset = input.readUnsignedInt();
            directory.length = input.readUnsignedInt();
            return directory;
        } catch (EOFException e) {
            return null;
        }
    }

    public boolean isNameEntry() {
        return "name".equals(tagString);
    }

    @Override
    public String toString() {
        // A name table at offset 300, for example, prints as name@300.
        return tagString + "@" + offset;
    }
}
