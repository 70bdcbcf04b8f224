/*
 * Base of the action dictionaries. Type is always Action, and S holds the action's kind; S stays
 * null until setS is called.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The base of the action dictionaries.
 */
public class PdfAction extends FieldParent {
    private ActionType s;

    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.ACTION;
    }

    @PdfProperty(flags = 8)
    public final ActionType getS() {
        return s;
    }

    public final void setS(ActionType value) {
        s = value;
    }
}
