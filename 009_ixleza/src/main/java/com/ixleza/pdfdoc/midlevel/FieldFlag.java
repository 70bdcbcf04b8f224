package com.ixleza.pdfdoc.midlevel;

import java.util.EnumSet;

/**
 * The bits of a field's Ff entry, from bit 1 (the lowest).
 */
public enum FieldFlag {
    /**
     * Ordinal i is bit i+1, as toValue reads it. The reserved constants keep MULTILINE at bit 13,
     * value 4096.
     */
    READ_ONLY, REQUIRED, NO_EXPORT, RESERVED_4, RESERVED_5, RESERVED_6, RESERVED_7, RESERVED_8, RESERVED_9,
    RESERVED_10, RESERVED_11, RESERVED_12, MULTILINE, PASSWORD, NO_TOGGLE_TO_OFF, RADIO, PUSHBUTTON, COMBO, EDIT,
    SORT, FILE_SELECT, MULTISELECT;

    public static EnumSet<FieldFlag> all() {
        return EnumSet.allOf(FieldFlag.class);
    }
}
