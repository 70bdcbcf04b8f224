package com.ixleza.imaging.codec.tiff;

/** The bytes of a TIFF BYTE, ASCII or UNDEFINED field. */
public class UByteArray {
    private final byte[] bytes;

    /**
     * Keeps the array as passed, so writes through getBytes change it.
     */
    public UByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    public final byte[] getBytes() {
        return bytes;
    }
}
