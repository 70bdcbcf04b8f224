package com.ixleza.imaging.memory;

/** The pixel rows of an image, each padded to the row stride. */
public class PixelMemory {
    private final byte[][] rows;
    private final int rowStride;

    public PixelMemory(int rowStride, int height) {
        this.rowStride = rowStride;
        this.rows = new byte[height][rowStride];
    }

    public final int getHeight() {
        return rows.length;
    }

    public PixelAccessor acquirePixelAccessor() {
        // Every accessor shares these rows, so writes through one show in all.
        return new PixelAccessor(rows, rowStride);
    }
}
