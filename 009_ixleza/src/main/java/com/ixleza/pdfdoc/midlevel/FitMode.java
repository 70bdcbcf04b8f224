package com.ixleza.pdfdoc.midlevel;

/**
 * How a destination shows its page.
 */
public enum FitMode {
    XYZ("XYZ"), FIT("Fit"), FIT_H("FitH"), FIT_V("FitV"), FIT_R("FitR"), FIT_B("FitB"), FIT_BH("FitBH"),
    FIT_BV("FitBV");

    private final String name;

    FitMode(String name) {
        this.name = name;
    }

    public final String nameString() {
        return name;
    }

    /**
     * The mode with the PDF name, or null.
     */
    public FitMode valueof(String pdfName) {
        // Compares PDF names, so "FitH" gives FIT_H while "FIT_H" gives null.
        for (FitMode mode : values()) {
            if (mode.name.equals(pdfName)) {
                return mode;
            }
        }
        return null;
    }
}
