package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.internals.ScanlineCache;

/** Takes the colour of the source pixel nearest to each destination pixel of an 8-bit indexed image. */
public class PalettedNearestKernel {
    private final int srcWidth;
    private final int srcHeight;
    private final int destWidth;
    private final int destHeight;
    private final Palette palette;

    public PalettedNearestKernel(int srcWidth, int srcHeight, int destWidth, int destHeight, Palette palette) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.destWidth = destWidth;
        this.destHeight = destHeight;
        this.palette = palette;
    }

    /** Puts the blue, green and red of destination pixel x, y into bgr. */
    public void apply(ScanlineCache source, int x, int y, int[] bgr) {
        // Integer division floors: going from 4 to 3 pixels maps x = 2 to 8 / 3 = 2. The product x
        // * srcWidth must fit an int.
        Color color = palette.getEntry(source.getByte(x * srcWidth / destWidth, y * srcHeight / destHeight));
        bgr[0] = color.getB();
        bgr[1] = color.getG();
        bgr[2] = color.getR();
    }
}
