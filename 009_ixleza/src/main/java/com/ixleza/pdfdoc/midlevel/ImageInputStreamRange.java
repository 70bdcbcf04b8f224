package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageInputStreamImpl;

/**
 * A range of another image input stream, read as a stream of its own.
 */
public class ImageInputStreamRange extends ImageInputStreamImpl {
    private final ImageInputStream source;
    private final long start;
    private final int size;

    public ImageInputStreamRange(ImageInputStream source, long start, int size) {
        this.source = source;
        this.start = start;
        this.size = size;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        bitOffset = 0;
        if (streamPos >= size) {
            return len == 0 ? 0 : -1;
        }
        source.seek(start + streamPos);
        int n = source.read(b, off, (int) Math.min(len, size - streamPos));
        if (n > 0) {
            streamPos += n;
        }
        return n;
    }

    @Override
    public long length() {
        return size;
    }
}
