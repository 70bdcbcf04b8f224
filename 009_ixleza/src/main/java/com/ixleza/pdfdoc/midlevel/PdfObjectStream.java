/*
 * Reads the objects packed inside an object stream. The decoded data start with a header of
 * integer pairs, each an object number and an offset, and each object's bytes begin at First plus
 * its offset. getObjectIds decodes the data and parses the header once, caching the data, numbers
 * and offsets. getObjectById relies on that cache: it cuts out one object's bytes and runs the
 * content parser on them. N and First must be set before the first call, because the arrays are
 * sized by N and every offset is counted from First.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfParseException;

import java.io.IOException;
import java.util.Arrays;

/**
 * An object stream: N objects, numbered and placed by the pairs of integers before First.
 */
public class PdfObjectStream extends PdfStream {
    private int n;
    private int first;
    private byte[] data;
    private int[] ids;
    private int[] offsets;

    public final int getN() {
        return n;
    }

    public final void setN(int value) {
        n = value;
    }

    public final int getFirst() {
        return first;
    }

    public final void setFirst(int value) {
        first = value;
    }

    /**
     * The numbers of the objects, in their order in the stream.
     */
    public int[] getObjectIds() throws IOException {
        // The cache is filled once, so changing N or First afterwards does not re-read the header.
        if (ids == null) {
            data = getData();
            PdfCharacters lexer = new PdfCharacters(new ByteArrayImageInputStream(data));
            ids = new int[n];
            offsets = new int[n];
            for (int i = 0; i < n; i++) {
                // Each pair is read as number then offset; a token that is not an integer makes
                // parseInt throw NumberFormatException.
                ids[i] = Integer.parseInt(lexer.getToken().getText());
                offsets[i] = Integer.parseInt(lexer.getToken().getText());
            }
        }
        return ids;
    }

    public PdfObjectDef getObjectById(int id, PdfDocument document) throws IOException {
        getObjectIds();
        for (int i = 0; i < n; i++) {
            if (ids[i] == id) {
                // An object ends where the next header entry begins, and the last one runs to the
                // end of the data; for example, with First 20 and offsets 0 and 15, the first
                // object is bytes 20 to 34.
                int end = i + 1 < n ? first + offsets[i + 1] : data.length;
                PdfContentParser parser = new PdfContentParser(document,
                        new ByteArrayImageInputStream(Arrays.copyOfRange(data, first + offsets[i], end)));
                parser.run();
                // Generation 0, since objects stored in an object stream always have generation
                // number zero.
                PdfObjectDef def = new PdfObjectDef(id, 0);
                // The parsed object is whatever the parser leaves on top of its stack.
                def.setObject(parser.pop());
                return def;
            }
        }
        throw new PdfParseException("object " + id + " is not in its object stream");
    }
}
