/*
 * Holds a border style dictionary with defaults of width 1, style S and an empty dash array. The
 * Type Border entry is added to the extra entries at construction.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;

/**
 * A border style dictionary (BS): width, style name and dash array.
 */
public class PdfBorderStyle extends FieldParent {
    private double w = 1;
    private String s = "S";
    /**
     * Starts empty rather than null, so getD gives a list unless setD is given null.
     */
    private KidsList<Double> d = new KidsList<Double>();

    public PdfBorderStyle() {
        getExtraEntries().put("Type", new PdfName("Border"));
    }

    @PdfProperty(flags = 4)
    public final double getW() {
        return w;
    }

    public final void setW(double value) {
        w = value;
    }

    @PdfProperty(flags = 12)
    public final String getS() {
        return s;
    }

    public final void setS(String value) {
        s = value;
    }

    @PdfProperty(flags = 4)
    public final KidsList<Double> getD() {
        return d;
    }

    public final void setD(KidsList<Double> value) {
        d = value;
    }
}
