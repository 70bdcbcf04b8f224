/*
 * Maps the interlace method of a PNG header to NONE (0) or ADAM7 (1); fromInt throws
 * IllegalArgumentException otherwise, and PngReader decodes only NONE.
 */
package com.ixleza.imaging.codec.png;

public enum Interlace {
    NONE(0),
    ADAM7(1);

    private final int value;

    Interlace(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Interlace fromInt(int value) {
        for (Interlace item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        throw new IllegalArgumentException(Integer.toString(value));
    }
}
