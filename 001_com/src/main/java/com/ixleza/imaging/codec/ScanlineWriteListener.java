/*
 * Answers an encoder's row requests. For each event it passes the image's read-only scanline at
 * the event's row, with the event's buffer, to BmpEncoder.copyInto, and then reports progress.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.memory.PixelAccessor;

/** Fills each row an encoder asks for from the image, reporting progress. */
class ScanlineWriteListener implements ScanlineListener {
    private final AtalaImage image;
    private final PixelAccessor accessor;
    private final ProgressEventHandler handler;
    private int rows;

    ScanlineWriteListener(AtalaImage image, PixelAccessor accessor, ProgressEventHandler handler) {
        this.image = image;
        this.accessor = accessor;
        this.handler = handler;
    }

    @Override
    public void scanlineEventOccurred(ScanlineEvent evt) {
        BmpEncoder.copyInto(accessor.getReadOnlyScanline(evt.getY()), evt.getData());
        // Progress counts the requests served, so it depends on how many calls arrive rather than
        // on which row each one asked for.
        ProgressHelper.makeProgress(handler, this, ++rows, image.getHeight());
    }
}
