package com.ixleza.imaging.memory;

/** Reads and writes the rows of a PixelMemory; dispose it when done. */
public class PixelAccessor {
    private byte[][] rows;
    private final int rowStride;
    /**
     * Advanced only by acquireNextScanline. It starts at 0 and never resets.
     */
    private int nextRow;

    PixelAccessor(byte[][] rows, int rowStride) {
        this.rows = rows;
        this.rowStride = rowStride;
    }

    public final int getRowStride() {
        return rowStride;
    }

    /** Returns a copy of row y. */
    public final byte[] getReadOnlyScanline(int y) {
        return rows[y].clone();
    }

    /** Copies row y into the buffer. */
    public final void getReadOnlyScanline(int y, byte[] buffer) {
        // A short buffer takes only its own length. A longer one keeps its tail unchanged.
        System.arraycopy(rows[y], 0, buffer, 0, Math.min(rowStride, buffer.length));
    }

    /** Returns row y itself; what is written into it is the image's. */
    public final byte[] acquireScanline(int y) {
        return rows[y];
    }

    /** Returns the row after the one this method returned last, starting at row 0. */
    public final byte[] acquireNextScanline() {
        return rows[nextRow++];
    }

    public final void dispose() {
        // Drops the rows, so any later row call throws NullPointerException.
        rows = null;
    }
}
