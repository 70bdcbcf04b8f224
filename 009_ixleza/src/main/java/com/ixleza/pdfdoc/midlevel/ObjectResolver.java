package com.ixleza.pdfdoc.midlevel;

/**
 * Gives the object (usually a procedure) that a word of the content stands for, or null.
 */
public interface ObjectResolver {
    /**
     * May return a new object on each call, as PageRenderer does for operators.
     */
    PdfObject get(String name);
}
