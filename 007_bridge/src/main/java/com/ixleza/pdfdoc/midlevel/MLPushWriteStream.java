package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/**
 * A stream that bytes are pushed into; it encodes them and pushes the result on into the stream it wraps.
 */
public abstract class MLPushWriteStream {
    private MLPushWriteStream target;

    /**
     * Subclasses push on through getTarget(), so every stream in a chain needs a target, except
     * the last.
     */
    public void wrap(MLPushWriteStream target) {
        this.target = target;
    }

    protected final MLPushWriteStream getTarget() {
        return target;
    }

    public abstract void write(byte[] data, int offset, int length) throws IOException;

    /**
     * Pushes on what is left and closes the wrapped stream.
     */
    public void close() throws IOException {
        if (target != null) {
            target.close();
        }
    }
}
