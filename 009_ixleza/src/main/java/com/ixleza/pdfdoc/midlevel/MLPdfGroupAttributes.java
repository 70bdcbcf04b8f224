package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;

/**
 * The group attributes dictionary of a transparency group.
 */
public class MLPdfGroupAttributes extends FieldParent {
    private boolean i;
    private boolean k;
    private MLPdfColorSpaceName cs;
    private KidsList<?> csArray;

    public MLPdfGroupAttributes() {
        getExtraEntries().put("S", new PdfName("Transparency"));
    }

    /**
     * Whether the group is isolated.
     */
    public final boolean getI() {
        return i;
    }

    public final void setI(boolean value) {
        i = value;
    }

    /**
     * Whether the group is a knockout group.
     */
    public final boolean getK() {
        return k;
    }

    public final void setK(boolean value) {
        k = value;
    }

    public final MLPdfColorSpaceName getCS() {
        return cs;
    }

    public final void setCS(MLPdfColorSpaceName value) {
        cs = value;
    }

    /**
     * The blending colour space given as an array, such as an ICC based one.
     */
    public final KidsList<?> getCSArray() {
        return csArray;
    }

    public final void setCSArray(KidsList<?> value) {
        csArray = value;
    }
}
