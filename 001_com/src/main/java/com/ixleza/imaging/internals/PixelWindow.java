package com.ixleza.imaging.internals;

import com.ixleza.imaging.memory.PixelAccessor;

/** The rows around the pixels of a 1-bit image that a neighbourhood operation looks at. */
public class PixelWindow extends ScanlineCache {

    public PixelWindow(PixelAccessor accessor, int x, int y, int xStep, int yStep, int height) {
        super(accessor, x, y, xStep, yStep, height);
    }

    /**
     * column and row are window positions, mapped to the image through the origin and steps.
     */
    public final int getBit(int column, int row) {
        return PackedSamples.get(getScanline(row), getImageColumn(column), 1);
    }
}
