package com.ixleza.pdfdoc.midlevel;

/**
 * A property of an object being written: its value and how it is written.
 */
public class PdfPropertyValue {
    private final Object value;
    private final PdfPropertyInfo info;

    /**
     * info says how value is written. Both are fixed once constructed.
     */
    public PdfPropertyValue(Object value, PdfPropertyInfo info) {
        this.value = value;
        this.info = info;
    }

    public final Object getValue() {
        return value;
    }

    public final PdfPropertyInfo getInfo() {
        return info;
    }
}
