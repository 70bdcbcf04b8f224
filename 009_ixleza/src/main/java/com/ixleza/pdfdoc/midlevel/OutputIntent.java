package com.ixleza.pdfdoc.midlevel;

/**
 * An output intent dictionary; its entries are the extra entries.
 */
public class OutputIntent extends FieldParent {
    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        // Constant, so every output intent reports Type OutputIntent.
        return PdfDictionaryType.OUTPUT_INTENT;
    }
}
