package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.ScanlineCache;

/** Works out the samples of one destination pixel from the source rows. */
public interface PixelProcessor {
    /**
     * x and y are destination coordinates. Results go into samples, one per channel.
     */
    void process(ScanlineCache source, int x, int y, int[] samples);
}
