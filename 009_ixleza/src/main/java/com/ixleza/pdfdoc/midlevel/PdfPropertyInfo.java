package com.ixleza.pdfdoc.midlevel;

import java.lang.reflect.Method;

/**
 * How a property is written: its {@link PdfProperty} flags and version.
 */
public class PdfPropertyInfo {
    /** The value is written as a reference to an indirect object. */
    public static final int INDIRECT = 1;
    /** The class writes the value itself (writeCustomProperty). */
    public static final int CUSTOM = 2;
    /** The key is left out when the value is null or its default. */
    public static final int OPTIONAL = 4;
    /** A string is written as a name. */
    public static final int NAME = 8;
    /** An enumeration is written as its number. */
    public static final int INTEGER = 512;

    private int flags;
    private double version;

    public PdfPropertyInfo() {
    }

    /**
     * A copy, so its flags can be changed without touching the original.
     */
    public PdfPropertyInfo(PdfPropertyInfo other) {
        flags = other.flags;
        version = other.version;
    }

    PdfPropertyInfo(PdfProperty property) {
        flags = property.flags();
        version = property.version();
    }

    /**
     * The info of the getter's {@link PdfProperty}, or null when it has none.
     */
    static PdfPropertyInfo of(Method getter) {
        // A null getter also gives null.
        PdfProperty property = getter == null ? null : getter.getAnnotation(PdfProperty.class);
        return property == null ? null : new PdfPropertyInfo(property);
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int value) {
        flags = value;
    }

    /**
     * True if any bit of flag is set. For example, flags 5 has INDIRECT and OPTIONAL but not NAME.
     */
    public final boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public final double getVersion() {
        return version;
    }
}
