/*
 * Reads a cross-reference stream: it checks the dictionary, decodes the stream data, splits it
 * into fixed-width records per the W entry and builds an object entry for each, then pairs the
 * table with the trailer read from the same dictionary.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfParseException;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * A cross-reference stream: its entries and the trailer its dictionary holds.
 */
public class XrefSection {
    private final XrefTable table;
    private final PdfTrailer trailer;

    private XrefSection(XrefTable table, PdfTrailer trailer) {
        this.table = table;
        this.trailer = trailer;
    }

    public static XrefSection createFrom(PdfDictionary dict, ImageInputStream input, boolean isFirst)
            throws IOException {
        if (!dict.getIsStream() || !(dict.get("W") instanceof PdfArray) || !(dict.get("Length") instanceof PdfNumber)) {
            throw new PdfParseException("not a cross-reference stream");
        }
        byte[] data = PdfStream.decode(PdfStream.readRaw(input, dict.getStreamStart(),
                ((PdfNumber) dict.get("Length")).getIValue()), dict.get("Filter"), dict.get("DecodeParms"));
        PdfArray w = (PdfArray) dict.get("W");
        int[] widths = new int[w.length()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = ((PdfNumber) w.get(i)).getIValue();
        }
        // Without Index the stream covers a single run starting at object 0 with Size entries.
        PdfArray index = (PdfArray) dict.get("Index");
        if (index == null) {
            index = new PdfArray();
            index.add(new PdfNumber(0));
            index.add(dict.get("Size"));
        }
        XrefTable table = new XrefTable();
        table.setFromXrefStream(true);
        // pos runs across all subsections, since their records follow each other in the data; a
        // short stream ends each run early.
        int pos = 0;
        for (int s = 0; s + 1 < index.length(); s += 2) {
            int start = ((PdfNumber) index.get(s)).getIValue();
            int count = ((PdfNumber) index.get(s + 1)).getIValue();
            for (int i = 0; i < count && pos < data.length; i++) {
                long[] fields = new long[3];
                // A zero-width type field means every record has type 1.
                fields[0] = widths[0] == 0 ? 1 : 0;
                for (int f = 0; f < 3 && f < widths.length; f++) {
                    for (int b = 0; b < widths[f]; b++) {
                        fields[f] = fields[f] << 8 | data[pos++] & 0xFF;
                    }
                }
                // Type 1 gives offset and generation; type 0 is free with offset 0; type 2 gives
                // the object stream number and index. For W [1 2 1], bytes 01 00 0F 00 give an
                // object at offset 15, generation 0.
                ObjectEntry entry = new ObjectEntry(start + i, fields[0] == 1 ? fields[1] : 0,
                        fields[0] == 2 ? 0 : (int) fields[2]);
                entry.setIsFree(fields[0] == 0);
                if (fields[0] == 2) {
                    entry.setStream((int) fields[1], (int) fields[2]);
                }
                table.add(entry);
            }
        }
        return new XrefSection(table, PdfTrailer.createFrom(dict, isFirst));
    }

    public final XrefTable getMLPdfXrefTable() {
        return table;
    }

    public final PdfTrailer getMLPdfTrailer() {
        return trailer;
    }
}
