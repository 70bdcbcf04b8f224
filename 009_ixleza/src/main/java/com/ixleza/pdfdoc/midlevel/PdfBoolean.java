/*
 * An immutable PDF boolean whose value is fixed at construction; its object type is always
 * BOOLEAN.
 */
package com.ixleza.pdfdoc.midlevel;

public class PdfBoolean extends PdfObject {
    private final boolean value;

    public PdfBoolean(boolean value) {
        this.value = value;
    }

    public final boolean getValue() {
        return value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.BOOLEAN;
    }
}
