/*
 * Supplies static methods that each throw an AssertionError instead of doing any work, with a
 * message taken from a fixed table. The table is built once when the class loads, by running each
 * entry through an XOR routine. The public constants and the empty constructor hold no behaviour
 * of their own.
 */
package org.jpedal.examples.viewer.utils;

import org.jpedal.PdfDecoder2;
import org.jpedal.examples.viewer.gui.popups.PopupTypeB;
import org.jpedal.examples.viewer.gui.popups.PopupTypeD;
import org.jpedal.examples.viewer.gui.popups.PopupTypeE;
import org.jpedal.examples.viewer.gui.popups.PopupTypeS;
import org.jpedal.examples.viewer.gui.popups.PopupTypeT;
import org.jpedal.examples.viewer.gui.popups.PopupTypeU;
import org.jpedal.examples.viewer.gui.popups.PopupTypeV;
import org.jpedal.examples.viewer.gui.popups.PopupTypeW;
import org.jpedal.examples.viewer.gui.popups.PopupTypeX;
import org.jpedal.examples.viewer.gui.popups.PopupTypeY;
import org.jpedal.examples.viewer.objects.ViewerObject;
import org.jpedal.gui.GuiContainer;
import org.jpedal.objects.PdfObjectSet;

/**
 * Stub class whose static methods all fail with an assertion error.
 */
public class PopupErrors {

    /**
     * Ignores all three arguments and stores nothing, so every instance is stateless.
     */
    public PopupErrors(GuiContainer currentGUI, String fileName, PdfDecoder2 decode_pdf) {
    }

    public static final boolean ENABLED = true;

    /**
     * The parameters are never read, and the method always ends by throwing; only the strings
     * index changes between these methods.
     */
    public static void throwUnsupportedString(String name) {
        throw new AssertionError(strings[3]);
    }

    public static void throwUnsupportedB(PopupTypeB popup) {
        throw new AssertionError(strings[6]);
    }

    public static void throwUnsupportedW(int message, PdfObjectSet objects, PopupTypeW popup) {
        throw new AssertionError(strings[4]);
    }

    public static void throwUnsupportedStringB(String name) {
        throw new AssertionError(strings[2]);
    }

    public static void throwUnsupportedX(int message, PdfObjectSet objects, PopupTypeX popup) {
        throw new AssertionError(strings[5]);
    }

    public static void throwUnsupportedViewerObject(ViewerObject name) {
        throw new AssertionError(strings[1]);
    }

    public static void throwUnsupportedY(int message, PdfObjectSet objects, PopupTypeY popup) {
        throw new AssertionError(strings[13]);
    }

    public static void throwUnsupportedT(int message, PdfObjectSet objects, PopupTypeT popup) {
        throw new AssertionError(strings[10]);
    }

    public static void throwUnsupportedU(int message, PdfObjectSet objects, PopupTypeU popup) {
        throw new AssertionError(strings[11]);
    }

    public static void throwUnsupportedD(int name, PdfObjectSet objects, PopupTypeD popup) {
        throw new AssertionError(strings[0]);
    }

    public static void throwUnsupportedE(int name, PdfObjectSet objects, PopupTypeE popup) {
        throw new AssertionError(strings[9]);
    }

    public static void throwUnsupportedS(int name, PdfObjectSet objects, PopupTypeS popup) {
        throw new AssertionError(strings[12]);
    }

    public static void throwUnsupportedV(int name, PdfObjectSet objects, PopupTypeV popup) {
        throw new AssertionError(strings[7]);
    }

    /**
     * Declared to return a String but always throws, so a caller never gets a value back.
     */
    public static String throwUnsupportedResult() {
        throw new AssertionError(strings[8]);
    }

    /**
     * MODE_1 through MODE_9 map to 0 through 8, while every UNSET_n is -1, so any two UNSET
     * constants compare equal.
     */
    public static final int MODE_1 = 0, MODE_2 = 1, MODE_3 = 2, MODE_4 = 3, MODE_5 = 4, MODE_6 = 5, MODE_7 = 6, MODE_8 = 7, MODE_9 = 8, UNSET_1 = -1, UNSET_2 = -1, UNSET_3 = -1, UNSET_4 = -1, UNSET_5 = -1, UNSET_6 = -1, UNSET_7 = -1, UNSET_8 = -1, UNSET_9 = -1, UNSET_10 = -1, UNSET_11 = -1, UNSET_12 = -1;
    /**
     * Holds 14 entries, indices 0 to 13, and each throw method reads a different one of them.
     */
    private static final String[] strings;

    static {
        // The static initializer fills the table at class initialization, before any throw method
        // can index into it.
        strings = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
    }

    /**
     * Reverses the XOR masking applied to the messages.
     */
    private static String decode(String text) {
        // XORs each character with a mask picked by its position mod 5, cycling through 64, 31,
        // 65, 46 and 15; for example, position 7 gives 7 % 5 = 2 and so mask 65. XOR is its own
        // inverse, so applying the routine twice returns the input.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 46;
                    break;
                default:
                    mask = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // intern returns the pooled instance, so equal decoded messages share one String object.
        return new String(chars).intern();
    }
}
