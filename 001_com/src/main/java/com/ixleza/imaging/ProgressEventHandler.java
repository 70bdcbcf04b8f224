package com.ixleza.imaging;

/** Receives progress reports from long operations. */
public interface ProgressEventHandler {
    /**
     * Both step counts arrive exactly as the sender gave them, unchecked.
     */
    void reportProgress(ProgressEvent event);
}
