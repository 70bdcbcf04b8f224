/*
 * Resamples an 8-bit paletted image into blue, green and red bytes with a separable filter. The
 * constructor precomputes, for every destination column and row, the source indexes it draws from
 * and their normalised weights. processImagePalettedToBgr then sums palette colours weighted by
 * the product of row and column weights, one destination row at a time, and clamps the sums to
 * bytes.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.internals.ScanlineCache;
import com.ixleza.imaging.memory.PixelAccessor;

import java.util.Arrays;

/** Resamples with a separable filter, widened by the scale when the image shrinks. */
public class FilteredResampler {
    private final int destWidth;
    private final int destHeight;
    /**
     * pixelBytes is the byte stride of one destination pixel. channels is how many sums are kept
     * and written per pixel, and the palette path fills three of them.
     */
    private final int pixelBytes;
    private final int channels;
    /**
     * columns[x] lists the source columns for destination column x, and columnWeights[x] holds
     * their weights in the same order; rows and rowWeights do the same per destination row.
     */
    private final int[][] columns;
    private final double[][] columnWeights;
    private final int[][] rows;
    private final double[][] rowWeights;

    public FilteredResampler(int srcWidth, int srcHeight, int destWidth, int destHeight, int pixelBytes, int channels,
                             ResampleFilter filter, double filterWidth) {
        this.destWidth = destWidth;
        this.destHeight = destHeight;
        this.pixelBytes = pixelBytes;
        this.channels = channels;
        columns = new int[destWidth][];
        columnWeights = new double[destWidth][];
        contributions(srcWidth, destWidth, filter, filterWidth, columns, columnWeights);
        rows = new int[destHeight][];
        rowWeights = new double[destHeight][];
        contributions(srcHeight, destHeight, filter, filterWidth, rows, rowWeights);
    }

    /**
     * Maps each destination index to a source centre with center = (i + 0.5) * scale - 0.5.
     * Shrinking 8 to 4 gives scale 2 and width 2, so index 0 centres at 0.5. With filterWidth 1 it
     * takes j from ceil(-1.5) = -1 to floor(2.5) = 2.
     */
    private static void contributions(int src, int dest, ResampleFilter filter, double filterWidth, int[][] indexes, double[][] weights) {
        double scale = (double) src / dest;
        // When enlarging, scale is below 1 and the filter keeps its own width. Only shrinking
        // stretches the filter, so every source pixel contributes.
        double width = Math.max(1, scale);
        for (int i = 0; i < dest; i++) {
            double center = (i + 0.5) * scale - 0.5;
            int first = (int) Math.ceil(center - filterWidth * width);
            int last = (int) Math.floor(center + filterWidth * width);
            indexes[i] = new int[last - first + 1];
            weights[i] = new double[last - first + 1];
            double total = 0;
            for (int j = first; j <= last; j++) {
                double weight = filter.filter((j - center) / width);
                // Indexes past either edge are clamped to the border, so edge pixels are counted
                // again rather than dropped.
                indexes[i][j - first] = Math.min(src - 1, Math.max(0, j));
                weights[i][j - first] = weight;
                total += weight;
            }
            // Normalises the weights to sum to 1 so a flat colour stays unchanged. When the total
            // is zero or less, the weights are left as they are.
            for (int j = 0; j < weights[i].length && total > 0; j++) {
                weights[i][j] /= total;
            }
        }
    }

    /** Writes each destination row from the palette colours of the cached 8-bit indexed rows, as blue, green, red. */
    public void processImagePalettedToBgr(PixelAccessor writer, ScanlineCache source, ProgressEventHandler progress, Object sender, Palette palette) {
        double[] sums = new double[destWidth * channels];
        for (int y = 0; y < destHeight; y++) {
            // The sums are reset before each destination row, one per channel per destination
            // pixel.
            Arrays.fill(sums, 0);
            // Source rows run in the outer loop, so each contributing row is fetched from the
            // cache once and then read across the whole destination row.
            for (int r = 0; r < rows[y].length; r++) {
                for (int x = 0; x < destWidth; x++) {
                    for (int c = 0; c < columns[x].length; c++) {
                        Color color = palette.getEntry(source.getByte(columns[x][c], rows[y][r]));
                        double weight = rowWeights[y][r] * columnWeights[x][c];
                        // Each palette colour is stored in blue, green, red order in the first
                        // three channel sums.
                        sums[x * channels] += weight * color.getB();
                        sums[x * channels + 1] += weight * color.getG();
                        sums[x * channels + 2] += weight * color.getR();
                    }
                }
            }
            byte[] row = writer.acquireScanline(y);
            for (int x = 0; x < destWidth; x++) {
                for (int c = 0; c < channels; c++) {
                    // Math.round gives a long, which is clamped to 0..255 before the byte cast so
                    // an overshooting sum does not wrap.
                    row[x * pixelBytes + c] = (byte) Math.min(255, Math.max(0, Math.round(sums[x * channels + c])));
                }
            }
            // Reports progress after each finished destination row.
            ProgressHelper.makeProgress(progress, sender, y, destHeight);
        }
    }
}
