package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;

/**
 * The group attributes dictionary of a transparency group.
 */
public class MLPdfGroupAttributes extends FieldParent {
    private boolean i;
    private boolean k;
    /**
     * Holds either a colour space name (from setCS) or a list (from setCSArray), so readers of
     * getCS must handle both.
     */
    private Object cs;

    /**
     * S is always Transparency for every instance.
     */
    public MLPdfGroupAttributes() {
        getExtraEntries().put("S", new PdfName("Transparency"));
    }

    /**
     * Whether the group is isolated.
     */
    @PdfProperty
    public final boolean getI() {
        return i;
    }

    public final void setI(boolean value) {
        i = value;
    }

    /**
     * Whether the group is a knockout group.
     */
    @PdfProperty
    public final boolean getK() {
        return k;
    }

    public final void setK(boolean value) {
        k = value;
    }

    /**
     * The blending colour space: a name, or an array such as an ICC based one.
     */
    @PdfProperty
    public final Object getCS() {
        return cs;
    }

    public final void setCS(MLPdfColorSpaceName value) {
        cs = value;
    }

    public final void setCSArray(KidsList<?> value) {
        cs = value;
    }
}
