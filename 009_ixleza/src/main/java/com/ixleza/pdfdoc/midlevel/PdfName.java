/*
 * Wraps a PDF name as its unescaped text, with value equality so it can serve as a map key.
 */
package com.ixleza.pdfdoc.midlevel;

public class PdfName extends PdfObject {
    private final String value;

    public PdfName(String value) {
        this.value = value;
    }

    public static PdfName fromString(String value) {
        return new PdfName(value);
    }

    public final String getValue() {
        return value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.NAME;
    }

    @Override
    public boolean equals(Object o) {
        // Two names are equal exactly when their text matches, and hashCode agrees with that.
        return o instanceof PdfName && ((PdfName) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Adds the slash but escapes nothing.
        return "/" + value;
    }
}
