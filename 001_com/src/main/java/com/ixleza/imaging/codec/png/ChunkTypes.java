/*
 * Converts a four-byte PNG chunk type to its four characters and checks them against the standard
 * chunk names.
 */
package com.ixleza.imaging.codec.png;

/** The chunk types that the PNG specification defines. */
final class ChunkTypes {
    private static final String STANDARD = " IHDR PLTE IDAT IEND tRNS cHRM gAMA iCCP sBIT sRGB tEXt zTXt iTXt bKGD hIST pHYs sPLT tIME ";

    private ChunkTypes() {
    }

    static boolean isStandardChunkType(int type) {
        // The spaces on both sides ensure only whole four-letter names can match.
        return STANDARD.contains(" " + toString(type) + " ");
    }

    static String toString(int type) {
        return new String(new char[] {(char) (type >>> 24), (char) (type >> 16 & 0xFF), (char) (type >> 8 & 0xFF), (char) (type & 0xFF)});
    }
}
