package com.ixleza.pdfdoc.midlevel;

/**
 * The bits of an annotation's F entry, from bit 1 (the lowest).
 */
public enum AnnotationFlag {
    /**
     * The ordinal plus one is the bit number, so reordering changes the bits.
     */
    INVISIBLE, HIDDEN, PRINT, NO_ZOOM, NO_ROTATE, NO_VIEW, READ_ONLY, LOCKED, TOGGLE_NO_VIEW, LOCKED_CONTENTS
}
