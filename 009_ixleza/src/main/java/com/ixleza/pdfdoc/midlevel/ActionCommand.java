package com.ixleza.pdfdoc.midlevel;

/**
 * An object that carries an action (A), such as a link or an outline item.
 */
public class ActionCommand extends FieldParent {
    /**
     * Null until set, meaning the object carries no action.
     */
    private PdfAction a;

    @PdfProperty(flags = 4)
    public final PdfAction getA() {
        return a;
    }

    public final void setA(PdfAction value) {
        a = value;
    }
}
