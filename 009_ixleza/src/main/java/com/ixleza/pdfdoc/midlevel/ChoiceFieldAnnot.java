/*
 * Holds a choice field widget's own entries as getter and setter pairs marked with PdfProperty, on
 * top of the widget entries it inherits.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;

/**
 * A choice field's widget: its options, selected values and indices, and first visible option.
 */
public class ChoiceFieldAnnot extends WidgetAnnotation {
    private int ti;
    private KidsList opt;
    private KidsList v;
    private int[] i;

    public ChoiceFieldAnnot() {
        // Fixes the field type to CH at construction, so callers need not set it.
        setFT(FieldType.CH);
    }

    @PdfProperty(flags = 4)
    public final int getTI() {
        return ti;
    }

    public final void setTI(int value) {
        ti = value;
    }

    @PdfProperty(flags = 4)
    public final KidsList getOpt() {
        return opt;
    }

    public final void setOpt(KidsList value) {
        opt = value;
    }

    @PdfProperty(flags = 4)
    public final KidsList getV() {
        return v;
    }

    public final void setV(KidsList value) {
        v = value;
    }

    @PdfProperty(flags = 4, version = 1.4)
    public final int[] getI() {
        return i;
    }

    public final void setI(int[] value) {
        i = value;
    }

    /**
     * Returns 0, the same value ti starts with.
     */
    public static int defaultTI() {
        return 0;
    }
}
