/*
 * Maps the compression method of a PNG header, where only 0 is defined; fromInt throws
 * IllegalArgumentException carrying any other value.
 */
package com.ixleza.imaging.codec.png;

public enum Compression {
    FLATE(0);

    private final int value;

    Compression(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Compression fromInt(int value) {
        for (Compression item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException(Integer.toString(value));
    }
}
