/*
 * Describes a line annotation whose keys FieldParent reads into these properties and writes from
 * the annotated getters; the constructor fixes the subtype to LINE, and the static default methods
 * give the values that writing leaves out for optional keys.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;

/**
 * A line annotation: its line, line endings, leader lines and caption.
 */
public class MLLineAnnot extends MarkupAnnotation {
    /**
     * Starts as four zeros rather than null, so it is written even when never set.
     */
    private double[] l = new double[4];
    /**
     * Starts empty, and an empty list is left out for an optional key; a lone name read for LE
     * becomes a one-item list whose item stays a PdfName.
     */
    private KidsList<Object> le = new KidsList<Object>();
    private double ll;
    private double lle;
    private double llo;
    private boolean cap;
    private String cp;
    private double[] co;
    private String it;
    /**
     * Typed FieldParent, so a dictionary read for Measure is built as a plain FieldParent.
     */
    private FieldParent measure;

    public MLLineAnnot() {
        setAnnotSubType(AnnotationSubType.LINE);
    }

    @PdfProperty
    public final double[] getL() {
        return l;
    }

    public final void setL(double[] value) {
        l = value;
    }

    /**
     * The endings of the line's start and end, as names.
     */
    @PdfProperty(flags = 4, version = 1.4)
    public final KidsList<Object> getLE() {
        return le;
    }

    public final void setLE(KidsList<Object> value) {
        le = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final double getLL() {
        return ll;
    }

    public final void setLL(double value) {
        ll = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final double getLLE() {
        return lle;
    }

    public final void setLLE(double value) {
        lle = value;
    }

    @PdfProperty(flags = 4, version = 1.7)
    public final double getLLO() {
        return llo;
    }

    public final void setLLO(double value) {
        llo = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final boolean getCap() {
        return cap;
    }

    public final void setCap(boolean value) {
        cap = value;
    }

    @PdfProperty(flags = 12, version = 1.7)
    public final String getCP() {
        return cp;
    }

    public final void setCP(String value) {
        cp = value;
    }

    @PdfProperty(flags = 4, version = 1.7)
    public final double[] getCO() {
        return co;
    }

    public final void setCO(double[] value) {
        co = value;
    }

    @PdfProperty(flags = 12, version = 1.6)
    public final String getIT() {
        return it;
    }

    public final void setIT(String value) {
        it = value;
    }

    @PdfProperty(flags = 4, version = 1.7)
    public final FieldParent getMeasure() {
        return measure;
    }

    public final void setMeasure(FieldParent value) {
        measure = value;
    }

    /**
     * LL, LLE and LLO default to 0, so a zero is left out when these keys are optional.
     */
    public static double defaultLL() {
        return 0;
    }

    public static double defaultLLE() {
        return 0;
    }

    public static double defaultLLO() {
        return 0;
    }

    /**
     * A CP equal to "Inline" is left out when the key is optional.
     */
    public static String defaultCP() {
        return "Inline";
    }

    /**
     * A false Cap is left out likewise.
     */
    public static boolean defaultCap() {
        return false;
    }
}
