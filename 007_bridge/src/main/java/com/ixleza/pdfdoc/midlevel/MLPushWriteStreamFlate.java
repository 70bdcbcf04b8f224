/*
 * Deflates the pushed bytes with a zlib Deflater and pushes each compressed chunk on as soon as
 * the deflater yields it. Whatever is left is drained when the stream is closed.
 */
package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Deflates the bytes (zlib format, as FlateDecode reads it).
 */
public class MLPushWriteStreamFlate extends MLPushWriteStream {
    private final Deflater deflater = new Deflater();
    private final byte[] buffer = new byte[8192];

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        deflater.setInput(data, offset, length);
        // Drains until the whole input is consumed, so the caller may reuse its array once write
        // returns.
        while (!deflater.needsInput()) {
            push();
        }
    }

    private void push() throws IOException {
        int n = deflater.deflate(buffer);
        if (n > 0) {
            getTarget().write(buffer, 0, n);
        }
    }

    @Override
    public void close() throws IOException {
        deflater.finish();
        while (!deflater.finished()) {
            push();
        }
        deflater.end();
        super.close();
    }
}
