/*
 * Strokes a table's border lines in one colour and line width for a given border style. A caller
 * draws the horizontal lines row by row: the top one at a row's top edge, and the grid and bottom
 * ones at a row's bottom edge. render draws the vertical lines across the whole bounds. Every line
 * goes through line, which adds a path of one move and one line to the page's drawing surface,
 * strokes it and ends it. Column widths come from the shared collection, so they must already hold
 * the final widths.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.util.Arrays;

/**
 * The lines of a table's border style: the horizontal lines at the rows' edges and, rendered, the vertical lines
 * from the bounds' bottom up their height.
 */
public class PdfTableGridLines extends PdfShape {
    private final PdfTableColumnCollection columns;
    private final PdfTableBorderStyle style;
    private final PdfBounds bounds;
    private final PdfColor color;
    private final double width;

    public PdfTableGridLines(PdfTableColumnCollection columns, PdfTableBorderStyle style, PdfBounds bounds,
            PdfColor color, double width) {
        this.columns = columns;
        this.style = style;
        this.bounds = bounds;
        this.color = color;
        this.width = width;
    }

    public void drawTopGridLine(PdfPageRenderer renderer, PdfTableRow row) {
        if (style != PdfTableBorderStyle.NONE) {
            horizontal(renderer, row.getLocation().getY());
        }
    }

    public void drawRowHorizontalGridLines(PdfPageRenderer renderer, PdfTableRow row) {
        if (style == PdfTableBorderStyle.GRID) {
            // A row's location is its top left corner, so its bottom edge is y minus its height. A
            // row at y 700 with height 20 gets a line at 680.
            horizontal(renderer, row.getLocation().getY() - row.getHeight());
        }
    }

    public void drawBottomGridLine(PdfPageRenderer renderer, PdfTableRow row) {
        if (style != PdfTableBorderStyle.NONE) {
            // This is the same edge the grid line uses, but it is drawn for an outline as well.
            horizontal(renderer, row.getLocation().getY() - row.getHeight());
        }
    }

    /**
     * Draws the vertical lines: the outline's, and between the columns for a grid.
     */
    @Override
    public void render(PdfPageRenderer renderer) {
        if (style == PdfTableBorderStyle.NONE) {
            return;
        }
        // Starts at the left edge, then steps right by each column's width. With left 50 and
        // widths 100 and 150, x goes 50, 150, 300.
        double x = bounds.getLeft();
        line(renderer, x, bounds.getBottom(), x, bounds.getTop());
        for (int i = 0; i < columns.size(); i++) {
            x += columns.get(i).getWidth();
            // An outline draws only the left edge and the last column's right edge, while a grid
            // draws every column boundary. With no columns, only the left line is drawn.
            if (style == PdfTableBorderStyle.GRID || i == columns.size() - 1) {
                line(renderer, x, bounds.getBottom(), x, bounds.getTop());
            }
        }
    }

    private void horizontal(PdfPageRenderer renderer, double y) {
        // The line spans the sum of the column widths, not the bounds' width, so the two can end
        // at different places.
        line(renderer, bounds.getLeft(), y, bounds.getLeft() + columns.totalColumnWidths(), y);
    }

    private void line(PdfPageRenderer renderer, double x1, double y1, double x2, double y2) {
        PdfDrawingSurface surface = renderer.getDrawingSurface();
        surface.begin();
        surface.addPath(Arrays.asList(PdfPathOperation.moveTo(x1, y1), PdfPathOperation.lineTo(x2, y2)));
        surface.stroke(new PdfLineStyle(width), color);
        surface.end();
    }
}
