package com.ixleza.pdfdoc.midlevel;

import java.util.EnumSet;

/**
 * The bits of an encryption dictionary's P entry, from bit 1 (the lowest) to bit 32.
 */
public enum Permission {
    /**
     * The ordinal is the bit number less one, so PRINT (bit 3) is worth 4 in P; keep this order.
     */
    RESERVED_1, RESERVED_2, PRINT, MODIFY, COPY, ANNOTATE, RESERVED_7, RESERVED_8, FILL_FORMS, EXTRACT, ASSEMBLE,
    PRINT_HIGH_QUALITY, RESERVED_13, RESERVED_14, RESERVED_15, RESERVED_16, RESERVED_17, RESERVED_18, RESERVED_19,
    RESERVED_20, RESERVED_21, RESERVED_22, RESERVED_23, RESERVED_24, RESERVED_25, RESERVED_26, RESERVED_27,
    RESERVED_28, RESERVED_29, RESERVED_30, RESERVED_31, RESERVED_32;

    /**
     * Every permission.
     */
    public static EnumSet<Permission> getDefault() {
        // Only the eight named permissions; no reserved bit is included.
        return EnumSet.of(PRINT, MODIFY, COPY, ANNOTATE, FILL_FORMS, EXTRACT, ASSEMBLE, PRINT_HIGH_QUALITY);
    }

    /**
     * The reserved bits that a revision 3 handler sets: 7, 8 and 13 to 32.
     */
    public static EnumSet<Permission> getAllReserved() {
        // EnumSet.range includes both ends, so this gives 20 bits, plus 7 and 8 makes 22.
        EnumSet<Permission> reserved = EnumSet.range(RESERVED_13, RESERVED_32);
        reserved.add(RESERVED_7);
        reserved.add(RESERVED_8);
        return reserved;
    }
}
