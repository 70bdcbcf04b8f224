/*
 * Fixes S to GO_TO at construction, so only the explicit destination D is left for callers to set.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A go-to action: it shows its destination.
 */
public class DestinationAction extends PdfAction {
    private ExplicitDestination d;

    public DestinationAction() {
        setS(ActionType.GO_TO);
    }

    @PdfProperty
    public final ExplicitDestination getD() {
        return d;
    }

    public final void setD(ExplicitDestination value) {
        d = value;
    }
}
