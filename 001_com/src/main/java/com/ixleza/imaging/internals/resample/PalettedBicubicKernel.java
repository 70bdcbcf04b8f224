/*
 * Computes one destination pixel of a paletted image by cubic convolution. It maps the pixel
 * centre into the source and weighs the sixteen surrounding palette colours by the product of
 * horizontal and vertical kernel weights. It returns rounded sums per channel.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.internals.ScanlineCache;

/** Cubic convolution (a = -0.5) over the four by four source pixels around each destination pixel of an 8-bit indexed image. */
public class PalettedBicubicKernel {
    private final int srcWidth;
    private final int srcHeight;
    private final double xScale;
    private final double yScale;
    private final Palette palette;

    public PalettedBicubicKernel(int srcWidth, int srcHeight, int destWidth, int destHeight, Palette palette) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.xScale = (double) srcWidth / destWidth;
        this.yScale = (double) srcHeight / destHeight;
        this.palette = palette;
    }

    /**
     * The kernel is 1 at distance 0 and 0 at distances 1, 2 and beyond. It gives 0.5625 at 0.5 and
     * -0.0625 at 1.5, so the negative lobes can push results outside 0..255.
     */
    private static double weight(double distance) {
        double d = Math.abs(distance);
        if (d < 1) {
            return 1.5 * d * d * d - 2.5 * d * d + 1;
        }
        return d < 2 ? -0.5 * d * d * d + 2.5 * d * d - 4 * d + 2 : 0;
    }

    /** Puts the blue, green and red of destination pixel x, y into bgr. */
    public void apply(ScanlineCache source, int x, int y, int[] bgr) {
        double sx = (x + 0.5) * xScale - 0.5;
        double sy = (y + 0.5) * yScale - 0.5;
        double[] sums = new double[3];
        // Uses four rows from floor(sy) - 1 to floor(sy) + 2. For example, sy = 2.3 uses rows 1 to
        // 4 at distances 1.3, 0.3, -0.7 and -1.7.
        for (int j = (int) Math.floor(sy) - 1; j <= (int) Math.floor(sy) + 2; j++) {
            for (int i = (int) Math.floor(sx) - 1; i <= (int) Math.floor(sx) + 2; i++) {
                // Indexes outside the image are clamped to the border, so edge pixels repeat.
                Color color = palette.getEntry(source.getByte(Math.min(srcWidth - 1, Math.max(0, i)), Math.min(srcHeight - 1, Math.max(0, j))));
                double w = weight(sx - i) * weight(sy - j);
                sums[0] += w * color.getB();
                sums[1] += w * color.getG();
                sums[2] += w * color.getR();
            }
        }
        for (int c = 0; c < 3; c++) {
            // The sums are rounded but not clamped, which leaves clamping to the caller.
            bgr[c] = (int) Math.round(sums[c]);
        }
    }
}
