/*
 * Adapts a PalettedNearestKernel to PixelProcessor so GenericResampler can drive it, passing each
 * call straight through.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.ScanlineCache;

public class PalettedNearestProcessor implements PixelProcessor {
    private final PalettedNearestKernel kernel;

    public PalettedNearestProcessor(PalettedNearestKernel kernel) {
        this.kernel = kernel;
    }

    @Override
    public void process(ScanlineCache source, int x, int y, int[] samples) {
        kernel.apply(source, x, y, samples);
    }
}
