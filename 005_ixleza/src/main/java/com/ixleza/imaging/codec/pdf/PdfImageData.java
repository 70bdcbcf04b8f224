/*
 * Serves an image's pixels one byte at a time through the pull-stream hooks. onBegin acquires a
 * pixel accessor and rewinds, onPull refills the row buffer one scanline at a time from the top,
 * and onEnd disposes the accessor. Pulls are valid only between begin and end, and -1 follows the
 * last byte.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.pdfdoc.midlevel.PullStream;

/**
 * The samples of an image, row by row, as a PDF image holds them: each row ends on a byte boundary, colour samples
 * come in RGB order and 16-bit samples high byte first.
 */
class PdfImageData extends PullStream {
    private final AtalaImage image;
    private final byte[] row;
    private PixelAccessor accessor;
    private int y;
    private int pos;

    PdfImageData(AtalaImage image) {
        this.image = image;
        row = new byte[PixelFormatUtilities.paddedRowWidth(image.getColorDepth(), image.getWidth(), 1)];
    }

    @Override
    protected void onWrap() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onBegin() {
        accessor = image.getPixelMemory().acquirePixelAccessor();
        onReset();
    }

    @Override
    protected void onEnd() {
        accessor.dispose();
        accessor = null;
    }

    @Override
    protected boolean onReset() {
        y = 0;
        // Setting pos to the row length marks the buffer empty, so the next pull loads row 0.
        pos = row.length;
        return true;
    }

    @Override
    protected int onPull() {
        if (pos == row.length) {
            if (y == image.getHeight()) {
                return -1;
            }
            accessor.getReadOnlyScanline(y++, row);
            PixelFormat format = image.getPixelFormat();
            // A step of 3 swaps the first and third byte of each BGR pixel to give RGB, and a step
            // of 2 swaps the two bytes of each 16-bit gray sample. Other formats are left
            // unchanged.
            int step = format == PixelFormat.PIXEL_24BPP_BGR ? 3 : format == PixelFormat.PIXEL_16BPP_GRAYSCALE ? 2 : 0;
            for (int i = 0; step > 0 && i < row.length; i += step) {
                byte first = row[i];
                row[i] = row[i + step - 1];
                row[i + step - 1] = first;
            }
            pos = 0;
        }
        // The mask gives 0–255, so a data byte is never confused with the -1 end marker.
        return row[pos++] & 0xFF;
    }
}
