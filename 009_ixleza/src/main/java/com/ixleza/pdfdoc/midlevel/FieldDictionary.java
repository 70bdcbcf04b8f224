package com.ixleza.pdfdoc.midlevel;

/**
 * A form field that is not a widget: a node of the field tree.
 */
public class FieldDictionary extends FieldParent {
    private String t;
    private FieldParent parent;

    @PdfProperty(flags = 4)
    public final String getT() {
        return t;
    }

    public final void setT(String value) {
        t = value;
    }

    @PdfProperty(flags = 5)
    public final FieldParent getParent() {
        return parent;
    }

    public final void setParent(FieldParent value) {
        parent = value;
    }
}
