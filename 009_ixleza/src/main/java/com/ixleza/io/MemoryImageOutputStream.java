/*
 * Keeps written bytes in a growing array, with count marking the end of the furthest byte ever
 * written. Seeking back and overwriting therefore never shrinks the stream. Reads use the same
 * array up to count, and toArray copies exactly count bytes.
 */
package com.ixleza.io;

import java.io.IOException;
import java.util.Arrays;

import javax.imageio.stream.ImageOutputStreamImpl;

/**
 * An image output stream that keeps its bytes in memory; it can be read back.
 */
public class MemoryImageOutputStream extends ImageOutputStreamImpl {
    private byte[] data = new byte[1024];
    private int count;

    @Override
    public int read() throws IOException {
        bitOffset = 0;
        return streamPos < count ? data[(int) streamPos++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        bitOffset = 0;
        if (streamPos >= count) {
            return len == 0 ? 0 : -1;
        }
        int n = (int) Math.min(len, count - streamPos);
        System.arraycopy(data, (int) streamPos, b, off, n);
        streamPos += n;
        return n;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Pending bits from writeBits are written out first, so the byte write lands after them.
        flushBits();
        int end = (int) streamPos + len;
        if (end > data.length) {
            // Grows to at least double the size: 1024 becomes 2048 when a write would end at byte
            // 1500.
            data = Arrays.copyOf(data, Math.max(end, data.length * 2));
        }
        System.arraycopy(b, off, data, (int) streamPos, len);
        streamPos = end;
        count = Math.max(count, end);
    }

    @Override
    public long length() {
        return count;
    }

    public byte[] toArray() {
        return Arrays.copyOf(data, count);
    }
}
