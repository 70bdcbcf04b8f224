/*
 * Describes a file specification dictionary whose Type is always FILESPEC; FieldParent reads its
 * FS and F strings through the setters and writes them from the annotated getters.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A file specification dictionary.
 */
public class FileSpecification extends FieldParent {
    private String fs;
    private String f;

    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.FILESPEC;
    }

    @PdfProperty(flags = 12)
    public final String getFS() {
        return fs;
    }

    public final void setFS(String value) {
        fs = value;
    }

    @PdfProperty(flags = 4)
    public final String getF() {
        return f;
    }

    public final void setF(String value) {
        f = value;
    }
}
