/*
 * Builds, once when the class loads, three tables that map an enum constant's ordinal to a switch
 * case number. Each array is as long as its enum's constant list. It holds i + 1 at the ordinal of
 * the i-th constant given, and 0 at every other slot.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.PixelFormat;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;

/**
 * The case numbers of AtalaImageCompressor's switches, by the ordinal of each constant; 0 for the others.
 */
final class EnumSwitchMaps {
    static final int[] skillMap = map(ImageHandlingSkill.values().length, ImageHandlingSkill.LOSSLESS,
            ImageHandlingSkill.PERFECT, ImageHandlingSkill.LOSSY);

    static final int[] pixelFormatMap = map(PixelFormat.values().length, PixelFormat.PIXEL_1BPP_INDEXED,
            PixelFormat.PIXEL_24BPP_BGR, PixelFormat.PIXEL_8BPP_GRAYSCALE, PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA,
            PixelFormat.PIXEL_32BPP_BGR, PixelFormat.PIXEL_32BPP_BGRA, PixelFormat.PIXEL_32BPP_CMYK,
            PixelFormat.PIXEL_8BPP_INDEXED, PixelFormat.PIXEL_4BPP_INDEXED, PixelFormat.PIXEL_16BPP_GRAYSCALE,
            PixelFormat.PIXEL_48BPP_BGR, PixelFormat.PIXEL_64BPP_BGRA);

    static final int[] codecMap = map(PdfImageCodec.values().length, PdfImageCodec.FLATE, PdfImageCodec.NONE,
            PdfImageCodec.JBIG2, PdfImageCodec.CCITT_GROUP_4, PdfImageCodec.DCT);

    private EnumSwitchMaps() {
    }

    /** Case i + 1 for the i-th constant given. */
    private static int[] map(int size, Enum<?>... cases) {
        int[] map = new int[size];
        for (int i = 0; i < cases.length; i++) {
            // Example: NONE is the second constant given for codecMap, so its slot gets 2. A
            // constant given twice keeps the later number, and a constant not given keeps the
            // array's default 0.
            map[cases[i].ordinal()] = i + 1;
        }
        return map;
    }
}
