/*
 * Holds a non-widget form field's entries, each a getter marked with PdfProperty plus a plain
 * setter. Parent and kids link the node into the field tree, and setting one does not update the
 * other.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;

import java.util.EnumSet;

/**
 * A form field that is not a widget: a node of the field tree.
 */
public class FieldDictionary extends FieldParent {
    private String t;
    private FieldParent parent;
    private FieldType ft;
    /**
     * Starts as an empty set, equal to what defaultFf returns.
     */
    private EnumSet<FieldFlag> ff = EnumSet.noneOf(FieldFlag.class);
    private String tu;
    private String tm;
    private KidsList kids;
    private String da;

    @PdfProperty(flags = 4)
    public final String getT() {
        return t;
    }

    public final void setT(String value) {
        t = value;
    }

    @PdfProperty(flags = 5)
    public final FieldParent getParent() {
        return parent;
    }

    public final void setParent(FieldParent value) {
        parent = value;
    }

    @PdfProperty(flags = 12)
    public final FieldType getFT() {
        return ft;
    }

    public final void setFT(FieldType value) {
        ft = value;
    }

    /**
     * EnumSet's element type is erased at runtime, so the annotation names FieldFlag explicitly.
     */
    @PdfProperty(flags = 4, elementClass = FieldFlag.class)
    public final EnumSet<FieldFlag> getFf() {
        // Returns the stored set itself, so adding flags to it changes this field.
        return ff;
    }

    public final void setFf(EnumSet<FieldFlag> value) {
        ff = value;
    }

    @PdfProperty(flags = 4)
    public final String getTU() {
        return tu;
    }

    public final void setTU(String value) {
        tu = value;
    }

    @PdfProperty(flags = 4)
    public final String getTM() {
        return tm;
    }

    public final void setTM(String value) {
        tm = value;
    }

    @PdfProperty(flags = 4)
    public final KidsList getKids() {
        return kids;
    }

    public final void setKids(KidsList value) {
        kids = value;
    }

    @PdfProperty(flags = 4)
    public final String getDA() {
        return da;
    }

    public final void setDA(String value) {
        da = value;
    }

    public static EnumSet<FieldFlag> defaultFf() {
        // Builds a new empty set on each call, so callers never share one instance.
        return EnumSet.noneOf(FieldFlag.class);
    }
}
