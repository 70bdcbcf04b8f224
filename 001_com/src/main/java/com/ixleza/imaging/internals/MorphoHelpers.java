package com.ixleza.imaging.internals;

import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.imageprocessing.filters.IntegerMatrix;
import com.ixleza.imaging.memory.PixelAccessor;

/** Morphology on 1-bit images, whose foreground is bit 0 (black in the default palette). */
public class MorphoHelpers {
    /**
     * Values of a 1-bit sample as PackedSamples reads them.
     */
    public static final int FOREGROUND = 0;
    public static final int BACKGROUND = 1;

    /** A mask: the matrix, its size and the position of its centre; non-zero entries take part. */
    public class MatrixRec {
        public final IntegerMatrix matrix;
        public final int nx;
        public final int ny;
        public final int cx;
        public final int cy;

        /**
         * cx and cy give the mask cell placed over the pixel under test. nx and ny bound the loops
         * in matches.
         */
        public MatrixRec(IntegerMatrix matrix, int nx, int ny, int cx, int cy) {
            this.matrix = matrix;
            this.nx = nx;
            this.ny = ny;
            this.cx = cx;
            this.cy = cy;
        }
    }

    /** Returns the mask, or throws with the message when there is none. */
    public static IntegerMatrix checkMask(IntegerMatrix mask, String message) {
        if (mask == null) {
            throw new IllegalArgumentException(message);
        }
        return mask;
    }

    /**
     * Sets each pixel of the destination to foreground where the foreground mask finds only foreground and the
     * background mask only background around the source pixel, and to background elsewhere; pixels outside the
     * region count as background.
     */
    public static void hitOrMiss(MatrixRec foreground, MatrixRec background, PixelWindow window, PixelAccessor dest,
                                 int width, int height, ProgressEventHandler progress, Object source) {
        // Every destination bit is set, so dest needs no clearing first.
        for (int y = 0; y < height; y++) {
            byte[] row = dest.acquireScanline(y);
            for (int x = 0; x < width; x++) {
                // Both masks must match. A mask with only zero entries matches everywhere.
                boolean hit = matches(foreground, window, x, y, width, height, FOREGROUND)
                        && matches(background, window, x, y, width, height, BACKGROUND);
                PackedSamples.set(row, x, 1, hit ? FOREGROUND : BACKGROUND);
            }
            // Reports y of height, so the last report is height - 1.
            ProgressHelper.makeProgress(progress, source, y, height);
        }
    }

    private static boolean matches(MatrixRec mask, PixelWindow window, int x, int y, int width, int height, int value) {
        for (int j = 0; j < mask.ny; j++) {
            for (int i = 0; i < mask.nx; i++) {
                if (mask.matrix.getValue(i, j) == 0) {
                    continue;
                }
                // Mask cell (i, j) lies over source pixel (px, py). With cx = 1, cell 0 is one
                // pixel left of x.
                int px = x + i - mask.cx;
                int py = y + j - mask.cy;
                // Pixels past the edge read as background, so a foreground cell that overhangs the
                // edge never hits.
                boolean inside = px >= 0 && py >= 0 && px < width && py < height;
                if ((inside ? window.getBit(px, py) : BACKGROUND) != value) {
                    return false;
                }
            }
        }
        return true;
    }
}
