package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.pdfdoc.internals.KidsList;

/**
 * A colour space as the mid-level array that names it, such as [/ICCBased stream].
 */
public class ColorSpaceHolder {
    private final KidsList<Object> colorSpace;

    /**
     * Holds the list itself, so a change to it reaches every page that uses this holder.
     */
    public ColorSpaceHolder(KidsList<Object> colorSpace) {
        this.colorSpace = colorSpace;
    }

    public final KidsList<Object> getColorSpace() {
        return colorSpace;
    }
}
