/*
 * A check box widget whose field type is set to BTN at construction. V, DV and AS hold state names
 * as strings, and F holds the annotation flags.
 */
package com.ixleza.pdfdoc.midlevel;

import java.util.EnumSet;

/**
 * A check box widget: its value, default value, appearance state and annotation flags.
 */
public class PdfCheckboxWidgetAnnotation extends WidgetAnnotation {
    private String v;
    private String dv;
    private String as;
    /**
     * Starts as an empty set rather than null. setF stores the given set itself, so later changes
     * to that set show here.
     */
    private EnumSet<AnnotationFlag> f = EnumSet.noneOf(AnnotationFlag.class);

    public PdfCheckboxWidgetAnnotation() {
        setFT(FieldType.BTN);
    }

    @PdfProperty(flags = 12)
    public final String getV() {
        return v;
    }

    public final void setV(String value) {
        v = value;
    }

    @PdfProperty(flags = 12)
    public final String getDV() {
        return dv;
    }

    public final void setDV(String value) {
        dv = value;
    }

    @PdfProperty(flags = 12)
    public final String getAS() {
        return as;
    }

    public final void setAS(String value) {
        as = value;
    }

    @PdfProperty(flags = 4, elementClass = AnnotationFlag.class)
    public final EnumSet<AnnotationFlag> getF() {
        return f;
    }

    public final void setF(EnumSet<AnnotationFlag> value) {
        f = value;
    }
}
