/*
 * Presents a list of sub-streams as one seekable image input stream whose positions run through
 * the parts in list order.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.util.List;

import javax.imageio.stream.ImageInputStreamImpl;

/**
 * Streams read one after the other as one stream.
 */
public class ConcatenatedImageInputStream extends ImageInputStreamImpl {
    private final List<SubStreamInputStream> parts;

    public ConcatenatedImageInputStream(List<SubStreamInputStream> parts) {
        this.parts = parts;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        bitOffset = 0;
        long partStart = 0;
        for (SubStreamInputStream part : parts) {
            // Locates the part holding streamPos; with parts of 10 and 5 bytes, position 12 is
            // offset 2 of the second, and at most 3 bytes are read, so a read stops at a part's
            // end and may return fewer bytes than asked.
            if (streamPos < partStart + part.length()) {
                part.seek(streamPos - partStart);
                int n = part.read(b, off, (int) Math.min(len, partStart + part.length() - streamPos));
                if (n > 0) {
                    streamPos += n;
                }
                return n;
            }
            partStart += part.length();
        }
        // Past the end, or with no parts, returns -1, except that a zero-length request returns 0.
        return len == 0 ? 0 : -1;
    }

    @Override
    public long length() {
        long length = 0;
        for (SubStreamInputStream part : parts) {
            length += part.length();
        }
        return length;
    }
}
