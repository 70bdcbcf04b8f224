package com.ixleza.pdfdoc.midlevel;

/**
 * A destination given as a dictionary; the destination is its D.
 */
public class PdfDestinationDict extends FieldParent {
    /**
     * The destination from the dictionary's D entry; null until set.
     */
    private ExplicitDestination d;

    @PdfProperty
    public final ExplicitDestination getD() {
        return d;
    }

    public final void setD(ExplicitDestination value) {
        d = value;
    }
}
