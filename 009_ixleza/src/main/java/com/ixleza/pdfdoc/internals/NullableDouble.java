package com.ixleza.pdfdoc.internals;

/**
 * A number that may be absent.
 */
public class NullableDouble<T extends Number> {
    private final T value;

    /**
     * The value may be null, which stands for an absent number.
     */
    public NullableDouble(T value) {
        this.value = value;
    }

    public final T get() {
        return value;
    }
}
