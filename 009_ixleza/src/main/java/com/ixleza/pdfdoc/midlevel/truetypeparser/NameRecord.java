/*
 * Reads one fixed 12-byte name-table record made of six unsigned 16-bit fields. value stays null
 * until a caller fills it from the string storage, and toString returns it as is, null included.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * A record of the name table; its value is set once its string is read.
 */
public class NameRecord {
    public int platformID;
    public int encodingID;
    public int languageID;
    public int nameID;
    public int stringLength;
    public int stringOffset;
    public String value;

    public static NameRecord fromStream(ImageInputStream input) throws IOException {
        // An EOFException on any of the six reads yields null, so a caller reading a run of
        // records can stop at a truncated one.
        try {
            NameRecord record = new NameRecord();
            record.platformID = input.readUnsignedShort();
            record.encodingID = input.readUnsignedShort();
            record.languageID = input.readUnsignedShort();
            record.nameID = input.readUnsignedShort();
            record.stringLength = input.readUnsignedShort();
            record.stringOffset = input.readUnsignedShort();
            return record;
        } catch (EOFException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
