package com.ixleza.pdfdoc.midlevel;

import java.io.IOException;

/**
 * Pushes the bytes on as they are.
 */
public class MLPushWriteStreamRaw extends MLPushWriteStream {

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        // The bytes go on unchanged and unbuffered, so a target is required.
        getTarget().write(data, offset, length);
    }
}
