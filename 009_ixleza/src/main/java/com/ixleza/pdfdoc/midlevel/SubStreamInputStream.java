/*
 * Exposes length bytes of another image input stream, starting at start, as a stream of its own
 * whose positions run from zero.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

/**
 * A window of another stream, from a start position for a length.
 */
public class SubStreamInputStream extends ImageInputStreamImpl {
    private final ImageInputStream source;
    private final long start;
    private final long length;

    public SubStreamInputStream(ImageInputStream source, long start, long length) {
        this.source = source;
        this.start = start;
        this.length = length;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        bitOffset = 0;
        if (streamPos >= length) {
            return len == 0 ? 0 : -1;
        }
        // The source is sought on every read, so it may be moved elsewhere between calls; the
        // count is clamped to the bytes left, e.g. start 100, length 10 and position 8 read at
        // most 2 bytes from 108.
        source.seek(start + streamPos);
        int n = source.read(b, off, (int) Math.min(len, length - streamPos));
        if (n > 0) {
            streamPos += n;
        }
        return n;
    }

    @Override
    public long length() {
        return length;
    }
}
