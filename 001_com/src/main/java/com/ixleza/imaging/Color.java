/*
 * Holds an immutable ARGB color whose components are each masked to one byte. Equality and hashing
 * both go through the packed int that ColorConverter.colorToBGRA returns.
 */
package com.ixleza.imaging;

/** An ARGB color; each component is kept in the range 0..255. */
public final class Color {
    private final int a;
    private final int r;
    private final int g;
    private final int b;

    /** Creates an opaque color. */
    public Color(int r, int g, int b) {
        this(255, r, g, b);
    }

    public Color(int a, int r, int g, int b) {
        // Masking keeps only the low byte, so out-of-range input wraps rather than clamps: 256
        // becomes 0 and -1 becomes 255.
        this.a = a & 0xff;
        this.r = r & 0xff;
        this.g = g & 0xff;
        this.b = b & 0xff;
    }

    public static Color fromAwtColor(java.awt.Color color) {
        return new Color(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
    }

    public int getA() {
        return a;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    /** The color of a packed 0xAARRGGBB value. */
    public static Color FromARGB(int argb) {
        // Each shift brings one byte to the bottom, and the constructor's mask drops the rest;
        // 0x80FF4020 gives a 0x80, r 0xFF, g 0x40, b 0x20.
        return new Color(argb >>> 24, argb >> 16, argb >> 8, argb);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Color && ColorConverter.colorToBGRA(this) == ColorConverter.colorToBGRA((Color) obj);
    }

    @Override
    public int hashCode() {
        return ColorConverter.colorToBGRA(this);
    }
}
