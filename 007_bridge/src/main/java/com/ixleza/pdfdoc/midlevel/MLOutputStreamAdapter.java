package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/**
 * The end of a chain of push streams: writes what it takes into an output stream, which closing only flushes.
 */
public class MLOutputStreamAdapter extends MLPushWriteStream {
    private final ImageOutputStream output;

    /**
     * The output stays owned by the caller; this stream never closes it.
     */
    public MLOutputStreamAdapter(ImageOutputStream output) {
        this.output = output;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        output.write(data, offset, length);
    }

    @Override
    public void close() throws IOException {
        // Only flushes, so the caller can go on using the output. Nothing lies past this end of
        // the chain.
        output.flush();
    }
}
