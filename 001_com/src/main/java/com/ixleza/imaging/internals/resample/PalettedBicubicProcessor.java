/*
 * Adapts a PalettedBicubicKernel to PixelProcessor so GenericResampler can drive it, passing each
 * call straight through.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.ScanlineCache;

public class PalettedBicubicProcessor implements PixelProcessor {
    private final PalettedBicubicKernel kernel;

    public PalettedBicubicProcessor(PalettedBicubicKernel kernel) {
        this.kernel = kernel;
    }

    @Override
    public void process(ScanlineCache source, int x, int y, int[] samples) {
        kernel.apply(source, x, y, samples);
    }
}
