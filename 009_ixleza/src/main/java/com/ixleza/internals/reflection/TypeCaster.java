package com.ixleza.internals.reflection;

/**
 * The checked cast: the object itself when it is of the given class, otherwise null.
 */
public final class TypeCaster {
    private TypeCaster() {
    }

    public static Object as(Object obj, Class<?> cls) {
        // isInstance is false for null, so null gives null.
        return cls.isInstance(obj) ? obj : null;
    }
}
