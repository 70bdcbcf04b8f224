package com.ixleza.pdfdoc.generating.shapes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The rows a table is filled from (maps or beans), served in order; the row served last is served again when a
 * fill starts, since the fill before did not place it.
 */
public class PdfTableInput implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<Object> rows = new ArrayList<Object>();
    private int next;
    private Object current;

    public void addRows(Iterable<?> values) {
        for (Object row : values) {
            rows.add(row);
        }
    }

    /**
     * @param first whether a fill starts
     */
    public Object getNextRow(boolean first) {
        if (!first || current == null) {
            current = rows.get(next++);
        }
        return current;
    }

    public boolean getHasMoreRows() {
        return next < rows.size();
    }
}
