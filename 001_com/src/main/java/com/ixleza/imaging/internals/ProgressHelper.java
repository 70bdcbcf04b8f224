package com.ixleza.imaging.internals;

import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;

public final class ProgressHelper {

    private ProgressHelper() {
    }

    /** Reports that current of total steps are done, when there is a handler. */
    public static void makeProgress(ProgressEventHandler handler, Object source, int current, int total) {
        // With no handler, no event is built.
        if (handler != null) {
            handler.reportProgress(new ProgressEvent(source, current, total));
        }
    }
}
