package com.ixleza.pdfdoc.midlevel;

/**
 * The justification of a text field, written as its number.
 */
public enum Quadding {
    /**
     * Keep this order: the written number is the ordinal, 0 to 2.
     */
    LEFT_JUSTIFIED, CENTERED, RIGHT_JUSTIFIED
}
