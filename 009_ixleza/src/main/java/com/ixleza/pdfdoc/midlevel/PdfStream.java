/*
 * Holds a stream object in two roles. When it is read, setSource keeps the raw bytes with the
 * Filter and DecodeParms objects, and getData passes them through decode, which only inflates
 * Flate data and then undoes any PNG or TIFF predictor given in the matching parameters. When it
 * is written, the bytes come from a window of an ImageInputStream (offset, length) if one is set,
 * else from the raw bytes. toStream captures those bytes and resets Length before handing on to
 * the superclass, and writeData prints the captured bytes between the stream keywords.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.KidsList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.imageio.stream.ImageInputStream;

/**
 * A stream object: its dictionary's entries and its data, decoded through its filters (Flate, with the PNG and
 * TIFF predictors).
 */
public class PdfStream extends FieldParent {
    private byte[] rawData;
    private PdfObject filter;
    private PdfObject decodeParms;

    /**
     * The data as stored in the file (after decryption), before the filters.
     */
    public final byte[] getRawData() {
        return rawData;
    }

    final void setSource(byte[] raw, PdfObject filter, PdfObject decodeParms) {
        rawData = raw;
        this.filter = filter;
        this.decodeParms = decodeParms;
    }

    /**
     * Decodes again on every call, since nothing is cached; with no filters the raw bytes come
     * back as they are.
     */
    public byte[] getData() {
        return decode(rawData, filter, decodeParms);
    }

    /**
     * readFully throws EOFException when fewer than length bytes remain after start.
     */
    public static byte[] readRaw(ImageInputStream input, long start, int length) throws IOException {
        byte[] data = new byte[length];
        input.seek(start);
        input.readFully(data);
        return data;
    }

    /**
     * Applies the decoding filters, a name or an array of names with their parameters, to the data.
     */
    public static byte[] decode(byte[] data, PdfObject filters, PdfObject parms) {
        // A single filter and an array are treated alike; a null or PdfNull filter gives an empty
        // array, so the data pass through unchanged.
        PdfArray names = asArray(filters);
        PdfArray params = asArray(parms);
        for (int i = 0; i < names.length(); i++) {
            String name = ((PdfName) names.get(i)).getValue();
            if (!name.equals("FlateDecode") && !name.equals("Fl")) {
                throw new PdfException("unsupported filter " + name);
            }
            data = inflate(data);
            // Parameters pair with filters by position; a missing or non-dictionary entry means no
            // predictor for that filter.
            if (i < params.length() && params.get(i) instanceof PdfDictionary) {
                data = unpredict(data, (PdfDictionary) params.get(i));
            }
        }
        return data;
    }

    private static PdfArray asArray(PdfObject obj) {
        if (obj instanceof PdfArray) {
            return (PdfArray) obj;
        }
        PdfArray array = new PdfArray();
        if (obj != null && !(obj instanceof PdfNull)) {
            array.add(obj);
        }
        return array;
    }

    private static byte[] inflate(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // The capacity is only a first guess of four times the input, and the buffer grows as
        // needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // Stops instead of looping forever when the input is truncated or a preset
                // dictionary is required; the output so far is kept.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new PdfException("bad Flate data: " + e.getMessage());
        } finally {
            // Frees the inflater's native memory even when an exception is thrown.
            inflater.end();
        }
        return out.toByteArray();
    }

    private static int param(PdfDictionary parms, String key, int fallback) {
        PdfObject value = parms.get(key);
        return value instanceof PdfNumber ? ((PdfNumber) value).getIValue() : fallback;
    }

    private static byte[] unpredict(byte[] data, PdfDictionary parms) {
        // A Predictor of 1, or none, means no prediction; 2 is TIFF; higher values are treated as
        // PNG, with a type byte on each row.
        int predictor = param(parms, "Predictor", 1);
        if (predictor < 2) {
            return data;
        }
        int colors = param(parms, "Colors", 1);
        int bits = param(parms, "BitsPerComponent", 8);
        // Bytes per whole pixel, at least 1: RGB at 8 bits gives 3, and 1-bit gray gives 0, raised
        // to 1.
        int bpp = Math.max(1, colors * bits / 8);
        // Row bytes rounded up: 10 columns of 1 colour at 1 bit is 10 bits, so (10 + 7) / 8 = 2.
        int rowLength = (param(parms, "Columns", 1) * colors * bits + 7) / 8;
        if (predictor == 2) {
            // Only 8-bit components are undone; other depths are returned unchanged.
            if (bits == 8) {
                // Works in place, row by row; a trailing partial row is left as it is.
                for (int row = 0; row + rowLength <= data.length; row += rowLength) {
                    for (int i = bpp; i < rowLength; i++) {
                        // Byte addition wraps modulo 256, which is how the difference was stored.
                        data[row + i] += data[row + i - bpp];
                    }
                }
            }
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        // prior starts as zeros, so the first row's up and up-left terms are 0.
        byte[] prior = new byte[rowLength];
        byte[] row = new byte[rowLength];
        // Each PNG row is a type byte followed by rowLength bytes; the condition requires a
        // complete row, so a trailing partial row is dropped.
        for (int pos = 0; pos + rowLength < data.length; pos += rowLength + 1) {
            int type = data[pos];
            System.arraycopy(data, pos + 1, row, 0, rowLength);
            for (int i = 0; i < rowLength; i++) {
                // Neighbours are read as unsigned 0 to 255, and positions before the first pixel
                // count as 0.
                int left = i >= bpp ? row[i - bpp] & 0xFF : 0;
                int up = prior[i] & 0xFF;
                int upLeft = i >= bpp ? prior[i - bpp] & 0xFF : 0;
                switch (type) {
                case 1:
                    row[i] += left;
                    break;
                case 2:
                    row[i] += up;
                    break;
                case 3:
                    row[i] += (left + up) / 2;
                    break;
                case 4:
                    // Paeth picks the neighbour closest to left + up - upLeft, preferring left,
                    // then up, on ties. For example, left 10, up 20 and upLeft 15 give p = 15, pa
                    // = 5, pb = 5 and pc = 0, so upLeft is chosen.
                    int p = left + up - upLeft;
                    int pa = Math.abs(p - left);
                    int pb = Math.abs(p - up);
                    int pc = Math.abs(p - upLeft);
                    row[i] += pa <= pb && pa <= pc ? left : pb <= pc ? up : upLeft;
                    break;
                // Type 0 and unknown types keep the row unchanged.
                default:
                    break;
                }
            }
            out.write(row, 0, rowLength);
            // Swapping the buffers makes the decoded row the prior row without allocating; the
            // next arraycopy overwrites the old one.
            byte[] swap = prior;
            prior = row;
            row = swap;
        }
        return out.toByteArray();
    }

    private ImageInputStream stream;
    private long offset;
    private PdfNumber length;
    private KidsList filters;
    private KidsList decodeParmsList;
    private Object file;
    private KidsList fileFilters;
    private KidsList fileDecodeParms;
    /**
     * Filled by toStream and read by writeData, so writeData depends on toStream having run first.
     */
    private byte[] writeData;

    @PdfProperty
    public final PdfNumber getLength() {
        return length;
    }

    public final void setLength(PdfNumber value) {
        length = value;
    }

    @PdfProperty(flags = 4)
    public final KidsList getFilter() {
        return filters;
    }

    public final void setFilter(KidsList value) {
        filters = value;
    }

    @PdfProperty(flags = 4)
    public final KidsList getDecodeParms() {
        return decodeParmsList;
    }

    public final void setDecodeParms(KidsList value) {
        decodeParmsList = value;
    }

    @PdfProperty(flags = 4, version = 1.2)
    public final Object getF() {
        return file;
    }

    public final void setF(Object value) {
        file = value;
    }

    @PdfProperty(flags = 4, version = 1.2)
    public final KidsList getFFilter() {
        return fileFilters;
    }

    public final void setFFilter(KidsList value) {
        fileFilters = value;
    }

    @PdfProperty(flags = 4, version = 1.2)
    public final KidsList getFDecodeParms() {
        return fileDecodeParms;
    }

    public final void setFDecodeParms(KidsList value) {
        fileDecodeParms = value;
    }

    /**
     * The stream the data are written from (from {@link #getOffset()}, {@link #getLength()} bytes); setting it
     * sets the length to the rest of the stream.
     */
    public final ImageInputStream getStream() {
        return stream;
    }

    public final void setStream(ImageInputStream value) {
        stream = value;
        try {
            // The length runs from the current offset to the end, so setOffset must come first: a
            // 1000-byte stream at offset 200 gives 800. A null stream gives 0.
            length = new PdfNumber(value == null ? 0 : (int) (value.length() - offset));
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
    }

    public final long getOffset() {
        return offset;
    }

    public final void setOffset(long value) {
        offset = value;
    }

    /**
     * The data as they are written: from the stream when there is one, else as read.
     */
    private byte[] streamData() throws IOException {
        if (stream == null) {
            // Without a source stream, the bytes as read are written, and null counts as empty.
            return rawData == null ? new byte[0] : rawData;
        }
        return readRaw(stream, offset, length.getIValue());
    }

    public boolean rawStreamHashesMatch(PdfStream other) {
        try {
            // Compares the bytes themselves; an I/O failure counts as no match.
            return other != null && Arrays.equals(streamData(), other.streamData());
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void toStream(ObjectEntry entry, PdfDocumentWriter writer) {
        try {
            writeData = streamData();
        } catch (IOException e) {
            throw new PdfException(e.getMessage());
        }
        // Resets Length from the bytes actually written, before the superclass writes the
        // dictionary.
        length = new PdfNumber(writeData.length);
        super.toStream(entry, writer);
    }

    @Override
    void writeData(ObjectEntry entry, PdfDocumentWriter writer) throws IOException {
        // Encryption needs both an encrypting writer and an entry to pass to encrypt; otherwise
        // the bytes are written as captured.
        byte[] data = writer.isEncrypting() && entry != null ? writer.encrypt(writeData, entry) : writeData;
        writer.getWriter().print("stream\n");
        writer.getWriter().getBaseStream().write(data);
        writer.getWriter().print("\nendstream");
    }
}
