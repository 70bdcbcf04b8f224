package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * The data of a stream with its filters undone.
 */
public class DecodableStream {
    private final byte[] data;

    public DecodableStream(byte[] data) {
        this.data = data;
    }

    public ImageInputStream toImageInputStream() {
        // Each call gives a new stream, so readers do not share a position.
        return new ByteArrayImageInputStream(data);
    }
}
