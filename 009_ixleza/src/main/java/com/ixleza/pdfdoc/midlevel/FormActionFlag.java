package com.ixleza.pdfdoc.midlevel;

/**
 * The bits of a submit-form or reset-form action's Flags entry, from bit 1 (the lowest).
 */
public enum FormActionFlag {
    /**
     * Ordinal i is bit i+1, so reordering the constants changes the bits they read.
     */
    INCLUDE_EXCLUDE, INCLUDE_NO_VALUE_FIELDS, EXPORT_FORMAT, GET_METHOD, SUBMIT_COORDINATES, XFDF,
    INCLUDE_APPEND_SAVES, INCLUDE_ANNOTATIONS, SUBMIT_PDF, CANONICAL_FORMAT
}
