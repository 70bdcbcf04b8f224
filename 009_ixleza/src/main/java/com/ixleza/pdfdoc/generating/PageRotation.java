package com.ixleza.pdfdoc.generating;

/**
 * How far a page is turned clockwise when shown, in degrees.
 */
public enum PageRotation {
    /**
     * Only quarter turns; getValue gives the degrees.
     */
    NONE(0), ROTATE_90(90), ROTATE_180(180), ROTATE_270(270);

    private final int value;

    PageRotation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
