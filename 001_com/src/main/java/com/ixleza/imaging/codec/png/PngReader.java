/*
 * Parses a PNG datastream and decodes its non-interlaced rows. The constructor walks the chunks
 * once and keeps the header, palette, gamma, physical size and the IDAT chunks. decodeImage then
 * reads the IDAT data back from the same stream, so the stream must stay open and seekable between
 * the two calls. Decoding joins all IDAT data into one zlib stream and inflates it row by row. It
 * reverses each row's filter against the previous raw row, applies gamma correction when a gAMA
 * chunk was present, and sends the row to every listener.
 */
package com.ixleza.imaging.codec.png;

import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.codec.CodecException;
import com.ixleza.imaging.codec.ScanlineEvent;
import com.ixleza.imaging.codec.ScanlineListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.imageio.stream.ImageInputStream;

/** Reads a PNG datastream, handing each row to the listeners in the file's sample layout. */
public class PngReader {
    /** The display gamma that the file's gamma is corrected to. */
    public static final double DISPLAY_GAMMA = 2.2;

    private static final long SIGNATURE = 0x89504E470D0A1A0AL;

    private final ImageInputStream in;
    private PngHeaderChunk header;
    private byte[] palette;
    /**
     * Stays 0 when there is no gAMA chunk, which turns gamma correction off in decodeImage.
     */
    private double gamma;
    private double[] pixelsPerMeter;
    private final List<PngChunk> data = new ArrayList<PngChunk>();
    private final List<ScanlineListener> listeners = new ArrayList<ScanlineListener>();

    /** Reads the chunks that follow the signature at the stream's position, up to IEND. */
    public PngReader(ImageInputStream in) throws IOException {
        this.in = in;
        if (in.readLong() != SIGNATURE) {
            throw new CodecException("PNG signature");
        }
        while (true) {
            PngChunk chunk = new PngChunk(in);
            // Skips the data and the 4-byte CRC counted from the data position, so the loop lands
            // on the next chunk however much of this one a handler consumed.
            long next = chunk.getDataPosition() + chunk.getDataSize() + 4;
            switch (ChunkTypes.toString(chunk.getType())) {
                case "IHDR":
                    header = new PngHeaderChunk(in, chunk);
                    break;
                case "PLTE":
                    palette = chunk.readChunkData(in);
                    chunk.dropData();
                    break;
                case "gAMA":
                    gamma = new PngGammaChunk(in, chunk).getGamma();
                    break;
                case "pHYs":
                    ByteBuffer phys = ByteBuffer.wrap(chunk.readChunkData(in));
                    // Byte 8 is the unit, and only 1 (meters) is kept. The two four-byte counts
                    // are read as unsigned, so values above 2^31 stay positive.
                    if (phys.get(8) == 1) {
                        pixelsPerMeter = new double[] {phys.getInt(0) & 0xFFFFFFFFL, phys.getInt(4) & 0xFFFFFFFFL};
                    }
                    chunk.dropData();
                    break;
                case "IDAT":
                    // IDAT chunks are kept in file order so that decodeImage can join their data
                    // in sequence.
                    data.add(chunk);
                    break;
                case "IEND":
                    if (header == null) {
                        throw new CodecException("PNG IHDR");
                    }
                    // Returns without reading past IEND; a stream with no IHDR before IEND is
                    // rejected here.
                    return;
                default:
                    break;
            }
            in.seek(next);
        }
    }

    /** Tells whether the stream holds the PNG signature; the stream position is kept. */
    public static boolean isPng(ImageInputStream in) throws IOException {
        long position = in.getStreamPosition();
        try {
            return in.readLong() == SIGNATURE;
        } catch (IOException e) {
            // A stream shorter than eight bytes makes readLong fail, and it is then treated as not
            // PNG.
            return false;
        } finally {
            in.seek(position);
        }
    }

    public final PngHeaderChunk getHeader() {
        return header;
    }

    /** The PLTE entries as red, green, blue triples, or null. */
    public final byte[] getPaletteData() {
        return palette;
    }

    /** The horizontal and vertical pixels per meter of the pHYs chunk, or null. */
    public final double[] getPixelsPerMeter() {
        return pixelsPerMeter;
    }

    public final void addScanlineListener(ScanlineListener listener) {
        listeners.add(listener);
    }

    /** The number of bytes in one row of the file's samples. */
    public final int getRowBytes() {
        return PixelFormatUtilities.paddedRowWidth(header.getBitDepth() * header.getColorType().getChannels(), header.getWidth(), 1);
    }

    /** Inflates and unfilters the image data, corrects its gamma and sends each row. */
    public void decodeImage() throws IOException {
        if (header.getInterlace() != Interlace.NONE) {
            throw new CodecException("PNG interlace");
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        for (PngChunk chunk : data) {
            compressed.write(chunk.readChunkData(in));
            chunk.dropData();
        }
        Inflater inflater = new Inflater();
        inflater.setInput(compressed.toByteArray());
        int bitDepth = header.getBitDepth();
        ColorType colorType = header.getColorType();
        // The filter distance in whole bytes, at least 1: 8-bit RGB gives 3, 16-bit RGBA gives 8,
        // and 1-bit gray gives 0, which is raised to 1.
        int pixelBytes = Math.max(1, bitDepth * colorType.getChannels() / 8);
        PngRowGamma rowGamma = gamma > 0 ? new PngRowGamma(DISPLAY_GAMMA, gamma, bitDepth, colorType) : null;
        int rowBytes = getRowBytes();
        byte[] previous = new byte[rowBytes];
        byte[] row = new byte[rowBytes];
        byte[] filter = new byte[1];
        try {
            for (int y = 0; y < header.getHeight(); y++) {
                // Each row in the inflated data is one filter-type byte followed by the row's
                // samples.
                inflate(inflater, filter);
                inflate(inflater, row);
                unfilter(filter[0], row, previous, pixelBytes);
                byte[] out = rowGamma == null ? row : rowGamma.processRow(row);
                ScanlineEvent event = new ScanlineEvent(y, out);
                for (ScanlineListener listener : listeners) {
                    listener.scanlineEventOccurred(event);
                }
                // The raw unfiltered row, not the gamma-corrected one, becomes the previous row.
                // Without gamma, the event's array is one of these two buffers and is overwritten
                // two rows later, so listeners must copy anything they keep.
                byte[] swap = previous;
                previous = row;
                row = swap;
            }
        } finally {
            inflater.end();
        }
    }

    private static void inflate(Inflater inflater, byte[] buffer) throws IOException {
        int done = 0;
        try {
            while (done < buffer.length) {
                int n = inflater.inflate(buffer, done, buffer.length - done);
                // Getting no bytes while the inflater is finished or needs input means the data
                // ended before all expected rows were read.
                if (n == 0 && (inflater.finished() || inflater.needsInput())) {
                    throw new CodecException("PNG image data");
                }
                done += n;
            }
        } catch (DataFormatException e) {
            throw new CodecException(e.getMessage());
        }
    }

    private static void unfilter(int type, byte[] row, byte[] previous, int pixelBytes) throws CodecException {
        for (int i = 0; i < row.length; i++) {
            // Left and up-left are zero for the first pixel's bytes. Left reads bytes already
            // reconstructed earlier in this pass, which the filters depend on.
            int left = i >= pixelBytes ? row[i - pixelBytes] & 0xFF : 0;
            int up = previous[i] & 0xFF;
            int upLeft = i >= pixelBytes ? previous[i - pixelBytes] & 0xFF : 0;
            int predictor;
            switch (type) {
                case 0:
                    predictor = 0;
                    break;
                case 1:
                    predictor = left;
                    break;
                case 2:
                    predictor = up;
                    break;
                case 3:
                    // Average uses the floor of the sum divided by two.
                    predictor = (left + up) / 2;
                    break;
                case 4:
                    int p = left + up - upLeft;
                    int pa = Math.abs(p - left);
                    int pb = Math.abs(p - up);
                    int pc = Math.abs(p - upLeft);
                    // Paeth picks the neighbor closest to p, with ties going to left, then up. For
                    // example, left 10, up 20 and up-left 15 give p = 15 and distances 5, 5, 0, so
                    // up-left is chosen.
                    predictor = pa <= pb && pa <= pc ? left : pb <= pc ? up : upLeft;
                    break;
                default:
                    // The filter byte arrives sign-extended, so any type outside 0 to 4, including
                    // bytes above 127, ends up here.
                    throw new CodecException("PNG filter " + type);
            }
            // The addition wraps modulo 256, so a stored 200 plus a predictor of 100 gives 44.
            row[i] = (byte) (row[i] + predictor);
        }
    }
}
