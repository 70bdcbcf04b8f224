/*
 * Holds four independent flags, one for each procedure set a content stream may request: Text,
 * ImageB, ImageC and ImageI.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The procedure sets a content stream needs.
 */
public class ProcSet {
    /**
     * Every flag starts false, so a new instance requests no procedure set until a setter turns
     * one on.
     */
    private boolean text;
    private boolean imageB;
    private boolean imageC;
    private boolean imageI;

    public final boolean getText() {
        return text;
    }

    public final void setText(boolean value) {
        text = value;
    }

    public final boolean getImageB() {
        return imageB;
    }

    public final void setImageB(boolean value) {
        imageB = value;
    }

    public final boolean getImageC() {
        return imageC;
    }

    public final void setImageC(boolean value) {
        imageC = value;
    }

    public final boolean getImageI() {
        return imageI;
    }

    public final void setImageI(boolean value) {
        imageI = value;
    }
}
