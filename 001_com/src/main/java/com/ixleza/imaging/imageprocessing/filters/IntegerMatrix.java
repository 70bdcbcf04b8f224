/*
 * Holds an immutable integer matrix in a row-major array. The array is copied at construction, so
 * later changes to the caller's array do not reach it.
 */
package com.ixleza.imaging.imageprocessing.filters;

/** A matrix of integers, stored row by row. */
public class IntegerMatrix {
    private final int columns;
    private final int rows;
    private final int[] values;

    public IntegerMatrix(int columns, int rows, int[] values) {
        if (values == null || values.length != columns * rows) {
            throw new IllegalArgumentException();
        }
        this.columns = columns;
        this.rows = rows;
        this.values = values.clone();
    }

    public final int getColumns() {
        return columns;
    }

    public final int getRows() {
        return rows;
    }

    public final int getValue(int column, int row) {
        // Row-major index: in a 3-column matrix, column 1 of row 2 is values[7].
        return values[row * columns + column];
    }
}
