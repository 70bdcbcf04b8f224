/*
 * Decodes the pixel data described by a BmpHeader and delivers every row to each registered
 * listener as a ScanlineEvent. Uncompressed rows are read from the stream one at a time. RLE8 and
 * RLE4 data are first expanded into a full set of rows and then delivered in the same file order.
 * The start position is kept so that the header's data offset is applied relative to it.
 */
package com.ixleza.imaging.codec.bmp;

import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.ScanlineEvent;
import com.ixleza.imaging.codec.ScanlineListener;
import com.ixleza.imaging.internals.PackedSamples;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

/** Reads a BMP file, handing each row to the listeners as it is stored in the file. */
public class BmpReader {
    private final ImageInputStream in;
    private final long start;
    private final BmpHeader header;
    private final List<ScanlineListener> listeners = new ArrayList<ScanlineListener>();

    /** Reads the header at the stream's position. */
    public BmpReader(ImageInputStream in) throws IOException {
        this.in = in;
        this.start = in.getStreamPosition();
        this.header = new BmpHeader(in);
    }

    public final BmpHeader getHeader() {
        return header;
    }

    public final void addScanlineReadListener(ScanlineListener listener) {
        listeners.add(listener);
    }

    /** Reads the pixel data, decompressing RLE4 and RLE8, and sends every row with its image row index. */
    public void decodeImage() throws IOException {
        int height = Math.abs(header.getHeight());
        int stride = PixelFormatUtilities.rowStride(header.getBitDepth(), header.getWidth());
        in.seek(start + header.getDataOffset());
        int code = header.getCompressionCode();
        byte[][] rows = code == 1 || code == 2 ? decodeRle(stride, height) : null;
        // The same array is refilled for every uncompressed row, so listeners must finish with it
        // before they return.
        byte[] row = new byte[stride];
        for (int i = 0; i < height; i++) {
            if (rows != null) {
                row = rows[i];
            } else {
                in.readFully(row);
            }
            // Positive heights store rows bottom up. With height 4, the first file row, i = 0,
            // goes to image row 3. Negative heights keep i as the row index.
            ScanlineEvent event = new ScanlineEvent(header.getHeight() > 0 ? height - 1 - i : i, row);
            for (ScanlineListener listener : listeners) {
                listener.scanlineEventOccurred(event);
            }
        }
    }

    private byte[][] decodeRle(int stride, int height) throws IOException {
        int bits = header.getBitDepth();
        byte[][] rows = new byte[height][stride];
        int x = 0;
        int y = 0;
        while (y < height) {
            int count = in.read();
            int value = in.read();
            // Reaching the end of the stream, or the end-of-bitmap escape 0 then 1, stops
            // decoding; any rows not reached stay zero.
            if (count < 0 || value < 0 || count == 0 && value == 1) {
                break;
            }
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    setPixel(rows, x++, y, bits == 4 ? (i % 2 == 0 ? value >> 4 : value & 0xf) : value);
                }
            } else if (value == 0) {
                x = 0;
                y++;
            } else if (value == 2) {
                x += in.read();
                y += in.read();
            } else {
                // Absolute runs are padded to an even byte count: 5 pixels at 4 bits need 3 bytes
                // and are read as 4, and 3 pixels at 8 bits are also read as 4.
                byte[] data = new byte[((bits == 4 ? (value + 1) / 2 : value) + 1) & ~1];
                in.readFully(data);
                for (int i = 0; i < value; i++) {
                    setPixel(rows, x++, y, PackedSamples.get(data, i, bits));
                }
            }
        }
        return rows;
    }

    private void setPixel(byte[][] rows, int x, int y, int value) {
        // Pixels past the width or below the last row, which a delta or a long run can produce,
        // are dropped.
        if (y >= rows.length || x >= header.getWidth()) {
            return;
        }
        PackedSamples.set(rows[y], x, header.getBitDepth(), value);
    }
}
