package com.ixleza.pdfdoc.generating.shapes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The rows a table is filled from (maps or beans), served in order; a row kept, which a fill did not place, is
 * served again when the next fill starts.
 */
public class PdfTableInput implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<Object> rows = new ArrayList<Object>();
    private int next;
    private Object current;
    private boolean kept;

    public void addRows(Iterable<?> values) {
        for (Object row : values) {
            rows.add(row);
        }
    }

    /**
     * @param first whether a fill starts
     */
    public Object getNextRow(boolean first) {
        // Only the first call of a fill serves a kept row again; any other call moves on. Callers
        // check getHasMoreRows first, since past the last row ArrayList.get throws.
        if (!(first && kept)) {
            current = rows.get(next++);
        }
        // A kept row is served at most once more.
        kept = false;
        return current;
    }

    /**
     * Keeps the row served last, which did not fit, for the next fill.
     */
    public void keepCurrentRow() {
        kept = true;
    }

    public boolean getHasMoreRows() {
        return kept || next < rows.size();
    }
}
