package com.ixleza.pdfdoc.generating.shapes;

import java.io.Serializable;

/**
 * A column of a table: the key of its values in a row (a map key or a bean property), its heading and its width;
 * a width of 0 shares the width the other columns leave.
 */
public class PdfTableColumn implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String displayText;
    private final double width;

    public PdfTableColumn(String key, String displayText) {
        this(key, displayText, 0);
    }

    public PdfTableColumn(String key, String displayText, double width) {
        this.key = key;
        this.displayText = displayText;
        // A width not above zero is replaced by an equal share when the collection calculates the
        // widths.
        this.width = width;
    }

    public final String getKey() {
        return key;
    }

    public final String getDisplayText() {
        return displayText;
    }

    public final double getWidth() {
        return width;
    }
}
