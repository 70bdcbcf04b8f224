package com.ixleza.imaging;

import java.util.EventObject;

/** Tells how far an operation has come: current out of total steps. */
public class ProgressEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int current;
    private final int total;

    /**
     * current is not checked against total, and a total of zero is passed on as given. Listeners
     * computing a fraction must guard against it.
     */
    public ProgressEvent(Object source, int current, int total) {
        super(source);
        this.current = current;
        this.total = total;
    }

    public final int getCurrent() {
        return current;
    }

    public final int getTotal() {
        return total;
    }
}
