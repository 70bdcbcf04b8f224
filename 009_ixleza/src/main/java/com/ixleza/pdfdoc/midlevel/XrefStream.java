/*
 * Writes the cross-reference table as a stream: toStream collects the writer's entries sorted by
 * object number, works out the offset width and encodes one record per entry, then writes the
 * stream unencrypted. W and Index are derived from the state toStream fills, and writeProperties
 * adds the trailer's entries to the same dictionary.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Writes a cross-reference section as a cross-reference stream, with the trailer's entries in its dictionary.
 */
public class XrefStream extends PdfStream {
    private final XrefTable table;
    private final PdfTrailer trailer;
    private final TreeMap<Integer, ObjectEntry> entries = new TreeMap<Integer, ObjectEntry>();
    private int offsetWidth;

    private XrefStream(XrefTable table, PdfTrailer trailer) {
        this.table = table;
        this.trailer = trailer;
    }

    public static XrefStream createFrom(PdfDocumentWriter writer, PdfTrailer trailer) {
        return new XrefStream(writer.getXrefTable(), trailer);
    }

    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.XREF;
    }

    @PdfProperty
    public final int[] getW() {
        return new int[] { 1, offsetWidth, 2 };
    }

    /**
     * The first number and the count of each run of consecutive object numbers.
     */
    @PdfProperty
    public final int[] getIndex() {
        // Relies on the TreeMap keeping object numbers ascending; keys 0, 1, 2, 5, 6 give runs [0,
        // 3, 5, 2].
        ArrayList<Integer> runs = new ArrayList<Integer>();
        for (int id : entries.keySet()) {
            int last = runs.size() - 2;
            if (last >= 0 && runs.get(last) + runs.get(last + 1) == id) {
                runs.set(last + 1, runs.get(last + 1) + 1);
            } else {
                runs.add(id);
                runs.add(1);
            }
        }
        int[] index = new int[runs.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = runs.get(i);
        }
        return index;
    }

    @Override
    protected void writeProperties(ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
        super.writeProperties(entry, writer);
        // The clone is stripped of the keys this stream defines itself, so no key is written twice
        // in the dictionary.
        PdfTrailer keys = (PdfTrailer) trailer.clone();
        keys.getExtraEntries().keySet().removeIf(key -> propertyInfo(getClass(), key) != null);
        keys.writeProperties(null, writer);
    }

    /**
     * Writes the stream (never encrypted) at the end of the output; it becomes the cross-reference offset.
     */
    @Override
    public void toStream(ObjectEntry entry, PdfDocumentWriter writer) {
        try {
            ObjectEntry self = writer.getReference(this);
            // This position becomes the cross-reference offset, and this stream's own record takes
            // it instead of its entry's offset.
            long position = writer.getWriter().getBaseStream().getStreamPosition() + 1;
            writer.setXrefOffset(position);
            trailer.setSize(table.getCount());
            entries.clear();
            entries.putAll(table.getEntries());
            long max = position;
            for (ObjectEntry e : entries.values()) {
                max = Math.max(max, Math.max(e.getOffset(), e.getStreamID()));
            }
            // The width is the fewest bytes that hold the largest offset or stream number: a
            // maximum of 70000 needs 3, since 70000 is at least 65536 but below 16777216.
            offsetWidth = 1;
            while (max >= 1L << 8 * offsetWidth) {
                offsetWidth++;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (ObjectEntry e : entries.values()) {
                // Records are type 0 for free, 2 for objects in a stream, else 1; the second field
                // is written big-endian in offsetWidth bytes, the third in the 2 bytes W declares.
                long second = e == self ? position : e.getStreamID() >= 0 ? e.getStreamID() : e.getOffset();
                int type = e.getIsFree() ? 0 : e.getStreamID() >= 0 ? 2 : 1;
                int third = e.getStreamID() >= 0 ? e.getStreamIndex() : e.getGeneration();
                data.write(type);
                for (int b = offsetWidth - 1; b >= 0; b--) {
                    data.write((int) (second >> 8 * b));
                }
                data.write(third >> 8);
                data.write(third);
            }
            setSource(data.toByteArray(), null, null);
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
        // Encryption is suspended only while the stream is written and resumed in finally, even if
        // writing throws.
        writer.suspendEncryption();
        try {
            super.toStream(entry, writer);
        } finally {
            writer.resumeEncryption();
        }
    }
}
