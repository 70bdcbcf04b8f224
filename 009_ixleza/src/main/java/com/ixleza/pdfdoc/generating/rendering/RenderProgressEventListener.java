/*
 * Receives rendering progress events through its single callback.
 */
package com.ixleza.pdfdoc.generating.rendering;

import java.util.EventListener;

public interface RenderProgressEventListener extends EventListener {
    void renderProgressOccurred(RenderProgressEvent e);
}
