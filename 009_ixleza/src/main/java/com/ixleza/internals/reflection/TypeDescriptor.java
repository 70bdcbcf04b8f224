package com.ixleza.internals.reflection;

/**
 * Describes the class that refers to a value being read.
 */
public class TypeDescriptor {
    private final Class<?> type;

    /**
     * The class is kept as given, without any check.
     */
    public TypeDescriptor(Class<?> type) {
        this.type = type;
    }

    public final Class<?> getType() {
        return type;
    }
}
