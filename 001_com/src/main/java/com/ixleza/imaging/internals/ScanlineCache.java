package com.ixleza.imaging.internals;

import com.ixleza.imaging.memory.PixelAccessor;

import java.util.Arrays;

/** Keeps copies of the last rows read from an image, seen from an origin with a step between pixels and rows. */
public class ScanlineCache {
    private final PixelAccessor accessor;
    private final int x;
    private final int y;
    private final int xStep;
    private final int yStep;
    /**
     * Row r is kept in slot r % height. rowIndexes records which row each slot holds, with -1 for
     * none.
     */
    private final byte[][] rows;
    private final int[] rowIndexes;

    public ScanlineCache(PixelAccessor accessor, int x, int y, int xStep, int yStep, int height) {
        this.accessor = accessor;
        this.x = x;
        this.y = y;
        this.xStep = xStep;
        this.yStep = yStep;
        this.rows = new byte[height][accessor.getRowStride()];
        this.rowIndexes = new int[height];
        Arrays.fill(rowIndexes, -1);
    }

    /** The image row of row number row. */
    public final byte[] getScanline(int row) {
        // With height 3, rows 2 and 5 share slot 2, so alternating between them rereads each time.
        int slot = row % rows.length;
        if (rowIndexes[slot] != row) {
            // The row is copied, so writes into the returned array never reach the image.
            accessor.getReadOnlyScanline(y + row * yStep, rows[slot]);
            rowIndexes[slot] = row;
        }
        return rows[slot];
    }

    /** The image column of pixel number column. */
    protected final int getImageColumn(int column) {
        return x + column * xStep;
    }

    /** The byte of a pixel in an image of one byte per pixel. */
    public final int getByte(int column, int row) {
        // & 0xFF gives 0 to 255 rather than a negative byte.
        return getScanline(row)[getImageColumn(column)] & 0xFF;
    }
}
