package com.ixleza.pdfdoc.midlevel;

import java.util.EnumSet;

/**
 * Converts mid-level values to the form they take in a PDF file.
 */
public class PdfObjectSerializer {
    /**
     * The integer of a set of flags, each constant standing for the bit of its ordinal.
     */
    public static int valueOf(EnumSet<? extends Enum<?>> flags) {
        int value = 0;
        for (Enum<?> flag : flags) {
            value |= 1 << flag.ordinal();
        }
        return value;
    }
}
