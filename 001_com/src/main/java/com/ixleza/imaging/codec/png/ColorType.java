package com.ixleza.imaging.codec.png;

/** The colour type of a PNG image and the number of samples in each of its pixels. */
public enum ColorType {
    /**
     * The first number is the PNG colour type code and the second the samples per pixel. A palette
     * pixel holds one index.
     */
    GRAY(0, 1),
    RGB(2, 3),
    PALETTE(3, 1),
    GRAY_ALPHA(4, 2),
    RGBA(6, 4);

    private final int value;
    private final int channels;

    ColorType(int value, int channels) {
        this.value = value;
        this.channels = channels;
    }

    public int getValue() {
        return value;
    }

    public int getChannels() {
        return channels;
    }

    public static ColorType fromInt(int value) {
        for (ColorType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Codes outside 0, 2, 3, 4 and 6 throw.
        throw new IllegalArgumentException(Integer.toString(value));
    }
}
