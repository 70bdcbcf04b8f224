package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/**
 * A read stream whose bytes come one at a time from {@link #onPull()}; {@link #onBegin()} runs before the first
 * and {@link #onEnd()} after the last, or when the stream is closed before its end.
 */
public abstract class PullStream extends MLReadStream {
    private MLReadStream source;
    private boolean begun;
    private boolean ended;

    /**
     * Reads from another stream; a stream that makes its own bytes refuses in {@link #onWrap()}.
     */
    public void wrap(MLReadStream source) {
        // onWrap runs before the source is set, so a refusal thrown there leaves the old source in
        // place.
        onWrap();
        this.source = source;
    }

    protected final MLReadStream getSource() {
        return source;
    }

    /**
     * Starts the stream over; false when it cannot.
     */
    public boolean reset() {
        // Only the end flag is cleared. Since begun stays set, onBegin does not run again.
        ended = false;
        return onReset();
    }

    @Override
    public int read() throws IOException {
        // Once the stream has ended, reads return -1 without calling onPull.
        if (ended) {
            return -1;
        }
        if (!begun) {
            begun = true;
            onBegin();
        }
        int b = onPull();
        if (b < 0) {
            // onEnd runs once, the first time onPull reports the end.
            close();
        }
        return b;
    }

    public void close() {
        // A close before the first read does nothing, and so does a second close.
        if (begun && !ended) {
            ended = true;
            onEnd();
        }
    }

    protected abstract void onWrap();

    protected abstract void onBegin();

    protected abstract void onEnd();

    protected abstract boolean onReset();

    /**
     * The next byte, or -1 at the end.
     */
    protected abstract int onPull() throws IOException;
}
