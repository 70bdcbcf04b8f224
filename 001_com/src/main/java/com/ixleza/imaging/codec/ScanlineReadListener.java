/*
 * Receives each row event from a decoder, has its ScanlineReader turn the event's bytes into the
 * image's scanline for the event's row, and then reports progress as rows received out of the
 * image height.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.memory.PixelAccessor;

/** Stores each row a decoder reads into the image, reporting progress. */
class ScanlineReadListener implements ScanlineListener {
    private final AtalaImage image;
    private final PixelAccessor accessor;
    private final ScanlineReader reader;
    private final ProgressEventHandler handler;
    private int rows;

    ScanlineReadListener(AtalaImage image, PixelAccessor accessor, ScanlineReader reader, ProgressEventHandler handler) {
        this.image = image;
        this.accessor = accessor;
        this.reader = reader;
        this.handler = handler;
    }

    @Override
    public void scanlineEventOccurred(ScanlineEvent evt) {
        reader.readScanline(evt.getData(), accessor.acquireScanline(evt.getY()), image.getWidth());
        // Progress counts events, not row indexes, so a bottom-up file still reports 1, 2, 3 and
        // so on up to the height.
        ProgressHelper.makeProgress(handler, this, ++rows, image.getHeight());
    }
}
