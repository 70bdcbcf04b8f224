package com.ixleza.pdfdoc.generating.annotations;

/**
 * The line from a text box to what it points at.
 */
public abstract class CalloutLine {
    /**
     * The coordinates of the line's points, in order (the CL entry).
     */
    public abstract double[] toDoubleArray();
}
