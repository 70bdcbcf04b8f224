/*
 * Parses the fixed header of an ICC profile into public fields, reading big-endian values in field
 * order and skipping bytes it does not keep. Any EOFException from a read makes fromStream return
 * null instead of throwing, and so does a failed date read, so callers only ever see a complete
 * header or null.
 */
package com.ixleza.pdfdoc.midlevel.iccparser;

import com.ixleza.pdfdoc.midlevel.truetypeparser.TrueTypeReader;

import java.io.EOFException;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

import org.joda.time.DateTime;

/**
 * The 128-byte header of an ICC profile.
 */
public class IccHeader {
    public long size;
    public String deviceClass;
    public String colorSpace;
    public String pcs;
    public DateTime created;
    public String magic;
    public int renderingIntent;

    /**
     * Reads the header at the stream's position, or gives null when the stream ends first.
     */
    public static IccHeader fromStream(ImageInputStream input) throws IOException {
        try {
            IccHeader header = new IccHeader();
            header.size = input.readUnsignedInt();
            // Skips the eight bytes between the size and the device class; none of them is kept.
            input.skipBytes(8);
            header.deviceClass = TrueTypeReader.readTag(input);
            header.colorSpace = TrueTypeReader.readTag(input);
            header.pcs = TrueTypeReader.readTag(input);
            DateTime[] date = new DateTime[1];
            // readDate reports through its return value and fills date[0]; false abandons the
            // header instead of storing a null date.
            if (!IccProfileParser.readDate(input, date)) {
                return null;
            }
            header.created = date[0];
            header.magic = TrueTypeReader.readTag(input);
            input.skipBytes(24);
            header.renderingIntent = input.readInt();
            // Reading the last 60 bytes fully makes a header cut short near its end give null, not
            // a header that looks complete.
            input.readFully(new byte[60]);
            return header;
        } catch (EOFException e) {
            return null;
        }
    }
}
