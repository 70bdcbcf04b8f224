/*
 * Drives a PixelProcessor over every destination pixel, row by row. It writes the first channels
 * bytes of each pixel, clamped to 0..255, and reports progress after each row.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.internals.ScanlineCache;
import com.ixleza.imaging.memory.PixelAccessor;

public final class GenericResampler {

    private GenericResampler() {
    }

    /** Fills every destination pixel with the channels' samples the processor works out, clamped to bytes. */
    public static void genericResample(int destHeight, int destWidth, PixelProcessor processor, ScanlineCache source,
                                       PixelAccessor writer, int pixelBytes, int channels, ProgressEventHandler progress, Object sender) {
        // One buffer is reused for every pixel, so the processor must fill all channels entries on
        // each call.
        int[] samples = new int[channels];
        for (int y = 0; y < destHeight; y++) {
            byte[] row = writer.acquireScanline(y);
            for (int x = 0; x < destWidth; x++) {
                processor.process(source, x, y, samples);
                for (int c = 0; c < channels; c++) {
                    // Clamps before the cast: a result of -3 becomes 0 and 260 becomes 255 rather
                    // than wrapping to 4.
                    row[x * pixelBytes + c] = (byte) Math.min(255, Math.max(0, samples[c]));
                }
            }
            ProgressHelper.makeProgress(progress, sender, y, destHeight);
        }
    }
}
