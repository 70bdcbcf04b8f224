/*
 * Marks the PDF null object; it carries no value.
 */
package com.ixleza.pdfdoc.midlevel;

public class PdfNull extends PdfObject {
    @Override
    public PdfObjectType getType() {
        return PdfObjectType.NULL;
    }
}
