package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/**
 * A stream that bytes are pulled from.
 */
public abstract class MLReadStream {

    /**
     * The next byte, or -1 at the end.
     */
    public abstract int read() throws IOException;

    /**
     * Pushes the bytes that are left into the target, bufferSize at a time, then closes the target.
     */
    public void copyTo(MLPushWriteStream target, int bufferSize) throws IOException {
        // bufferSize must be at least 1.
        byte[] buffer = new byte[bufferSize];
        int n = 0;
        for (int b = read(); b >= 0; b = read()) {
            buffer[n++] = (byte) b;
            if (n == bufferSize) {
                target.write(buffer, 0, n);
                n = 0;
            }
        }
        // The last, partial buffer goes on too. It can be empty, so targets must accept
        // zero-length writes.
        target.write(buffer, 0, n);
        // Closing the target is what makes encoders push on their output.
        target.close();
    }
}
