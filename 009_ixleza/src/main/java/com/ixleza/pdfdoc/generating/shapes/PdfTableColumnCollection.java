package com.ixleza.pdfdoc.generating.shapes;

import java.util.ArrayList;

/**
 * The columns of a table, in order.
 */
public class PdfTableColumnCollection extends ArrayList<PdfTableColumn> {
    private static final long serialVersionUID = 1L;

    /**
     * The columns with their widths in a table of the width: a column without a width gets an equal share of what
     * the others leave.
     */
    public PdfTableColumnCollection calculateColumnWidths(double tableWidth) {
        double fixed = 0;
        int shared = 0;
        for (PdfTableColumn column : this) {
            fixed += column.getWidth();
            shared += column.getWidth() > 0 ? 0 : 1;
        }
        // Fixed widths wider than the table leave nothing, so shared columns get 0 rather than a
        // negative width. Example: table 500, widths 100, 0, 0 give 200 each.
        double share = shared == 0 ? 0 : Math.max(0, tableWidth - fixed) / shared;
        PdfTableColumnCollection result = new PdfTableColumnCollection();
        for (PdfTableColumn column : this) {
            // Columns with a width are reused; this collection is left unchanged.
            result.add(column.getWidth() > 0 ? column
                    : new PdfTableColumn(column.getKey(), column.getDisplayText(), share));
        }
        return result;
    }

    public double totalColumnWidths() {
        double total = 0;
        for (PdfTableColumn column : this) {
            total += column.getWidth();
        }
        return total;
    }
}
