package com.ixleza.pdfdoc.generating.shapes;

/**
 * The lines of a table: none, its outline, or its outline with the lines between rows and columns.
 */
public enum PdfTableBorderStyle {
    /**
     * Any style but NONE draws the outline; only GRID adds the inner lines.
     */
    NONE, OUTLINE, GRID
}
