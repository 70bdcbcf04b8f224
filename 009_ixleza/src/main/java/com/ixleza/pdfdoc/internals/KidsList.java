package com.ixleza.pdfdoc.internals;

import java.util.ArrayList;

/**
 * The values of a PDF array as the mid-level classes hold them.
 */
public class KidsList<T> extends ArrayList<T> {
    /**
     * Adds nothing to ArrayList; the type names what the list holds.
     */
    private static final long serialVersionUID = 1;
}
