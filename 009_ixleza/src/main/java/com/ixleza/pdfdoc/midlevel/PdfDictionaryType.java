/*
 * Each constant carries the exact name used as the Type value, returned by nameString:
 * OUTPUT_INTENT gives OutputIntent and X_OBJECT gives XObject.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The Type names of the dictionaries.
 */
public enum PdfDictionaryType {
    CATALOG("Catalog"), PAGES("Pages"), PAGE("Page"), ANNOT("Annot"), ACTION("Action"), SIG("Sig"),
    SIG_REF("SigRef"), XREF("XRef"), METADATA("Metadata"), OUTPUT_INTENT("OutputIntent"), FILESPEC("Filespec"),
    OUTLINES("Outlines"), X_OBJECT("XObject");

    private final String name;

    PdfDictionaryType(String name) {
        this.name = name;
    }

    public final String nameString() {
        return name;
    }
}
