/*
 * Maps the filter method of a PNG header, where only 0 (adaptive per-row filtering) exists;
 * fromInt throws IllegalArgumentException for any other value.
 */
package com.ixleza.imaging.codec.png;

public enum FilterType {
    ADAPTIVE(0);

    private final int value;

    FilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FilterType fromInt(int value) {
        for (FilterType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException(Integer.toString(value));
    }
}
